/*
 * Background thread that takes a launch intent, works out which plugin it names, installs that
 * plugin if needed and then starts the plugin's activity through the plugin gate. The constructor
 * copies the intent and captures the gate. Once the looper is ready, the first message is posted
 * to the thread's own handler, and handleMessage routes launch requests to launchDistPlugin.
 * Results go back to the UI thread's handler: a delayed timeout message after a successful start,
 * or an immediate launch-fail message. Each launch attempt is reported with its result, and the
 * install listener re-enters readyToLaunch when installation completes.
 */
package com.tencent.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.bridge.net.ReportUtil;
import com.tencent.bridge.net.SSOConstants;
import com.tencent.bridge.plugin.ctrl.IPluginGate;
import com.tencent.bridge.plugin.ctrl.PluginParams;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.bridge.util.WeakReferenceHandler;
import com.tencent.mobileqq.pluginsdk.OnPluginInstallListener;
import com.tencent.mobileqq.pluginsdk.PluginRuntime;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadPluginHandlerThread extends HandlerThread implements Handler.Callback, SSOConstants {

    private static final String TAG = "LoadPluginHandlerThread";

    /**
     * Milliseconds before MSG_UI_TIMEOUT reaches the UI handler after a successful start.
     */
    private static final int DELAY_FINISH_SELF = 5000;

    /**
     * Message code posted first in onLooperPrepared; handleMessage acts only on
     * MSG_NONUI_LAUNCH_PLUGIN.
     */
    private final int firstMsg;

    // 分发插件的参数
    private static final String DIST_PARAMS_STRING = "distParamsString";
    private static final String DIST_PLUGIN_ID = "distPluginId";
    private static final String DIST_PLUGIN_NAME = "distPluginName";

    private BridgeInterface mApp = null;

    private IPluginGate pluginGate;

    /**
     * Held weakly so this thread does not keep the UI handler alive; once the handler is
     * collected, messages to it are dropped.
     */
    private WeakReference<Handler> mMainUiHandlerRef;

    private WeakReferenceHandler mInnerHandler;

    private final Intent mIntent;

    private Activity mOutActivity;

    /**
     * all handlerthread msg what
     */
    public interface HandlerMessageConst {
        /**
         * Handled on this thread; the MSG_UI values are sent to the main UI handler instead.
         */
        public static final int MSG_NONUI_LAUNCH_PLUGIN = 1;

        public static final int MSG_UI_TIMEOUT = 100;
        public static final int MSG_UI_LAUNCH_FAIL = 101;
        public static final int MSG_UI_FINISH_SELF = 102;
    }

    public LoadPluginHandlerThread(String name, Handler mainUiHandler, Intent intent, Activity outActivity, int firstMsg) {
        super(name);
        this.firstMsg = firstMsg;
        mMainUiHandlerRef = new WeakReference<Handler>(mainUiHandler);
        // Requires BridgeInterface.onCreate to have run, since both the app and its gate are read
        // here.
        mApp = BridgeInterface.getApp();
        // Copied so that later changes to the caller's intent do not affect the launch.
        mIntent = new Intent(intent);
        pluginGate = mApp.getPluginGate();
        mOutActivity = outActivity;
    }

    @Override
    protected void onLooperPrepared() {
        // The handler can only be built once the looper exists, which is why the first message is
        // sent here rather than in the constructor.
        mInnerHandler = new WeakReferenceHandler(this);
        // 第一个消息可以直接发送到handlethread
        mInnerHandler.obtainMessage(firstMsg, mIntent).sendToTarget();
        super.onLooperPrepared();
    }

    @Override
    public boolean handleMessage(Message msg) {
        MyLog.w(TAG, "handleMessage:" + msg.what);
        switch (msg.what) {
        case HandlerMessageConst.MSG_NONUI_LAUNCH_PLUGIN: {
            launchDistPlugin((Intent) msg.obj);
            break;
        }
        default:

        }
        // Every message is reported as handled; unknown codes are simply ignored.
        return true;
    }

    private OnPluginInstallListener mPluginInstallListener = new OnPluginInstallListener() {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onInstallFinish(String pluginID) throws RemoteException {
            MyLog.d(TAG, "onInstallFinish");
            PluginInfo info = (PluginInfo) pluginGate.queryPlugin(pluginID);
            // Launches the intent captured in the constructor only when none of the plugin's
            // processes is running; otherwise the callback ends without sending any UI message.
            if (!mApp.isPluginProcessExist(info)) {
                readyToLaunch(mIntent);
                return;
            }
        }

        @Override
        public void onInstallError(String pluginID, int errorCode) throws RemoteException {
            MyLog.d(TAG, "onInstallError");
            // A failed install is cancelled, the UI is told of the failure and a -1 result is
            // reported.
            pluginGate.cancelInstall(pluginID);
            sendMessageToUi(HandlerMessageConst.MSG_UI_LAUNCH_FAIL, 0, 0, null);
            ReportUtil.report("start_third_plugin", pluginID, 0, -1, "", "", "", "");
        }

        @Override
        public void onInstallDownloadProgress(String pluginID, int offset, int total) throws RemoteException {
            MyLog.d(TAG, "onInstallDownloadProgress");
        }

        @Override
        public void onInstallBegin(String pluginID) throws RemoteException {
            MyLog.d(TAG, "onInstallBegin");
        }
    };

    private void launchDistPlugin(Intent intent) {
        MyLog.i(TAG, "launchDistPlugin");
        // The ID comes first from mPluginID inside the JSON params extra; if that is missing,
        // empty or unparsable, it comes from the plain plugin-ID extra. A null intent does nothing
        // at all.
        String pluginID = null;
        if (intent != null) {
            // 第三方启动传递的pluginID
            String params = intent.getStringExtra(DIST_PARAMS_STRING);
            MyLog.i(TAG, "params:" + params);
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    pluginID = jsonObject.optString("mPluginID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            IPluginGate pluginGate = BridgeInterface.getApp().getPluginGate();
            if (TextUtils.isEmpty(pluginID)) {
                pluginID = intent.getStringExtra(DIST_PLUGIN_ID);
            }

            if (!TextUtils.isEmpty(pluginID)) {
                try {
                    // An installed plugin launches at once; otherwise the install starts and the
                    // listener continues the launch in onInstallFinish.
                    boolean installed = pluginGate.isPlugininstalled(pluginID);
                    MyLog.i(TAG, pluginID + " installed:" + installed);
                    if (installed) {
                        readyToLaunch(intent);
                    } else {
                        pluginGate.installPlugin(pluginID, mPluginInstallListener);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A remote failure while checking or starting the install reaches the UI as a
                    // launch failure.
                    sendMessageToUi(HandlerMessageConst.MSG_UI_LAUNCH_FAIL, 0, 0, null);
                }
            } else {
                sendMessageToUi(HandlerMessageConst.MSG_UI_LAUNCH_FAIL, 0, 0, null);
            }
        }
    }

    /**
     * 启动插件参数
     */
    boolean readyToLaunch(Intent intent) {
        boolean success = false;
        String pluginID = "";
        String params = intent.getStringExtra(DIST_PARAMS_STRING);
        Intent newIntent;
        MyLog.i(TAG, "readyToLaunch.");
        if (!TextUtils.isEmpty(params)) {
            PluginParams pp;
            // The copy carries the gesture-lock flag into the plugin and leaves the caller's
            // intent unchanged.
            newIntent = new Intent(intent);
            newIntent.putExtra("param_plugin_gesturelock", true);
            pp = new PluginParams(1);

            try {
                JSONObject jsonObject = new JSONObject(params);

                pp.mPluginID = jsonObject.optString("mPluginID");
                MyLog.i(TAG, "PluginID:" + pp.mPluginID);
                pp.mPluginName = jsonObject.optString("mPluginName");
                pp.mDialog = null;
                pp.mUin = PluginRuntime.getRuntime().getAccount();
                pp.mIntent = newIntent;
                pp.mConponentName = jsonObject.optString("mConponentName");

                // The proxy activity class is looked up first through this process's class loader
                // and, if not found there, in the host package's code through getExtClzByName,
                // which yields null on failure.
                String clzName = jsonObject.optString("mProxyActivityClass");
                Class<?> clz = null;
                try {
                    clz = Class.forName(clzName);
                } catch (ClassNotFoundException e) {
                    clz = getExtClzByName("com.tencent.mobileqq", clzName);
                    e.printStackTrace();
                }
                pp.mProxyActivityClass = (Class<? extends Activity>) clz;

                pp.mRequestCode = jsonObject.optInt("mRequestCode");
                pp.mTimeOut = jsonObject.optInt("mTimeOut");

                pp.mDialogDismissBySDK = jsonObject.optBoolean("mDialogDismissBySDK");

                pp.mProgressTips = null;
            } catch (JSONException e) {
                // A parse error leaves pp partly filled, and the launch below still runs with
                // whatever fields were already set.
                e.printStackTrace();
            }

            try {

                if (pp.mPluginID != null) {
                    PluginInfo info = (PluginInfo) pluginGate.queryPlugin(pp.mPluginID);
                    pluginGate.startPluginActivity(mOutActivity, pp, info, mPluginInstallListener);
                    // success is set only after startPluginActivity returns; any exception from
                    // the query or the start lands in the catch and leaves it false.
                    pluginID = info.mID;
                    success = true;
                } else {
                    MyLog.e(TAG, "PluginID null!");
                    Toast.makeText(mOutActivity, R.string.plugin_launch_fail, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                MyLog.e(TAG, "params:" + params);
            }
        }

        // On success, MSG_UI_TIMEOUT is scheduled after DELAY_FINISH_SELF, 5000 ms; on failure,
        // MSG_UI_LAUNCH_FAIL is sent at once.
        if (success) {
            sendMessageToUiDelayed(HandlerMessageConst.MSG_UI_TIMEOUT, 0, 0, null, DELAY_FINISH_SELF);
        } else {
            sendMessageToUi(HandlerMessageConst.MSG_UI_LAUNCH_FAIL, 0, 0, null);
        }

        // The result code is 1 on success and -1 on failure; pluginID stays empty unless the start
        // succeeded.
        ReportUtil.report("start_third_plugin", pluginID, 0, success ? 1 : -1, "", "", "", "");
        return success;
    }

    /**
     * Loads className through a package context created with CONTEXT_INCLUDE_CODE; any failure,
     * such as a missing package or class, is logged and returns null.
     */
    Class<?> getExtClzByName(String packageName, String className) {
        Class<?> clz = null;
        try {
            Context c = mApp.getApplication().createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE);
            ClassLoader cl = c.getClassLoader();
            clz = cl.loadClass(className);
        } catch (Exception e1) {

            e1.printStackTrace();
        }
        return clz;
    }

    private void sendMessageToUi(int what, int arg1, int arg2, Object obj) {
        // The message is dropped without notice when the UI handler has been collected.
        Handler handler = mMainUiHandlerRef.get();
        if (handler != null) {
            handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        }
    }

    private void sendMessageToUiDelayed(int what, int arg1, int arg2, Object obj, long delayMillis) {
        Handler handler = mMainUiHandlerRef.get();
        if (handler != null) {
            Message msg = handler.obtainMessage(what, arg1, arg2, obj);
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }
}
