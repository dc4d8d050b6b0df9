package com.qq.component.network.downloader.handler;

import com.qq.component.network.downloader.DownloadResult;
import com.qq.component.network.downloader.DownloadRequest;

/**
 * 下载回调
 */
public interface DownloadCallback {
    
    /**
     * 请求开始回调
     */
    DownloadState beginRequest(DownloadResult request, DownloadRequest dlRequest);

    /**
     * 完成回调
     *
     * @param request      请求状态
     * @param dlRequest 请求配置
     */
    void onComplete(DownloadResult request, DownloadRequest dlRequest);

    /**
     * 配置改变回调
     *
     * @param state 请求状态
     */
    void onConfigChanged(DownloadState state);
}
