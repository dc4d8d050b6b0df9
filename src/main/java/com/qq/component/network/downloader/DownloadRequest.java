/*
 * Describes one download to submit: a key URL that gives it identity, the URLs to fetch, a
 * listener, optional headers, resume and mode settings, and a cancel flag. Two requests are equal
 * when their key URLs match ignoring case and their listeners are equal. So the same URL with a
 * different listener counts as a separate request.
 */
package com.qq.component.network.downloader;

import com.qq.component.network.downloader.common.DownloadUtils;
import com.qq.component.network.utils.AssertUtils;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DownloadRequest
{
    private final String url;
    private final String[] urls;
    private final DownloadListener listener;
    private Map headers;
    /**
     * Only set by cancel and read back through isCancelRequested; nothing in this class stops work
     * itself.
     */
    private boolean cancelRequested = false;

    private boolean resumable = false;
    public DownloadMode mode = DownloadMode.FastMode;
    public long timeout;
    public OutputStream output;

    public DownloadRequest(String url, String[] urls, boolean useResume, DownloadListener listener)
    {
        // Fails fast unless the key URL passes DownloadUtils.isValidUrl and the URL array is
        // present; an empty array is still accepted.
        AssertUtils.assertTrue(DownloadUtils.isValidUrl(url) && urls != null);

        this.url = url;
        this.urls = urls;
        this.listener = listener;
        resumable = useResume;
    }

    private static int hashOf(Object o)
    {
        return o == null? 0: o.hashCode();
    }

    private static boolean equalsNullable(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public DownloadListener getListener()
    {
        return listener;
    }

    public String getUrl()
    {
        return url;
    }

    public String[] getUrls()
    {
        return urls;
    }

    public String getFirstUrl()
    {
        // Returns null for an empty array, so callers must check before fetching.
        return urls != null && urls.length > 0? urls[0]: null;
    }

    public boolean isResumable()
    {
        return resumable;
    }

    public void cancel()
    {
        cancelRequested = true;
    }

    public boolean isCancelRequested()
    {
        return cancelRequested;
    }

    public Map getHeaders()
    {
        return headers;
    }

    public void addHeader(String name, String value)
    {
        // A null name or value is dropped silently rather than stored.
        if (name == null || value == null) return;

        if (headers == null)
        {
            headers = new HashMap();
        }

        headers.put(name, value);
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result;

        if (this != obj)
        {
            if (obj != null && obj instanceof DownloadRequest)
            {
                DownloadRequest rt = (DownloadRequest) obj;
                // The URL is compared without case to match hashCode, which lowercases it; urls,
                // headers, mode and the other fields take no part.
                result = url.equalsIgnoreCase(rt.url) && equalsNullable(listener, rt.listener);
            }
            else
            {
                result = false;
            }
        }
        else
        {
            result = true;
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Combines the url, in lower case as equals ignores case, and listener hashes; a null
        // listener counts as 0.
        return (url.toLowerCase(Locale.ROOT).hashCode() + 527) * 31 + hashOf(listener);
    }
}
