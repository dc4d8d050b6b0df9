/*
 * Carries a prepared ToServiceMsg and the BridgeCallback for one request into a servlet start, so
 * BridgeServlet can read the request in onSend and answer through the callback in onReceive.
 */
package com.tencent.bridge.net;

import android.content.Context;

import com.tencent.qphone.base.remote.ToServiceMsg;

import mqq.app.NewIntent;

public class BridgeIntent extends NewIntent {

    ToServiceMsg request;

    BridgeCallback callback;

    public BridgeIntent(Context context, Class servletClass, ToServiceMsg request, BridgeCallback callback) {
        super(context, servletClass);
        this.request = request;
        this.callback = callback;
    }

    public BridgeCallback getCallback() {
        return callback;
    }

    public ToServiceMsg getRequest() {
        return request;
    }
}
