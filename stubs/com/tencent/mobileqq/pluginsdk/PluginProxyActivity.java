// Stand-in for the host SDK's proxy activity, which loads a plug-in's activity from its file.
package com.tencent.mobileqq.pluginsdk;

import android.app.Activity;
import android.content.Intent;

public class PluginProxyActivity extends Activity {
	public static final String EXTRA_PLUGIN_NAME = "pluginsdk_pluginName";
	public static final String EXTRA_PLUGIN_ID = "pluginsdk_pluginId";
	public static final String EXTRA_INSTALL_PATH = "pluginsdk_pluginLocation";
	public static final String EXTRA_LAUNCH_ACTIVITY = "pluginsdk_launchActivity";

	public static void openActivityForResult(Activity activity, String pluginName, String pluginId,
			String installPath, String className, Intent intent, int requestCode) {
		intent.putExtra(EXTRA_PLUGIN_NAME, pluginName);
		intent.putExtra(EXTRA_PLUGIN_ID, pluginId);
		intent.putExtra(EXTRA_INSTALL_PATH, installPath);
		intent.putExtra(EXTRA_LAUNCH_ACTIVITY, className);
		activity.startActivityForResult(intent, requestCode);
	}
}
