/*
 * Moves download outcomes onto its own handler and turns them into OnPluginInstallListener calls
 * for the listener that findListener returns. A cancellation becomes install error 3 and a failed
 * download becomes error 5. A successful download goes to onDownloadComplete, and every error path
 * also calls releaseDownload.
 */
package com.tencent.bridge.plugin.gate;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.bridge.BridgeLog;
import com.tencent.bridge.util.WeakHandler;
import com.tencent.mobileqq.pluginsdk.OnPluginInstallListener;

public abstract class PluginInstallHandler implements Handler.Callback, DownloadCallback {

    private Handler handler;

    public PluginInstallHandler() {
        handler = new WeakHandler(this);
    }

    /**
     * releaseDownload runs before the null check, so the download is released even when there is
     * no listener.
     */
    private void notifyInstallError(OnPluginInstallListener listener, String pluginId, int errorCode) {
        releaseDownload(pluginId);
        if (listener == null) {
            return;
        }
        try {
            listener.onInstallError(pluginId, errorCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    abstract OnPluginInstallListener findListener(String pluginId);

    @Override
    public void onCancelled(String pluginId) {
        // Sends what 3 with arg1 set to 3, which handleMessage passes on as the error code.
        Message msg = handler.obtainMessage(3, 3, 0, pluginId);
        msg.sendToTarget();
    }

    @Override
    public void onFinished(boolean success, String pluginId) {
        int result = 1;
        if (!success) {
            result = 0;
        }
        // Sends what 4 with arg1 set to 1 for success and 0 for failure.
        Message msg = handler.obtainMessage(4, result, 0, pluginId);
        msg.sendToTarget();
    }

    abstract void onDownloadComplete(String pluginId);

    abstract void releaseDownload(String pluginId);

    @Override
    public boolean handleMessage(Message msg) {
        BridgeLog.logDebug("DownloadDao", "Download callback:" + msg.what);
        String pluginId = (String) msg.obj;
        // Without a listener the message is dropped, so releaseDownload and onDownloadComplete are
        // not called either.
        OnPluginInstallListener listener = findListener(pluginId);
        if (listener == null) {
            return false;
        }
        try {
            switch (msg.what) {
                case 1: {
                    listener.onInstallBegin(pluginId);
                    break;
                }
                case 2: {
                    // arg1 and arg2 are passed through unchanged as the two progress values.
                    listener.onInstallDownloadProgress(pluginId, msg.arg1, msg.arg2);
                    break;
                }
                case 3: {
                    notifyInstallError(listener, pluginId, msg.arg1);
                    break;
                }
                case 4: {
                    if (msg.arg1 == 1) {
                        onDownloadComplete(pluginId);
                        break;
                    }
                    notifyInstallError(listener, pluginId, 5);
                    break;
                }
            }
        } catch (RemoteException e) {
            // A RemoteException from the listener is logged, and the message still counts as
            // unhandled.
            BridgeLog.logError("DownloadDao", "Download exception:" + BridgeLog.getStackTraceString(e));
        }
        return false;
    }
}
