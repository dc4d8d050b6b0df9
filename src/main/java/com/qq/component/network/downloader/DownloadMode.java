package com.qq.component.network.downloader;

/**
 * 下载模式
 */
public enum DownloadMode {
    /**
     * 快速模式
     */
    FastMode,
    /**
     * 严格模式
     */
    StrictMode,
}
