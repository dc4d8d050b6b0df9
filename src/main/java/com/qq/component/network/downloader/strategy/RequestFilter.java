/*
 * Decides, for a URL and its request, which StrategyState applies.
 */
package com.qq.component.network.downloader.strategy;

import org.apache.http.HttpRequest;

public interface RequestFilter {
	StrategyState filter(String url, HttpRequest request);
}
