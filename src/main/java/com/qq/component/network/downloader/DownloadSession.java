/*
 * A plain data holder with public fields and no behavior: request and redirect URLs, timing
 * figures, response details, an HttpResponse and an error. DownloadResult keeps a reference to one
 * through setSession but never writes it to a parcel.
 */
package com.qq.component.network.downloader;

import org.apache.http.HttpResponse;

public final class DownloadSession
{
    public int attempt;
    public String requestUrl;
    public String path;

    public long startTime;
    public long finishTime;

    public int responseCode;
    public String serverName;
    public long contentLength;
    public String etag;
    public String redirectUrl;

    public long bytesWritten;
    public long elapsedTime;
    public int retryCount;

    public HttpResponse response;
    public String protocol;
    public String host;
    public int port;
    public String ip;

    public long dnsTime;
    public long connectTime;
    public long sslTime;
    public long firstByteTime;
    public long readTime;

    public Throwable error;
}
