/*
 * Closes a BridgeMainActivity when a plugin reports that it has resumed: it posts code 102 to the
 * activity's handler, hands the activity to the runtime's quitTask and reports a third-party
 * plugin start.
 */
package com.tencent.bridge.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.bridge.net.ReportUtil;
import com.tencent.bridge.net.SSOConstants;

class PluginResumeReceiver extends BroadcastReceiver {

	final BridgeMainActivity activity;

	PluginResumeReceiver(BridgeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("bridge.plugin.onresume.broadcast".equals(intent.getAction())) {
			activity.handler.sendEmptyMessage(102);

			activity.runtime.quitTask(activity);
			// A fixed plugin name is used when the broadcast carries no pluginID extra.
			ReportUtil.reportEvent("start_third_plugin", intent.hasExtra("pluginID") ? intent.getStringExtra("pluginID") : "BuscardPlugin.apk", 0, SSOConstants.REPORT_RESULT_OTHER_SUC, "", "", "", "");
		}
	}
}
