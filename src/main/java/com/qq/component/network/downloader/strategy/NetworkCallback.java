package com.qq.component.network.downloader.strategy;

import com.qq.component.network.downloader.UrlPathParser;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Hooks around a download, keyed by domain and the IP actually used for the request.
 */
public interface NetworkCallback {
	void clear();

	void onUrl(String url);

	void onTask(UrlPathParser parser);

	void onRequest(HttpGet request, String domain, String ip);

	void onResponse(String domain, String ip, HttpResponse response);

	boolean shouldRetry(String domain, String ip, HttpResponse response);

	void setEnabled(String domain, boolean enabled);

	String getCachedValue(String url);
}
