/*
 * Handler that forwards each message to a callback held only weakly, dropping messages once that
 * callback has been garbage-collected.
 */
package com.tencent.bridge.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

	private WeakReference callbackRef;

	public WeakHandler(Handler.Callback callback) {
		this.callbackRef = new WeakReference(callback);
	}

	@Override
	public void handleMessage(Message msg) {
		Handler.Callback callback = (Handler.Callback) callbackRef.get();
		if (callback != null) {
			callback.handleMessage(msg);
		}
	}

}
