/*
 * Turns outgoing bridge requests into MSF packets and routes replies back to the BridgeCallback
 * held by the BridgeIntent. onSend reads the command and attributes from the intent's
 * ToServiceMsg. onReceive decodes the reply buffer and calls the callback with a JceStruct or with
 * null.
 */
package com.tencent.bridge.net;

import MQQ.ContentRequest;
import MQQ.ContentResponse;

import android.content.Intent;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.bridge.BridgeLog;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

import mqq.app.MSFServlet;
import mqq.app.Packet;

public class BridgeServlet extends MSFServlet {

    /**
     * Packet timeout in milliseconds, which is 15 seconds.
     */
    final int timeout = 15000;

    @Override
    public void onReceive(Intent intent, FromServiceMsg fromServiceMsg) {
        if (intent instanceof BridgeIntent && fromServiceMsg != null) {
            BridgeIntent bridgeIntent = (BridgeIntent) intent;
            String serviceCmd = fromServiceMsg.getServiceCmd();
            int reason = fromServiceMsg.getBusinessFailCode();
            // Fail code 1000 is the only code handled as success, and any other code yields a null
            // response.
            if (reason == 1000) {
                BridgeLog.logDebug("BridgeServlet", "onReceive" + serviceCmd + " success.");
                JceStruct resp = null;
                try {
                    byte[] buffer = fromServiceMsg.getWupBuffer();
                    // Only getContentList replies are decoded, as a ContentResponse under key rsp,
                    // so any other successful command still reaches the callback with null.
                    if ("QQWifiSvc.getContentList".equals(serviceCmd)) {
                        resp = (JceStruct) Packet.decodePacket(
                                buffer, "rsp", new ContentResponse());
                    }
                } catch (Exception e) {
                    BridgeLog.logError("BridgeServlet", "fromServiceMsg decode exception.", e);
                    resp = null;
                }
                // The callback is called without a null check, so every BridgeIntent needs a
                // non-null callback.
                bridgeIntent.getCallback().onResult(intent, resp);
            } else {
                BridgeLog.logDebug("BridgeServlet", "onReceive" + serviceCmd + " fail,failCode=" + reason);
                bridgeIntent.getCallback().onResult(bridgeIntent, null);
            }
        } else {
            // Foreign intents or a null message are logged, and no callback runs.
            BridgeLog.logDebug("BridgeServlet", "onReceive exception,intent=" + intent
                    + ",fromServiceMsg=" + fromServiceMsg);
        }
    }

    @Override
    public void onSend(Intent intent, Packet packet) {
        try {
            ToServiceMsg request = ((BridgeIntent) intent).getRequest();
            String scmd = request.getServiceCmd();
            if (!TextUtils.isEmpty(scmd)) {
                if (scmd.equals("QQWifiSvc.getContentList")) {
                    // A missing ContentRequestId defaults to 0. Only GET_PLUGIN_INFO gets a
                    // ContentRequest body, and other ids send the command without one.
                    int id = (Integer) request.getAttribute("ContentRequestId", 0);
                    if (id == SSOConstants.GET_PLUGIN_INFO) {
                        ContentRequest ctreq = new ContentRequest(id, null);
                        packet.setServantName("MQQ.AsyncContentMgrServer.AsyncContentMgrObj");
                        packet.setFuncName("getContentList");
                        packet.addRequestPacket("req", ctreq);
                    }
                    // Copies the id into the intent extras for every getContentList request,
                    // whether or not a body was added.
                    intent.putExtra("ContentRequestId", id);
                }
                packet.setSSOCommand(scmd);// 业务指令
                packet.setTimeout(timeout);// set 15s timeout
                // Requests that report no need for a callback are marked as expecting no reply.
                if (!request.isNeedCallback()) {
                    packet.setNoResponse();
                }
            }
        } catch (Exception e) {
            BridgeLog.logDebug("BridgeServlet", "onSend exception", e);
            e.printStackTrace();
        }
    }
}
