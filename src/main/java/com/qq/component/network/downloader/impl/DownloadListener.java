/*
 * Callbacks through which a download task asks its owner for cached files, redirects, target paths
 * and connection limits, and reports requests, responses and progress.
 */
package com.qq.component.network.downloader.impl;

import com.qq.component.network.downloader.DownloadResult;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public interface DownloadListener {

	void onRequest(String hostname, String httpHost, HttpRequest request);
	
	boolean onResponse(DownloadResult response, HttpResponse rawResponse);
	
	void onProgress(String id, long contentLength, float progress);
	
	void onPostRequest(String hostname, String httpHost, HttpRequest request);
	
	/**
	 * A non-empty return makes run skip the network.
	 */
	String getCachedEntry(String source);
	
	String getRedirectUrl(String orginal);
	
	String getTargetPath(String url);
	
	HttpHost getProxy();
	
	int getMaxConnections();
}
