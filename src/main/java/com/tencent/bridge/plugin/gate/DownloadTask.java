/*
 * Defers the start of one plugin download. requestDownload posts it to the owner's handler, so
 * startDownload runs there with the given info and callback.
 */
package com.tencent.bridge.plugin.gate;

import com.tencent.bridge.plugin.data.PluginInfo;

class DownloadTask implements Runnable {

    final PluginDownloader owner;

    private final PluginInfo info;

    private final DownloadCallback listener;

    DownloadTask(PluginDownloader owner, PluginInfo plugin, DownloadCallback callback) {
        this.owner = owner;
        this.info = plugin;
        this.listener = callback;
    }

    @Override
    public void run() {
        owner.startDownload(info, listener);
    }
}
