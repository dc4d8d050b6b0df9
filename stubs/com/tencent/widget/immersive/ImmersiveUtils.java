// Stand-in for the host app's immersive-mode helper.
package com.tencent.widget.immersive;

import android.os.Build;

public class ImmersiveUtils {
	/** 1 where a translucent status bar is available (API 19 and up), else 0. */
	public static int isSupporImmersive() {
		return Build.VERSION.SDK_INT >= 19 ? 1 : 0;
	}
}
