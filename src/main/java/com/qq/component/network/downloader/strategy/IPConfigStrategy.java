/*
 * Picks an IP address for a host from configured groups, moves a group past an IP that failed, and
 * checks whether an IP belongs to a host's configured list. A host is mapped to an inner map
 * through the first hostEntries key whose regex in hostPatterns matches it, and that result is
 * memoised per host in hostCache. The inner map is keyed by an integer (the current network type,
 * or a port the caller gives) and yields an IpGroup whose current index selects the IP. Group
 * reads run under the read lock, and the index advance in reportFailure runs under the write lock.
 * validatedIps remembers the last accepted IP per host and network type.
 */
package com.qq.component.network.downloader.strategy;

import android.text.TextUtils;

import com.qq.component.network.NetworkManager;
import com.qq.component.network.downloader.common.DownloadUtils;
import com.qq.component.network.downloader.common.IPInfo;
import com.qq.component.network.module.log.Logger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.regex.Pattern;

public class IPConfigStrategy {
	private Map hostEntries;
	private Map hostCache;
	private Map hostPatterns;
	private Map validatedIps;
	private ReadWriteLock lock;
	private int defaultPort;

	/**
	 * Uses the group under key port, or under fallbackPort when that group is absent and
	 * fallbackPort is not -1. It returns the host of the entry at the group's current index modulo
	 * the list size. For example, index 5 with 3 IPs picks entry 2. It returns null for an empty
	 * host, no entries, an empty group or any thrown error.
	 */
	private String resolveIp(String host, int port, int fallbackPort) {
		String ip = null;
		if (!TextUtils.isEmpty(host)) {
			// Called before this method takes the read lock, because findHostEntries may take the
			// write lock itself.
			final Map entries = this.findHostEntries(host);
			this.lock.readLock().lock();
			try {
				if (entries != null) {
					IpGroup group = (IpGroup) entries.get(port);
					if ((group == null) && (fallbackPort != -1)) {
						group = (IpGroup) entries.get(fallbackPort);
					}
					if ((group != null) && (group.ipList != null) && (group.ipList.size() > 0)) {
	                    int currentIndex = group.getCurrentIndex() % group.ipList.size();
	                    IPInfo info = (IPInfo) group.ipList.get(currentIndex);
	                    if (info != null) {
	                    	ip = info.host;
	                    }
					}
				}
            } catch (Throwable e) {
            	Logger.info("IPConfigStrategy", "", e);
			} finally {
			    this.lock.readLock().unlock();
			}
		}
		return ip;
	}

	/**
	 * Returns the first hostEntries key, in the map's iteration order, whose compiled pattern in
	 * hostPatterns matches host, or null.
	 */
	private String matchHostPattern(String host) {
		String key = null;
		if (!TextUtils.isEmpty(host)) {
		    for(Map.Entry entry : (Set<Map.Entry>) this.hostEntries.entrySet()) {
		        key = (String) entry.getKey();
		        final Pattern pattern = (Pattern) this.hostPatterns.get(key);
		        if (DownloadUtils.matchesPattern(pattern, host)) {
		            return key;
		        }
		    }
		    // Reset so the last key tried is not returned when no pattern matched.
		    key = null;
		}
		return key;
	}

	/**
	 * On a cache hit returns the stored inner map; otherwise resolves it through the pattern match
	 * and stores it under host.
	 */
	private Map findHostEntries(String host) {
		Map entries = null;
		if (!TextUtils.isEmpty(host)) {
			boolean cached = true;
			this.lock.readLock().lock();
			try {
				if (this.hostCache.containsKey(host)) {
					entries = (Map) this.hostCache.get(host);
				} else {
					cached = false;
					String key = this.matchHostPattern(host);
					if (!TextUtils.isEmpty(key) && this.hostEntries.containsKey(key)) {
						entries = (Map) this.hostEntries.get(key);
					}
				}
			} catch (Throwable e) {
				Logger.info("IPConfigStrategy", "", e);
			} finally {
				this.lock.readLock().unlock();
			}
			// The insert runs after the read lock is released. A null result is not cached, so an
			// unmatched host is matched again on every call.
			if (!cached && (entries != null)) {
				try {
					this.lock.writeLock().lock();
					this.hostCache.put(host, entries);
				} finally {
					this.lock.writeLock().unlock();
				}
			}
		}
        return entries;
	}

	/**
	 * Keys the lookup by the current network type, falling back to the defaultPort key.
	 */
	public String getIp(String host) {
		final int networkType = NetworkManager.getNetworkType();
		return this.resolveIp(host, networkType, this.defaultPort);
	}

	/**
	 * Passing -1 turns off the fallback key in resolveIp.
	 */
	public String getIpByPort(String host, int port) {
		return this.resolveIp(host, port, -1);
	}

	/**
	 * When ip failed and the caller has not already switched IPs, advances the current network
	 * type's group past ip, so the next lookup returns the following entry.
	 */
	public void reportFailure(String host, String ip, boolean ipChanged) {
		if (!TextUtils.isEmpty(host) && !ipChanged && !TextUtils.isEmpty(ip)) {
			final int networkType = NetworkManager.getNetworkType();
			final Map entries = this.findHostEntries(host);
			this.lock.writeLock().lock();
			try {
		        if (entries != null) {
		            final IpGroup group = (IpGroup) entries.get(networkType);
                    if (group != null && group.ipList != null) {
                        // With no index chosen yet, first points at the entry whose host ends ip;
                        // if none matches, getCurrentIndex below picks a random one.
                        if (group.getIndex() < 0) {
                            group.selectIndexBySuffix(ip);
                        }
                        int currentIndex = group.getCurrentIndex() % group.ipList.size();
                        IPInfo info = (IPInfo) group.ipList.get(currentIndex);
                        // Advances only while ip is still current, so repeated reports move the
                        // index once. With 3 IPs and index 1, reporting list[1] sets index 2; a
                        // second report of the same ip no longer equals list[2] and changes
                        // nothing.
                        if (ip.equals(info.host)) {
                            group.setIndex(group.getCurrentIndex() + 1);
                        }
                    }
		        }
		    } catch (Throwable e) {
		        Logger.info("IPConfigStrategy", "", e);
			} finally {
		        this.lock.writeLock().unlock();
	        }
		}
	}

	/**
	 * True when ip is one of the hosts in the group for the current network type, or in the
	 * defaultPort group. A match is remembered under the key host_networkType, for example
	 * a.com_1, so the same pair skips the scan next time.
	 */
	public boolean isValidIp(String host, String ip) {
		boolean valid = false;
		if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
			final int networkType = NetworkManager.getNetworkType();
			final String key = host + "_" + networkType;
			if (!ip.equals(this.validatedIps.get(key))) {
				final Map entries = this.findHostEntries(host);
				this.lock.readLock().lock();
				try {
					if (entries != null) {
						IpGroup group = (IpGroup) entries.get(networkType);
						if ((group == null) && (this.defaultPort != -1)) {
							group = (IpGroup) entries.get(this.defaultPort);
						}
						if ((group != null) && (group.ipList != null)) {
							for (Object item : group.ipList) {
								if (ip.equals(((IPInfo) item).host)) {
									valid = true;
									break;
								}
	                        }
						}
					}
                } catch (Throwable e) {
                	Logger.info("IPConfigStrategy", "", e);
				} finally {
				    this.lock.readLock().unlock();
				}
				// Only matches are stored; a different matching ip for the same key replaces the
				// remembered one.
				if (valid) {
				    this.validatedIps.put(key, ip);
				}
			} else {
			    valid = true;
			}
		}
		return valid;
	}
}
