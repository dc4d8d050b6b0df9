/*
 * Callbacks for a download, each keyed by URL: start, progress in bytes and percent, and success
 * or failure with a DownloadResult.
 */
package com.qq.component.network.downloader;

public interface DownloadListener
{
    public void onStart(String url);

    public void onSuccess(String url, DownloadResult result);

    public void onProgress(String url, long downloaded, float percent);

    public void onFailure(String url, DownloadResult result);
}
