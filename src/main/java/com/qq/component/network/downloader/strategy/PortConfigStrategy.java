/*
 * Finds a host's list of ports through the first regex in hostPatterns that matches it, memoises
 * that list per host in portCache, and rotates to the port after a given one. Lookups run under
 * the read lock. The cache insert takes the write lock after the read lock has been dropped.
 */
package com.qq.component.network.downloader.strategy;

import android.text.TextUtils;

import com.qq.component.network.downloader.common.DownloadUtils;
import com.qq.component.network.module.log.Logger;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.regex.Pattern;

public class PortConfigStrategy {
	private Map portsByPattern;
	private Map portCache;
	private Map hostPatterns;
	private ReadWriteLock lock;

	/**
	 * Returns the key of the first pattern that matches host, in hostPatterns iteration order, or
	 * null.
	 */
	private String matchPattern(String host) {
		String pattern = null;
		if (!TextUtils.isEmpty(host)) {
		    for(Map.Entry entry : (Set<Map.Entry>) this.hostPatterns.entrySet()) {
		        pattern = (String) entry.getKey();
		        if (DownloadUtils.matchesPattern((Pattern) entry.getValue(), host)) {
		            return pattern;
		        }
		    }
		    pattern = null;
		}
		return pattern;
	}

	/**
	 * Returns a cached list directly. On a miss it caches the list it finds; a null result is not
	 * cached.
	 */
	private List getPorts(String host) {
		List ports = null;
		if (!TextUtils.isEmpty(host)) {
		    boolean cached = true;
			this.lock.readLock().lock();
			try {
				if (this.portCache.containsKey(host)) {
				    ports = (List) this.portCache.get(host);
				} else {
				    cached = false;
					String pattern = this.matchPattern(host);
					if (!TextUtils.isEmpty(pattern) && this.portsByPattern.containsKey(pattern)) {
					    ports = (List) this.portsByPattern.get(pattern);
					}
				}
			} catch (Throwable e) {
				Logger.info("PortConfigStrategy", "", e);
			} finally {
			    this.lock.readLock().unlock();
			}
			if (!cached && ports != null) {
				try {
				    this.lock.writeLock().lock();
					this.portCache.put(host, ports);
				} finally {
				    this.lock.writeLock().unlock();
				}
			}
		}
		return ports;
	}

	public final boolean hasPortConfig(String host) {
	    return !TextUtils.isEmpty(host) && this.getPorts(host) != null;
	}

	/**
	 * Returns the port after defaultPort in the list, wrapping at the end. With ports [80, 8080,
	 * 443], defaultPort 443 gives index (2+1)%3=0, which is 80. An unlisted defaultPort 21 counts
	 * as index 0 and gives 8080. The result is 80 for a non-positive defaultPort or an empty host,
	 * and -1 when the host has no ports or the lookup throws.
	 */
	public final int getNextPort(String host, int defaultPort) {
		final int result = 80;
		int port = -1;
		if (defaultPort <= 0 || TextUtils.isEmpty(host)) {
		    port = result;
		} else {
			final List ports = this.getPorts(host);
			if (ports != null && ports.size() > 0) {
				try {
				    this.lock.readLock().lock();
					// defaultPort is boxed to Integer here, so it matches list elements that hold
					// an equal Integer.
					int index = ports.indexOf(defaultPort);
					if (index < 0) {
					    index = 0;
					}
					port = (Integer) ports.get((index + 1) % ports.size());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
				    this.lock.readLock().unlock();
				}
			}
		}
		return port;
	}
}
