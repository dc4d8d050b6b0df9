/*
 * Runs one task's downloads on a PriorityThreadPool through a single Apache HttpClient that is
 * registered for the http scheme only. submit adds each request to a shared list, queues a Job
 * that calls execute, and can block on the job's handle. cancel and release set the cancel flag on
 * listed requests, and execute checks that flag before starting, after each buffer and before each
 * report. A NetworkCallback, when set, can add headers before the GET, decide whether a 206 answer
 * is appended, and hear about finished bodies. execute removes its request from the list on every
 * exit, so the list holds only queued or running requests.
 */
package com.qq.component.network.downloader.impl;

import android.content.Context;

import com.qq.component.network.downloader.DownloadListener;
import com.qq.component.network.downloader.DownloadRequest;
import com.qq.component.network.downloader.DownloadResult;
import com.qq.component.network.downloader.Downloader;
import com.qq.component.network.downloader.strategy.CloseAwareConnectionReuseStrategy;
import com.qq.component.network.module.log.Logger;
import com.qq.component.network.threadpool.Job;
import com.qq.component.network.threadpool.JobControl;
import com.qq.component.network.threadpool.JobHandle;
import com.qq.component.network.threadpool.PriorityThreadPool;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Downloads each request as a Job on the priority pool: a GET of the url whose body goes into the
 * file named by the request's first url.
 */
public class DownloaderImpl extends Downloader {
    // Plain http only: Android's own copies of the old org.apache.http.conn.ssl classes shadow
    // the ones that httpclient's TLS support needs.
    private final CloseableHttpClient httpClient = HttpClients.custom()
            .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
            .setConnectionReuseStrategy(new CloseAwareConnectionReuseStrategy()).build();
    /**
     * Raw list of DownloadRequest objects. Every access synchronizes on the list itself, because
     * submit, cancel and release run on caller threads while execute removes entries on pool
     * threads.
     */
    private final List requests = new ArrayList();

    public DownloaderImpl(Context context, String taskName) {
        super(context, taskName);
    }

    /**
     * Falls back to the shared default pool when no thread pool was set on this downloader.
     */
    private PriorityThreadPool pool() {
        return threadPool != null ? threadPool : PriorityThreadPool.getDefault();
    }

    /**
     * Looks up the url's host ahead of its download.
     */
    @Override
    public void prepare(final String urlString) {
        // Resolves the host on a pool thread. The resulting InetAddress is only the job's return
        // value and is not kept here. A malformed url or an unknown host yields null instead of an
        // exception.
        pool().submit(new Job() {
            @Override
            public Object run(JobControl jobCtrl) {
                try {
                    return InetAddress.getByName(new URL(urlString).getHost());
                } catch (IOException e) {
                    return null;
                }
            }
        });
    }

    /**
     * Downloads into the cache folder, under the url's id; the result names the file.
     */
    @Override
    public void download(String urlString, DownloadListener listener) {
        // The target is the cache directory joined with generateId(url); the overload that takes a
        // path does the work.
        download(urlString, new File(context.getCacheDir(), generateId(urlString)).getPath(), listener);
    }

    @Override
    public boolean submit(final DownloadRequest request, boolean sync) {
        // The request is listed before its job is queued, so a cancel that arrives while the job
        // waits in the pool can still find the request and flag it.
        synchronized (requests) {
            requests.add(request);
        }
        JobHandle handle = pool().submit(new Job() {
            @Override
            public Object run(JobControl jobCtrl) {
                execute(request);
                return null;
            }
        });
        // With sync the caller's thread waits until execute finishes. The method returns true in
        // every case, so its result never reports a failure.
        if (sync) {
            handle.get();
        }
        return true;
    }

    @Override
    public void cancel(String url, DownloadListener listener) {
        // Matching uses DownloadRequest.equals against this probe built from the url and listener.
        // Every listed match is flagged, so duplicate requests all stop.
        DownloadRequest key = new DownloadRequest(url, new String[0], false, listener);
        synchronized (requests) {
            for (Object request : requests) {
                if (key.equals(request)) {
                    ((DownloadRequest) request).cancel();
                }
            }
        }
    }

    @Override
    public void release() {
        // Flags every pending request before closing the client. A job that is inside execute or
        // read when the client closes ends in the exception path, and that path reports nothing
        // because the request is already flagged.
        synchronized (requests) {
            for (Object request : requests) {
                ((DownloadRequest) request).cancel();
            }
        }
        try {
            httpClient.close();
        } catch (IOException e) {
            Logger.warn("DownloaderImpl", "close client", e);
        }
    }

