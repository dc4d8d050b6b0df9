// Stand-in for the host SDK's plug-in runtime: the host attaches it to its application and
// account, runs servlets over its channel (here, straight to the server stand-in) and collects
// reports (here, in the log).
package com.tencent.mobileqq.pluginsdk;

import MQQ.AsyncContentMgrServer;

import android.os.Bundle;
import android.util.Log;

import com.tencent.qphone.base.util.BaseApplication;

import mqq.app.MSFServlet;
import mqq.app.NewIntent;
import mqq.app.Packet;

public class PluginRuntime {
	private static PluginRuntime runtime;
	private BaseApplication application;
	private String account;

	public static PluginRuntime getRuntime() {
		return runtime;
	}

	/** What the host does on loading the plug-in: attach the runtime, then create it. */
	public final void attach(BaseApplication application, String account) {
		this.application = application;
		this.account = account;
		runtime = this;
		onCreate(null);
	}

	public BaseApplication getApplication() {
		return application;
	}

	public String getAccount() {
		return account;
	}

	protected void onCreate(Bundle savedInstanceState) {
	}

	protected void onDestroy() {
	}

	public void startServlet(NewIntent intent) {
		MSFServlet servlet;
		try {
			servlet = (MSFServlet) intent.getServletClass().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
		Packet packet = new Packet();
		servlet.onSend(intent, packet);
		if (!packet.isNoResponse()) {
			servlet.onReceive(intent, AsyncContentMgrServer.answer(packet));
		}
	}

	public void reportClickEvent(String tag, String mainAction, String toUin, String subAction, String fromType,
			int entry, int result, String reserve1, String reserve2, String reserve3, String reserve4) {
		Log.i("PluginRuntime", "report " + mainAction + " " + subAction + " " + fromType + " result=" + result);
	}
}
