/*
 * Implements the NetworkCallback hooks that DownloaderImpl calls: onRequest before the GET,
 * shouldRetry on a 206, and onResponse after a full body. It keeps two kinds of preference
 * entries: "file:"+key holds the path an unfinished try writes, and "enabled:"+key holds a per-url
 * switch. Both are keyed through keyOf. Resuming also needs the public resumeEnabled flag, which
 * starts false.
 */
package com.qq.component.network.downloader.impl.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qq.component.network.downloader.UrlPathParser;
import com.qq.component.network.downloader.strategy.NetworkCallback;
import com.qq.component.network.module.common.config.ModuleConfig;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Resumes downloads that stopped. Each try of a url records the file it writes; while the record
 * stands (the try did not finish), the next try of that url into the same file asks only for the
 * rest of the body. Records live in shared preferences under the transfer's name, so they outlive
 * the process.
 */
public class QzoneResumeTransfer implements NetworkCallback {
    public boolean resumeEnabled;
    private final SharedPreferences records;
    /**
     * Used for any url that has no "enabled:" entry.
     */
    private final boolean enabledByDefault;
    private UrlPathParser parser;
    private String[] urls;
    private boolean shareRecords;

    public QzoneResumeTransfer(Context context, String name, ModuleConfig config, boolean enabledByDefault) {
        this.records = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.enabledByDefault = enabledByDefault;
    }

    /**
     * The record key: the url's path through the parser; with shared records, a url of the set
     * ones counts as the first of them.
     */
    private String keyOf(String url) {
        // Example: with urls {a, b} and useRetry, b is keyed as a, so a try of b resumes what a
        // stopped try of a left, if it writes the same file.
        if (shareRecords && urls != null && Arrays.asList(urls).contains(url)) {
            url = urls[0];
        }
        String key = parser == null ? url : parser.extractPath(url);
        // An empty parsed path falls back to the raw url, so every url gets a key.
        return TextUtils.isEmpty(key) ? url : key;
    }

    /**
     * The urls that serve one body; with useRetry, a try of one of them resumes what another left.
     */
    public void setUrls(String[] urls, boolean useRetry) {
        this.urls = urls;
        this.shareRecords = useRetry;
    }

    @Override
    public void clear() {
        // Removes every file record and every enabled switch under this transfer's name,
        // synchronously through commit.
        records.edit().clear().commit();
    }

    /**
     * Forgets the url's record, so its next try starts from nothing.
     */
    @Override
    public void onUrl(String url) {
        records.edit().remove("file:" + keyOf(url)).commit();
    }

    @Override
    public void onTask(UrlPathParser parser) {
        this.parser = parser;
    }

    /**
     * Records the file this try writes and, when a stopped try of the url left its first bytes
     * there, asks for the rest.
     */
    @Override
    public void onRequest(HttpGet request, String url, String path) {
        // Unless both switches are on, the request goes out unchanged and no record is written, so
        // a later try has nothing to resume from.
        if (!resumeEnabled || !records.getBoolean("enabled:" + keyOf(url), enabledByDefault)) {
            return;
        }
        long length = new File(path).length();
        // Example: if the record for this url names the same path and 4000 bytes are on disk, the
        // request carries "Range: bytes=4000-". A different path or an empty file asks for the
        // whole body.
        if (path.equals(getCachedValue(url)) && length > 0) {
            request.addHeader("Range", "bytes=" + length + "-");
        }
        // The record is rewritten on every try, so the latest path wins. It stays until
        // onResponse, onUrl or clear removes it.
        records.edit().putString("file:" + keyOf(url), path).commit();
    }

    /**
     * The try wrote the whole body, so nothing is left to resume.
     */
    @Override
    public void onResponse(String url, String path, HttpResponse response) {
        onUrl(url);
    }

    /**
     * Whether a partial answer continues the file: its range starts where the file ends.
     */
    @Override
    public boolean shouldRetry(String url, String path, HttpResponse response) {
        Header range = response.getFirstHeader("Content-Range");
        // Example: with 4000 bytes on disk, "bytes 4000-9999/10000" passes and "bytes
        // 0-9999/10000" does not; a rejected 206 is then reported as a failure by DownloaderImpl.
        return range != null && range.getValue().startsWith("bytes " + new File(path).length() + "-");
    }

    /**
     * Turns resuming on or off for a url; off also forgets its record.
     */
    @Override
    public void setEnabled(String url, boolean enabled) {
        // The switch persists across processes, like the records.
        records.edit().putBoolean("enabled:" + keyOf(url), enabled).commit();
        if (!enabled) {
            onUrl(url);
        }
    }

    /**
     * The file that an unfinished try of the url writes, or null.
     */
    @Override
    public String getCachedValue(String url) {
        // The record is only a stored path; it says nothing about whether that file still exists.
        return records.getString("file:" + keyOf(url), null);
    }
}
