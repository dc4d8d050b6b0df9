// Stand-in for the host SDK's install listener, a remote interface.
package com.tencent.mobileqq.pluginsdk;

import android.os.RemoteException;

public interface OnPluginInstallListener {
	void onInstallBegin(String pluginId) throws RemoteException;

	void onInstallDownloadProgress(String pluginId, int offset, int total) throws RemoteException;

	void onInstallError(String pluginId, int errorCode) throws RemoteException;

	void onInstallFinish(String pluginId) throws RemoteException;
}