    /**
     * Runs on a pool thread. The order is: check for cancel, onStart, let the callback add
     * headers, send the GET, then either fail on an unexpected status or stream the body into the
     * file with progress after each buffer. It then fills the DownloadResult and reports success.
     * Once a cancel is requested, no later listener callback fires.
     */
    private void execute(DownloadRequest request) {
        String url = request.getUrl();
        String path = request.getFirstUrl();
        DownloadListener listener = request.getListener();
        DownloadResult result = new DownloadResult(url);
        HttpGet get = new HttpGet(url);
        // proxyHost comes from the Downloader base and is applied to every request.
        get.setConfig(RequestConfig.custom().setProxy(proxyHost).build());
        InputStream input = null;
        OutputStream output = null;
        try {
            // A request cancelled while queued never touches its file.
            if (request.isCancelRequested()) {
                return;
            }
            // A request cancelled while still queued gets no callback at all, not even onStart.
            listener.onStart(url);
            if (networkCallback != null) {
                // The callback runs before the GET is sent, so headers it adds, such as a Range,
                // go out with this request.
                networkCallback.onRequest(get, url, path);
            }
            HttpResponse response = httpClient.execute(get);
            int code = response.getStatusLine().getStatusCode();
            // The status is stored in the result before any decision, so failure reports carry it
            // too.
            result.getStatus().setValue(code);
            // A partial answer is appended only when it starts where the file ends.
            boolean append = code == 206 && networkCallback != null && networkCallback.shouldRetry(url, path, response);
            // Example: a 200 is written from the start of the file. A 206 whose range the callback
            // accepts is appended. A 206 with no callback, a 304 or a 404 is aborted and reported
            // as a failure.
            if (code != 200 && !append) {
                get.abort();
                if (!request.isCancelRequested()) {
                    listener.onFailure(url, result);
                }
                return;
            }
            HttpEntity entity = response.getEntity();
            File file = new File(path);
            // When appending, progress counts from the bytes already on disk. Example: 4000 bytes
            // on disk and a 206 with Content-Length 6000 give downloaded 4000 and total 10000;
            // after 2000 more bytes, progress is 6000/10000 = 0.6.
            long downloaded = append ? file.length() : 0;
            // An unknown Content-Length is -1. On a fresh download that makes total -1, so every
            // progress fraction is reported as 0f.
            long total = downloaded + entity.getContentLength();
            DownloadUtils.prepareFileForWrite(file, false);
            input = entity.getContent();
            // Append mode is used only for an accepted 206; otherwise the file is truncated and
            // written from the start.
            output = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                // Bytes already written stay in the file.
                if (request.isCancelRequested()) {
                    get.abort();
                    return;
                }
                output.write(buffer, 0, count);
                downloaded += count;
                listener.onProgress(url, downloaded, total > 0 ? (float) downloaded / total : 0f);
            }
            // Closed before onResponse and success so every byte is on disk first. The second
            // close in finally does nothing harmful.
            output.close();
            if (networkCallback != null) {
                // Reached only after a full read, never on cancel, a bad status or an exception.
                networkCallback.onResponse(url, path, response);
            }
            Header type = entity.getContentType();
            result.setFilePath(path);
            // The length includes bytes that were already on disk when appending.
            result.getContent().length = downloaded;
            result.getContent().contentType = type == null ? null : type.getValue();
            result.getContent().complete = true;
            result.getProcess().update(downloaded, total);
            // A cancel that arrives after the last read still suppresses onSuccess, even though
            // the file is complete.
            if (!request.isCancelRequested()) {
                listener.onSuccess(url, result);
            }
        } catch (Exception e) {
            Logger.warn("DownloaderImpl", "download failed: " + url, e);
            result.getStatus().setError(e);
            if (!request.isCancelRequested()) {
                listener.onFailure(url, result);
            }
        } finally {
            // Runs on every exit path, including the early returns for cancel and a bad status, so
            // streams are closed and the request is unlisted.
            closeQuietly(input);
            closeQuietly(output);
            synchronized (requests) {
                requests.remove(request);
            }
        }
    }

    /**
     * Swallows close errors so that cleanup in finally never replaces the outcome already
     * reported.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }
}
