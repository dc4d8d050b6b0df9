/*
 * Turns downloader callbacks into messages on the owning PluginDownloader's handler, so that
 * results are processed by PluginDownloader.handleMessage on the handler's thread.
 */
package com.tencent.bridge.plugin.gate;

import android.os.Message;

import com.qq.component.network.downloader.DownloadResult;

class DownloadListener implements com.qq.component.network.downloader.DownloadListener {

    final PluginDownloader owner;

    DownloadListener(PluginDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void onStart(String id) {
    }

    @Override
    public void onProgress(String url, long downloaded, float percent) {
        // Progress is sent as what 2, with bytes and percent cast to int, so a byte count above
        // Integer.MAX_VALUE wraps.
        Message msg = owner.handler.obtainMessage(2,
                (int) downloaded, (int) percent, url);
        msg.sendToTarget();
    }

    // failed download
    @Override
    public void onFailure(String url, DownloadResult downloadResult) {
        // Result 2 marks a failure, because handleMessage treats only arg1 == 1 as success.
        int result = 2;
        Message msg = owner.handler.obtainMessage(1, result, 0, url);
        msg.sendToTarget();
    }

    // successful download
    @Override
    public void onSuccess(String url, DownloadResult downloadResult) {
        int result = 1;
        Message msg = owner.handler.obtainMessage(1, result, 0, url);
        msg.sendToTarget();
    }
}
