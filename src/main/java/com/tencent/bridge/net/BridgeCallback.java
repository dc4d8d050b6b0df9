package com.tencent.bridge.net;

import android.content.Intent;

import com.qq.taf.jce.JceStruct;

/**
 * For QQWifiSvc.getContentList, a non-null resp is a ContentResponse.
 */
public interface BridgeCallback {

    /**
     * onResult is called when a request sent through {@code sendRequest} is responded. The resp is null
     * if the request failed or no response could be decoded.
     */
    void onResult(Intent intent, JceStruct resp);
}
