// Stand-in for the host app's status bar tint: init colours the activity's status bar.
package com.tencent.widget.immersive;

import android.app.Activity;

public class SystemBarCompact {
	private final Activity activity;
	private final boolean enabled;
	private final int color;

	public SystemBarCompact(Activity activity, boolean enabled, int color) {
		this.activity = activity;
		this.enabled = enabled;
		this.color = color;
	}

	public void init() {
		if (enabled) {
			activity.getWindow().setStatusBarColor(color);
		}
	}
}
