/*
 * Background thread that gets a plugin described by an intent installed and started, reporting
 * back to a caller's Handler. Once its looper is ready, it posts the copied launch intent to
 * itself under the caller's requestWhat, and only what 1 leads to launchDistPlugin. That method
 * launches at once if the plugin is installed, or otherwise starts an install whose callback
 * launches later. launchPlugin builds PluginLaunchParams from the JSON in distParamsString and
 * hands them to the PluginInstaller. The caller gets 100 five seconds after a launch starts, or
 * 101 on failure. Its Handler is held weakly, so messages are dropped once it is gone.
 */
package com.tencent.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.bridge.net.ReportUtil;
import com.tencent.bridge.net.SSOConstants;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.bridge.plugin.gate.PluginInstaller;
import com.tencent.bridge.plugin.gate.PluginLaunchParams;
import com.tencent.bridge.util.WeakHandler;
import com.tencent.mobileqq.pluginsdk.OnPluginInstallListener;
import com.tencent.mobileqq.pluginsdk.PluginRuntime;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginLoadThread extends HandlerThread implements
		Handler.Callback {
	private Activity activity;
	final Intent launchIntent;
	private WeakHandler workHandler;
	/**
	 * Held weakly, so sendMessage and sendMessageDelayed silently drop messages once the caller's
	 * Handler has been collected.
	 */
	private WeakReference callbackHandler;
	private final int requestWhat;
	/**
	 * Used both for installPlugin in launchDistPlugin and for startInstall in launchPlugin. It
	 * calls back into this thread's package-private fields and into launchPlugin.
	 */
	private OnPluginInstallListener installListener = new PluginInstallCallback(this);
	BridgeRuntime runtime = null;
	PluginInstaller pluginManager;

	public PluginLoadThread(String name, Handler handler,
			Intent intent, Activity activity, int requestWhat) {
		super(name);
		this.requestWhat = requestWhat;
		this.callbackHandler = new WeakReference(handler);
		// Needs BridgeRuntime.onCreate to have run first; otherwise runtime is null and the
		// getPluginManager call below throws.
		this.runtime = BridgeRuntime.getInstance();
		// A copy, so later changes to the caller's intent do not reach the launch.
		this.launchIntent = new Intent(intent);
		this.pluginManager = this.runtime.getPluginManager();
		this.activity = activity;
	}

	final void sendMessage(int what, int arg1, int arg2,
			Object obj) {
		Handler handler = (Handler) this.callbackHandler.get();
		if (handler != null)
			handler.obtainMessage(what, arg1, arg2,
					obj).sendToTarget();
	}

	private void sendMessageDelayed(int what, int arg1,
			int arg2, Object obj, long delayMillis) {
		Handler handler = (Handler) this.callbackHandler.get();
		if (handler != null)
			handler.sendMessageDelayed(handler.obtainMessage(
					what, arg1, arg2, obj), delayMillis);
	}

	private void launchDistPlugin(Intent intent) {
		BridgeLog.logWarn("LoadPluginHandlerThread", "launchDistPlugin");
		if (intent == null)
			return;
		// The plugin id comes from mPluginID in the JSON extra, falling back to the distPluginId
		// extra. If neither gives an id, or the install call fails, the caller gets 101.
		String params = intent.getStringExtra("distParamsString");
		BridgeLog.logWarn("LoadPluginHandlerThread", "params:" + params);
		String pluginId = null;
		if (!TextUtils.isEmpty(params))
			try
			{
				pluginId = new JSONObject(params).optString("mPluginID");
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		PluginInstaller installer = BridgeRuntime.getInstance().getPluginManager();
		if (TextUtils.isEmpty(pluginId))
			pluginId = intent.getStringExtra("distPluginId");
		if (!TextUtils.isEmpty(pluginId))
			try {
				boolean installed = installer.isPlugininstalled(pluginId);
				BridgeLog.logWarn("LoadPluginHandlerThread", pluginId + " installed:" + installed);
				if (installed) {
					launchPlugin(intent);
					return;
				}
				installer.installPlugin(pluginId, this.installListener);
				return;
			} catch (RemoteException remoteException) {
				remoteException.printStackTrace();
			}
		sendMessage(101, 0, 0, null);
	}

	Class loadPluginClass(String packageName, String className) {
		// Loads the class through packageName's package context with its code included. Any
		// failure is printed and yields null.
		Class loadedClass = null;
		try {
			loadedClass = this.runtime.getApplication().createPackageContext(
					packageName, Context.CONTEXT_INCLUDE_CODE).getClassLoader().loadClass(className);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return loadedClass;
	}

	boolean launchPlugin(Intent intent) {
		boolean launched = true;
		String params = intent.getStringExtra("distParamsString");
		BridgeLog.logWarn("LoadPluginHandlerThread", "readyToLaunch.");
		String reportedId = "";
		if (!TextUtils.isEmpty(params)) {
			Intent pluginIntent = new Intent(intent);
			pluginIntent.putExtra("param_plugin_gesturelock", true);
			PluginLaunchParams launchParams = new PluginLaunchParams(1);
			try {
				JSONObject json = new JSONObject(params);
				launchParams.pluginId = json.optString("mPluginID");
				BridgeLog.logWarn("LoadPluginHandlerThread", "PluginID:" + launchParams.pluginId);
				launchParams.apkPath = json.optString("mPluginName");
				launchParams.dialog = null;
				launchParams.targetName = PluginRuntime.getRuntime().getAccount();
				launchParams.intent = pluginIntent;
				launchParams.className = json.optString("mConponentName");
				String proxyClassName = json.optString("mProxyActivityClass");
				Class proxyClass;
				try {
					proxyClass = Class.forName(proxyClassName);
				} catch (ClassNotFoundException classNotFoundException) {
					// A proxy class that Class.forName cannot find is loaded from the
					// com.tencent.mobileqq package instead, and the result can still be null.
					proxyClass = loadPluginClass("com.tencent.mobileqq", proxyClassName);
					classNotFoundException.printStackTrace();
				}
				launchParams.activityClass = proxyClass;
				launchParams.requestId = json.optInt("mRequestCode");
				launchParams.timeoutMillis = json.optInt("mTimeOut");
				launchParams.autoStart = json.optBoolean("mDialogDismissBySDK");
				launchParams.title = null;
			} catch (JSONException jsonException) {
				// A parse error is printed and the fields set so far are kept. The launch step
				// below still runs.
				jsonException.printStackTrace();
			}
			try {
				if (launchParams.pluginId != null) {
					PluginInfo pluginInfo = (PluginInfo) this.pluginManager
							.queryPlugin(launchParams.pluginId);
					this.pluginManager.startInstall(this.activity, launchParams,
							pluginInfo, this.installListener);
					// Any exception from queryPlugin, startInstall or reading mID marks the launch
					// as failed.
					reportedId = pluginInfo.mID;
				} else {
					launched = false;
					BridgeLog.logError("LoadPluginHandlerThread", "PluginID null!");
					Toast.makeText(this.activity, R.string.plugin_launch_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception exception) {
				launched = false;
				BridgeLog.logError("LoadPluginHandlerThread", "params:" + params);
			}
		} else {
			launched = false;
		}
		if (launched) {
			// Success is signalled as 100 only after five seconds. Failures send 101 at once, and
			// reportedId stays empty when the query did not complete.
			sendMessageDelayed(100, 0, 0, null, 5000L);
			ReportUtil.reportEvent("start_third_plugin", reportedId, 0, SSOConstants.REPORT_RESULT_OTHER_INIT, "", "", "", "");
		} else {
			sendMessage(101, 0, 0, null);
			ReportUtil.reportEvent("start_third_plugin", reportedId, 0, SSOConstants.REPORT_RESULT_OTHER_FAIL, "", "", "", "");
		}
		return launched;
	}

	public boolean handleMessage(Message message) {
		BridgeLog.logWarning("LoadPluginHandlerThread", "handleMessage:" + message.what);
		switch (message.what) {
		// Messages other than 1 are consumed without action, so a requestWhat other than 1 starts
		// nothing.
		default:
			break;
		case 1:
			launchDistPlugin((Intent) message.obj);
		}
		return true;
	}

	protected void onLooperPrepared() {
		this.workHandler = new WeakHandler(this);
		this.workHandler.obtainMessage(this.requestWhat, this.launchIntent).sendToTarget();
		super.onLooperPrepared();
	}
}
