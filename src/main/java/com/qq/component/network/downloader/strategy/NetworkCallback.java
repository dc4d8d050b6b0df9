package com.qq.component.network.downloader.strategy;

import com.qq.component.network.downloader.UrlPathParser;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Hooks around a download, keyed by its URL and the file it writes.
 */
public interface NetworkCallback {
	void clear();

	void onUrl(String url);

	void onTask(UrlPathParser parser);

	void onRequest(HttpGet request, String url, String path);

	void onResponse(String url, String path, HttpResponse response);

	boolean shouldRetry(String url, String path, HttpResponse response);

	void setEnabled(String url, boolean enabled);

	String getCachedValue(String url);
}
