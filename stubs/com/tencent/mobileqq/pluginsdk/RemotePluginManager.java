// Stand-in for the host SDK's plug-in manager interface, a binder the host talks to.
package com.tencent.mobileqq.pluginsdk;

import android.os.Binder;
import android.os.RemoteException;

public interface RemotePluginManager {
	boolean isPlugininstalled(String pluginId) throws RemoteException;

	PluginBaseInfo queryPlugin(String pluginId);

	abstract class Stub extends Binder implements RemotePluginManager {
	}
}
