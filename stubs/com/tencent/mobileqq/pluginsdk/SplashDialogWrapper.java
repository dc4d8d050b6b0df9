// Stand-in for the host SDK's splash dialog shown while a plug-in opens.
package com.tencent.mobileqq.pluginsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

public class SplashDialogWrapper {
	private final Dialog dialog;
	private final boolean dismissBySdk;
	private final int timeoutMillis;

	public SplashDialogWrapper(Activity activity, Dialog dialog, String apkPath, String pluginId,
			boolean dismissBySdk, int timeoutMillis) {
		this.dialog = dialog;
		this.dismissBySdk = dismissBySdk;
		this.timeoutMillis = timeoutMillis;
	}

	/** Shows the dialog; when the SDK dismisses it, it closes after the timeout. */
	public void show() {
		dialog.show();
		if (dismissBySdk) {
			new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, timeoutMillis);
		}
	}
}
