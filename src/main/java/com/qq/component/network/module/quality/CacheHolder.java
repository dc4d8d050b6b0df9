/*
 * Holds the one NetworkStateCache, created when this class first loads.
 */
package com.qq.component.network.module.quality;

class CacheHolder {
	static final NetworkStateCache instance = new NetworkStateCache();
}
