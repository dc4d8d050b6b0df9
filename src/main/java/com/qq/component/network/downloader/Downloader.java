/*
 * Base class for downloaders: subclasses implement prepare, submit, cancel and release, while this
 * class turns every download overload into a DownloadRequest and hands it to submit. It also holds
 * shared configuration: the thread pool, filters, strategies, proxy host and a URL path parser. It
 * builds the resume transfer that serves as networkCallback. Request identity comes from
 * resolveUrl and generateId, which reduce a URL to its parsed path when a parser is set.
 */
package com.qq.component.network.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.qq.component.network.downloader.common.DownloadUtils;
import com.qq.component.network.downloader.handler.DownloadCallback;
import com.qq.component.network.downloader.handler.PairMatcher;
import com.qq.component.network.downloader.handler.ResponseFilter;
import com.qq.component.network.downloader.impl.strategy.QzoneResumeTransfer;
import com.qq.component.network.downloader.strategy.IPConfigStrategy;
import com.qq.component.network.downloader.strategy.NetworkCallback;
import com.qq.component.network.downloader.strategy.PortConfigStrategy;
import com.qq.component.network.downloader.strategy.RequestFilter;
import com.qq.component.network.downloader.strategy.StrategyResolver;
import com.qq.component.network.module.common.ModuleConfigProvider;
import com.qq.component.network.module.common.config.ModuleConfig;
import com.qq.component.network.threadpool.PriorityThreadPool;

import java.util.UUID;
import java.util.concurrent.Executor;

import org.apache.http.HttpHost;

public abstract class Downloader
{
    /**
     * Null until setExecutor is given an executor.
     */
    protected PriorityThreadPool threadPool;
    protected DownloadCallback callback;
    protected DownloadCallback secondaryCallback;
    protected ProgressListener progressListener;
    protected ModuleConfig moduleConfig;
    /**
     * Replaced by each enableResume call and null until the first one.
     */
    public NetworkCallback networkCallback;
    protected StrategyResolver strategyResolver;
    protected ResponseFilter responseFilter;
    protected RequestFilter requestFilter;
    protected PortConfigStrategy portConfigStrategy;
    protected IPConfigStrategy ipConfigStrategy;
    protected IPConfigStrategy secondaryIpConfig;
    protected PairMatcher pairMatcher;
    protected Context context = null;
    protected DownloadMode mode = DownloadMode.FastMode;
    protected String taskName;
    protected HttpHost proxyHost;
    protected UrlPathParser urlPathParser;

    public void enableResume()
    {
        enableResume(false);
    }

    public void setResponseFilter(ResponseFilter filter)
    {
        responseFilter = filter;
    }

    public void setPairMatcher(PairMatcher matcher)
    {
        pairMatcher = matcher;
    }

    public void setUrlPathParser(UrlPathParser parser)
    {
        urlPathParser = parser;

        // The new parser is forwarded to an existing callback; a callback built later by
        // enableResume gets it there, so the two calls work in either order.
        if (networkCallback != null)
        {
            networkCallback.onTask(urlPathParser);
        }
    }

    public Downloader(Context ctx, String logTag)
    {
        context = ctx;
        taskName = logTag;
        // The module config is looked up once here and passed to every resume transfer built
        // later.
        moduleConfig = ModuleConfigProvider.get(context);
    }

    public abstract void prepare(String urlString);

    public abstract void download(String urlString, DownloadListener listener);

    public void setExecutor(Executor executor)
    {
        // A null executor clears the pool rather than being wrapped.
        if (executor == null)
        {
            threadPool = null;
        }
        else
        {
            threadPool = new PriorityThreadPool(executor);
        }
    }

    public void enableResume(boolean useResume)
    {
        enableResume(useResume, null, false);
    }

    public void enableResume(boolean useResume, String[] urls, boolean useRetry)
    {
        // The transfer name joins tmp_, the process name and the task name, so process app and
        // task img give tmp_app_img, one name per task and process.
        QzoneResumeTransfer qzone = new QzoneResumeTransfer(context, new StringBuilder("tmp_").append(DownloadUtils.getProcessName(context)).append('_').append(taskName).toString(), moduleConfig, true);
        qzone.resumeEnabled = useResume;
        qzone.onTask(urlPathParser);

        // The URL list and its retry flag are handed over only when the list is non-empty.
        if (urls != null && urls.length > 0)
        {
            qzone.setUrls(urls, useRetry);
        }

        networkCallback = qzone;
    }

    public abstract boolean submit(DownloadRequest request, boolean sync);

    /**
     * Stops the url's queued or running download for this listener, which hears nothing more of it.
     */
    public abstract void cancel(String url, DownloadListener listener);

    public final boolean download(String keyUrl, String url, DownloadListener listener)
    {
        // Downloads in the background; the longer forms let a caller wait.
        return download(keyUrl, url, false, listener);
    }

    public final boolean download(String keyUrl, String url, boolean sync, DownloadListener listener)
    {
        boolean ret = false;

        // Uses the downloader's current mode field; an empty or null url returns false without
        // submitting.
        if (!TextUtils.isEmpty(url))
        {
            ret = download(keyUrl, url, sync, listener, mode);
        }

        return ret;
    }

    public final boolean download(String keyUrl, String url, boolean sync, DownloadListener listener, DownloadMode mode)
    {
        boolean ret = false;

        if (!TextUtils.isEmpty(url))
        {
            // Wraps the single URL in a one-element array.
            ret = download(keyUrl, new String[]{url}, sync, listener, mode);
        }

        return ret;
    }

    public final boolean download(String keyUrl, String[] urls, boolean sync, DownloadListener listener)
    {
        // The array overloads without useResume always pass false for it.
        return download(keyUrl, urls, false, sync, listener, mode);
    }

    public final boolean download(String keyUrl, String[] urls, boolean sync, DownloadListener listener, DownloadMode mode)
    {
        return download(keyUrl, urls, false, sync, listener, mode);
    }

    public final boolean download(String keyUrl, String[] urls, boolean useResume, boolean sync, DownloadListener listener, DownloadMode mode)
    {
        boolean ret = false;

        // Checking here makes an invalid key URL or a null array return false instead of tripping
        // DownloadRequest's assertion; otherwise the result is whatever submit reports.
        if (DownloadUtils.isValidUrl(keyUrl) && urls != null)
        {
            DownloadRequest request = new DownloadRequest(keyUrl, urls, useResume, listener);
            request.mode = mode;
            ret = submit(request, sync);
        }

        return ret;
    }

    protected String generateId(String key)
    {
        String realKey = resolveUrl(key);
        // Two URLs the parser maps to the same path share one id, while an empty key gets a random
        // UUID so it matches no other.
        return TextUtils.isEmpty(realKey) ? UUID.randomUUID().toString() : String.valueOf(realKey.hashCode());
    }

    public String resolveUrl(String url)
    {
        // Falls back to the input when no parser is set or the parser yields an empty path.
        String key = (urlPathParser == null) ? url : urlPathParser.extractPath(url);
        return TextUtils.isEmpty(key) ? url : key;
    }

    public HttpHost getProxyHost()
    {
        return proxyHost;
    }

    public abstract void release();
}
