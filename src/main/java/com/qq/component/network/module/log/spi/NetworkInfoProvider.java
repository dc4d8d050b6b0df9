/*
 * Supplies the values NetworkInfo returns when a provider is present.
 */
package com.qq.component.network.module.log.spi;

/**
 * 网络模块为客户端提供的一些业务相关的信息.
 *
 */
public interface NetworkInfoProvider {
	int getType();

	String getChannel();
	
	boolean isDebug();
	
	String getUserId();
}
