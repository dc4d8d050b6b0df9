/*
 * Base receiver that, on a process-exit broadcast whose exit_type extra is 101, marks itself as
 * quitting and calls the subclass's onExit. Other actions and types are ignored, and forceToQuit
 * always returns true.
 */
package com.tencent.bridge.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.bridge.QuittingTask;

public abstract class ExitBroadcastReceiver extends BroadcastReceiver implements QuittingTask {
	private boolean exiting = false;

	@Override
	public boolean forceToQuit() {
		return true;
	}

	@Override
	public boolean isQuit() {
		return exiting;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if ("com.tencent.process.exit".equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing exit_type reads as 0, so it is ignored.
				int type = bundle.getInt("exit_type");
				if (101 == type) {
					exiting = true;
					onExit();
				}
			}
		}
	}

	protected abstract void onExit();
}
