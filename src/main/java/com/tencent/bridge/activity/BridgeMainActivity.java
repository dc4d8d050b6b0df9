/*
 * Shows a loading screen with a title bar while a PluginLoadThread, started in onCreate with the
 * launch intent and this activity's handler, does its work, and reacts to message codes posted to
 * that handler. Codes 100 and 102 close the activity. Code 101 shows a launch-failure toast and
 * then closes the activity five seconds later through code 100. The activity registers itself with
 * the shared BridgeRuntime as a quitting task and reports itself quit once onDestroy has run or
 * finishing has begun. A PluginResumeReceiver registered in onCreate closes it when the
 * plugin-resume broadcast arrives, and each onResume broadcasts that the bridge is in the
 * foreground.
 */
package com.tencent.bridge.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bridge.BaseActivity;
import com.tencent.bridge.BridgeLog;
import com.tencent.bridge.BridgeRuntime;
import com.tencent.bridge.PluginLoadThread;
import com.tencent.bridge.QuittingTask;
import com.tencent.bridge.R;
import com.tencent.bridge.net.ReportUtil;
import com.tencent.bridge.net.SSOConstants;
import com.tencent.bridge.util.CustomToast;
import com.tencent.bridge.util.WeakHandler;
import com.tencent.theme.SkinEngine;

public class BridgeMainActivity extends BaseActivity implements Handler.Callback, QuittingTask {

	BridgeRuntime runtime = null;
	/**
	 * Messages reach handleMessage through a weak reference, so a pending delayed message such as
	 * the five-second close does not keep a destroyed activity reachable.
	 */
	Handler handler = new WeakHandler(BridgeMainActivity.this);

	private Intent launchIntent = null;

	private boolean quitting = false;
	BroadcastReceiver exitReceiver;
	private PluginLoadThread loaderThread = null;

	// Activity最外层的RelativeLayout.
	private RelativeLayout rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BridgeLog.logDebug("BridgeMainActivity", "onCreate");
		// This copy of the starting intent is shared by the loader thread and the title bar.
		launchIntent = new Intent(this.getIntent());

		// loaderThread starts as null for each new instance, so exactly one loader is started per
		// activity.
		if (loaderThread == null) {
			loaderThread = new PluginLoadThread("BridgeMainActivity", handler, launchIntent, mOutActivity, 1);
			loaderThread.start();
		}

		// This is reset so that isQuit reports false until onDestroy runs.
		quitting = false;
		runtime = BridgeRuntime.getInstance();

		runtime.registerQuittingTask(this);

		// This must come before setContentView, because Android rejects window feature requests
		// made after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main_activity_loading);

		rootView = (RelativeLayout) findViewById(R.id.root_view);
		applyFitsSystemWindows(rootView);

		setupTitleBar();
		
		// The receiver is what lets a plugin that has come to the foreground close this loading
		// screen.
		if(exitReceiver == null) {
			exitReceiver = new PluginResumeReceiver(BridgeMainActivity.this);
			IntentFilter filter = new IntentFilter("bridge.plugin.onresume.broadcast");
			registerReceiver(exitReceiver, filter);
		}
		ReportUtil.reportEvent("start_bridge_plugin", "BridgePlugin.apk", 0, SSOConstants.REPORT_RESULT_BRIDGE_SUC, "", "", "", "");
	}

	private void setupTitleBar() {
		ViewGroup mTitleBar = (ViewGroup) findViewById(R.id.rlCommenTitle);
		setLayerType(mTitleBar);
		TextView mTitle = (TextView) findViewById(R.id.ivTitleName);
		String pluginName = launchIntent.getStringExtra("distPluginName");
		mTitle.setText(pluginName);
		TextView mBack = (TextView) findViewById(R.id.ivTitleBtnLeft);
		mBack.setVisibility(View.VISIBLE);
		mBack.setText(R.string.back);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BridgeLog.logDebug("BridgeMainActivity", "onDestroy");
		// This is set before quitTask so that the runtime sees isQuit as true.
		quitting = true;

		// unregisterReceiver throws if the receiver is not registered, so a failure is only logged
		// and quitTask still runs.
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			BridgeLog.logError("BridgeMainActivity", "unregisterReceiver mExitReceiver exception.", e);
		}

		runtime.quitTask(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendResumeBroadcast();
	}
	
	private void sendResumeBroadcast() { // Bridge被切到前台，
		Intent intent = new Intent("bridge.onresume.broadcast");
		BridgeMainActivity.this.sendBroadcast(intent);
		BridgeLog.logWarn("BridgeMainActivity", "sendEnterBroadcast");
	}

	@Override
	public boolean handleMessage(Message msg) {
		BridgeLog.logWarning("BridgeMainActivity", "handleMessage:" + msg.what);
		switch (msg.what) {
		case 100:
		case 102:

			finish();

			break;
		case 101:
			CustomToast.makeToast(mOutActivity, R.string.plugin_launch_fail, Toast.LENGTH_SHORT).show();

			// The failure toast stays up for five seconds, then code 100 closes the activity.
			handler.sendEmptyMessageDelayed(100, 5000);

			break;
		}

		// The return value has no effect, because WeakHandler ignores it.
		return false;
	}

	@Override
	public boolean isQuit() {
		return quitting || isFinishing();
	}

	@Override
	public void IInit(String pluginId, String dirPath, Activity activity, ClassLoader classLoader,
			PackageInfo pluginInfo, boolean isShell, int launchMode) {
		super.IInit(pluginId, dirPath, activity, classLoader, pluginInfo, isShell, launchMode);
		try {
			// A skin registration failure is only printed, so plugin initialization still
			// completes.
			SkinEngine.getInstances().addDrawableResource(R.drawable.bg_texture);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean forceToQuit() {
		// Unlike ExitBroadcastReceiver, this task does not ask to be forced to quit.
		return false;
	}
}
