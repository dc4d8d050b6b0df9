/*
 * Receives the end of a plugin download, keyed by plugin id.
 */
package com.tencent.bridge.plugin.gate;

public interface DownloadCallback {

    public void onCancelled(String pluginId);

    public void onFinished(boolean success, String pluginId);
}
