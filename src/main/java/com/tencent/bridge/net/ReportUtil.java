/*
 * Sends a click report tagged P_CliOper and BridgePlatform through the BridgeRuntime singleton,
 * then logs the sub-action, plugin id and result.
 */
package com.tencent.bridge.net;

import com.tencent.bridge.BridgeLog;
import com.tencent.bridge.BridgeRuntime;

public class ReportUtil {

    public static void reportEvent(String subAction, String pluginID, int eventID, int result,
                                   String zone, String reserved1, String reserved2, String reserved3) {
        // The third argument is always an empty string, and the caller's values follow it
        // unchanged.
        BridgeRuntime.getInstance().reportClickEvent("P_CliOper", "BridgePlatform", "",
                subAction, pluginID, eventID, result, zone, reserved1, reserved2, reserved3);
        BridgeLog.logWarn("ReportUtil", "report, subAction: " + subAction + ", pluginID: " + pluginID + " ,result: " + result);
    }
}
