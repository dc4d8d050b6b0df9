package com.qq.component.network.downloader;

/**
 * 进度监听
 */
public interface ProgressListener {
    /**
     * 进度回调
     *
     * @param id           标识
     * @param contentTotalLength    总长度
     * @param contentDownloadLength 已下载长度
     */
    void onProgress(String id, long contentTotalLength, long contentDownloadLength);
}
