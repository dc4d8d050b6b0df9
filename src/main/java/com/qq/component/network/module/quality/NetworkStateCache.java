/*
 * Keeps the last three recorded observations for each network key that NetworkManager reports,
 * plus one state derived from them. recordNetworkState pushes an observation onto that key's list
 * and recomputes the derived state by majority vote. isStableNetwork and isFastNetwork read the
 * derived state for the current key; when none exists yet, they first store a default one built
 * from the network type. Each map is guarded by its own lock. Recording holds the list-map lock
 * while updateState takes the state-map lock inside it.
 */
package com.qq.component.network.module.quality;

import android.content.Context;

import com.qq.component.network.NetworkManager;
import com.qq.component.network.util.NetUtils;
import com.qq.component.network.module.quality.collection.BoundedList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NetworkStateCache {
	private final Map listsByKey = new HashMap();

	private final Map statesByKey = new HashMap();

	NetworkStateCache() {
	}

	public static NetworkStateCache getInstance() {
		return CacheHolder.instance;
	}

	// Sets the cached state of a network by majority vote over its recent records.
	private void updateState(List records, String key) {
		if (records != null) {
			NetworkState state;
			synchronized (this.statesByKey) {
				state = (NetworkState) this.statesByKey.get(key);
				if (state == null) {
					state = new NetworkState();
					this.statesByKey.put(key, state);
				}
			}
			Iterator iterator = records.iterator();
			int stableCount = 0;
			int fastCount = 0;
			int count = 0;
			while (iterator.hasNext()) {
				NetworkState record = (NetworkState) iterator.next();
				if (record == null)
					continue;
				count++;
				if (record.stable)
					stableCount++;
				if (record.fast)
					fastCount++;
			}
			if (count > 0) {
				// This is a strict majority. With three records, two must be true; with two
				// records, both must be. For example, 2 stable of 3 gives 0.67 > 0.5, which is
				// true, while 1 of 2 gives 0.5, which is false.
				state.stable = (1.0F * stableCount / count > 0.5F);
				state.fast = (1.0F * fastCount / count > 0.5F);
			}
		}
	}

	public void recordNetworkState(Context context, boolean stable, boolean fast) {
		// Observations made while no network is available are dropped and change nothing.
		if (!NetUtils.isNetworkAvailable(context))
			return;
		NetworkState record = new NetworkState();
		record.stable = stable;
		record.fast = fast;
		synchronized (this.listsByKey) {
			String key = NetworkManager.getNetworkKey();
			BoundedList records = (BoundedList) this.listsByKey.get(key);
			if (records == null) {
				// Capacity is three and eviction is from the tail, so with add(0, ...) the newest
				// three records stay.
				records = new BoundedList(3, false);
				this.listsByKey.put(key, records);
			}
			records.add(0, record);
			updateState(records, key);
		}
	}

	public boolean isStableNetwork() {
		String key = NetworkManager.getNetworkKey();
		NetworkState state;
		synchronized (this.statesByKey) {
			state = (NetworkState) this.statesByKey.get(key);
			if (state == null) {
				state = new NetworkState();
				this.statesByKey.put(key, state);
			}
		}
		return state.stable;
	}

	public boolean isFastNetwork() {
		String key = NetworkManager.getNetworkKey();
		NetworkState state;
		synchronized (this.statesByKey) {
			state = (NetworkState) this.statesByKey.get(key);
			if (state == null) {
				state = new NetworkState();
				this.statesByKey.put(key, state);
			}
		}
		return state.fast;
	}
}
