// Stand-in for the host SDK's plug-in service base.
package com.tencent.mobileqq.pluginsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PluginService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
