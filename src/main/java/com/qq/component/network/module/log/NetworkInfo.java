/*
 * Static accessors for client information from the NetworkInfoProvider. Without a provider they
 * return type 0, channel android-vendor, debug true and an empty user id.
 */
package com.qq.component.network.module.log;

import com.qq.component.network.module.log.spi.NetworkInfoProvider;

/**
 * 网络模块日志相关的信息.
 *
 */
public class NetworkInfo {
	private static NetworkInfoProvider provider = null;
	
	public static int getType() {
		return provider != null ? provider.getType() : 0;
	}
	
	public static String getChannel() {
		return provider != null ? provider.getChannel() : "android-vendor";
	}
	
	public static boolean isDebug() {
		return provider != null ? provider.isDebug() : true;
	}
	
	public static String getUserId() {
		return provider != null ? provider.getUserId() : "";
	}
}
