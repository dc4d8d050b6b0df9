/*
 * Decides, for a download result and its HTTP response, whether that response is accepted.
 */
package com.qq.component.network.downloader.handler;

import com.qq.component.network.downloader.DownloadResult;

import org.apache.http.HttpResponse;

/**
 * 下载响应过滤器
 */
public interface ResponseFilter {

    boolean accept(DownloadResult dl, HttpResponse response);
}
