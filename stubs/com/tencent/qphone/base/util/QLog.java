// Stand-in for the host app's log class: it writes to android.util.Log.
package com.tencent.qphone.base.util;

import android.util.Log;

public class QLog {
	/** The host logs at colour level in its debug builds; the stand-in always does. */
	public static boolean isColorLevel() {
		return true;
	}

	public static void d(String tag, int level, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, int level, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void i(String tag, int level, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String tag, int level, String msg, Throwable tr) {
		Log.i(tag, msg, tr);
	}

	public static void w(String tag, int level, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, int level, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void e(String tag, int level, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, int level, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}
}
