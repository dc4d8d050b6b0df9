/*
 * Plugin service that logs its lifecycle and picks up the shared BridgeRuntime when created. On
 * each start it posts a copy of the start intent as message 1 to a WeakHandler bound to itself.
 * Its handleMessage does nothing with any message and returns false.
 */
package com.tencent.bridge;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tencent.bridge.util.WeakHandler;
import com.tencent.mobileqq.pluginsdk.PluginService;

public class BridgeMainService extends PluginService implements
		Handler.Callback {
	private Handler handler = new WeakHandler(this);
	private Intent lastIntent;
	BridgeRuntime runtime;

	public boolean handleMessage(Message message) {
		return false;
	}

	public void onCreate() {
		BridgeLog.logWarn("BridgeMainService", "onCreate");
		super.onCreate();
		this.runtime = BridgeRuntime.getInstance();
	}

	public void onDestroy() {
		BridgeLog.logWarn("BridgeMainService", "onDestroy");
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		BridgeLog.logWarn("BridgeMainService", "onStartCommand");
		this.lastIntent = new Intent(intent);
		this.handler.obtainMessage(1, this.lastIntent).sendToTarget();
		return super.onStartCommand(intent, flags, startId);
	}
}
