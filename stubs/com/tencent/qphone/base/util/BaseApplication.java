// Stand-in for the host app's Application, in whose process the bridge runs.
package com.tencent.qphone.base.util;

import android.app.Application;

public class BaseApplication extends Application {
	private static BaseApplication context;

	public static BaseApplication getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}
}
