/*
 * Install listener for a PluginLoadThread. It only logs begin and progress events. On an install
 * error it cancels the install, sends 101 to the thread's caller and reports a failure event. On
 * finish it launches the thread's stored intent unless one of the plugin's processes is already
 * running. asBinder returns null.
 */
package com.tencent.bridge;

import android.os.IBinder;

import com.tencent.bridge.net.ReportUtil;
import com.tencent.bridge.net.SSOConstants;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.mobileqq.pluginsdk.OnPluginInstallListener;

class PluginInstallCallback implements OnPluginInstallListener {
	final PluginLoadThread loader;

	PluginInstallCallback(PluginLoadThread loader) {
		this.loader = loader;
	}

	public IBinder asBinder() {
		return null;
	}

	public void onInstallBegin(String pluginId) {
		BridgeLog.logDebug("LoadPluginHandlerThread", "onInstallBegin");
	}

	public void onInstallDownloadProgress(String pluginId, int offset,
			int total) {
		BridgeLog.logDebug("LoadPluginHandlerThread", "onInstallDownloadProgress");
	}

	public void onInstallError(String pluginId, int errorCode) {
		BridgeLog.logDebug("LoadPluginHandlerThread", "onInstallError");
		this.loader.pluginManager.cancelInstall(pluginId);
		this.loader.sendMessage(101, 0, 0, null);
		ReportUtil.reportEvent("start_third_plugin", pluginId, 0, SSOConstants.REPORT_RESULT_OTHER_FAIL, "", "", "", "");
	}

	public void onInstallFinish(String pluginId) {
		BridgeLog.logDebug("LoadPluginHandlerThread", "onInstallFinish");
		PluginInfo pluginInfo = (PluginInfo) this.loader.pluginManager
				.queryPlugin(pluginId);
		// If the plugin is already running, nothing is sent to the caller from here.
		if (!this.loader.runtime.isProcessRunning(pluginInfo))
			this.loader.launchPlugin(this.loader.launchIntent);
	}
}
