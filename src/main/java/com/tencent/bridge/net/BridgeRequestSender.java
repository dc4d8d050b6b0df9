/*
 * Builds a ToServiceMsg for a command under the runtime's current account, wraps it with its
 * callback in a BridgeIntent aimed at BridgeServlet, and starts that servlet through the
 * PluginRuntime. setRuntime must be called before sendRequest, otherwise every request is only
 * logged and dropped.
 */
package com.tencent.bridge.net;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bridge.BridgeLog;
import com.tencent.mobileqq.pluginsdk.PluginRuntime;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.HashMap;

public class BridgeRequestSender {

    private static BridgeRequestSender instance;

    private PluginRuntime runtime;

    public static BridgeRequestSender getInstance() {
        if (instance == null) {
            synchronized (BridgeRequestSender.class) {
                if (instance == null) {
                    instance = new BridgeRequestSender();
                }
            }
        }
        return instance;
    }

    public void sendRequest(Context context, String cmd, HashMap attributes, BridgeCallback callback) {
        // A missing runtime or an empty cmd ends the call without invoking the callback.
        if (runtime == null) {
            BridgeLog.logError("BridgeSSOService", "app is null,this request will be canceled.");
            return;
        }
        if (TextUtils.isEmpty(cmd)) {
            BridgeLog.logError("BridgeSSOService", "cmd is null,this request will be canceled.");
            return;
        }
        try {
            ToServiceMsg msg = new ToServiceMsg("mobileqq.service", runtime.getAccount(), cmd);
            if (attributes != null) {
                msg.setAttributes(attributes);
            } else {
                BridgeLog.logWarning("BridgeSSOService", "attributes is null, check this.");
                msg.setAttributes(new HashMap());
            }
            BridgeIntent intent = new BridgeIntent(context, BridgeServlet.class, msg, callback);
            runtime.startServlet(intent);
        } catch (Exception e) {
            BridgeLog.logError("BridgeSSOService", "sendRequest exception.", e);
        }
    }

    public void setRuntime(PluginRuntime runtime) {
        this.runtime = runtime;
    }
}
