// Stand-in for the host SDK's plug-in activity base: the host runs a plug-in activity inside one
// of its own (mOutActivity), or the activity runs on its own when the host gives none.
package com.tencent.mobileqq.pluginsdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;

public class BasePluginActivity extends Activity {
	protected Activity mOutActivity;

	public static class PluginConfig {
		public boolean enableNight = true;
	}

	protected void onConfig(PluginConfig config) {
	}

	public void IInit(String pluginId, String apkPath, Activity outActivity, ClassLoader classLoader,
			PackageInfo packageInfo, boolean isShell, int launchMode) {
		mOutActivity = outActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (mOutActivity == null) {
			mOutActivity = this;
		}
		onConfig(new PluginConfig());
		super.onCreate(savedInstanceState);
	}
}
