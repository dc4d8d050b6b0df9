/*
 * Holds one pending download's plugin id, url and callback, and is shared by both lookup maps.
 */
package com.tencent.bridge.plugin.gate;

class DownloadRecord {

    DownloadCallback listener;

    String pluginId;

    String url;

    DownloadRecord() {}
}
