/*
 * Two flags, stable and fast, describe one network observation. A new instance sets both true only
 * when NetworkManager reports a fast network type, and false otherwise. Equality and hashing both
 * use the two flags, so equal states hash alike.
 */
package com.qq.component.network.module.quality;

import com.qq.component.network.NetworkManager;

class NetworkState {
	public boolean fast = false;

	public boolean stable = false;

	public NetworkState() {
		if (NetworkManager.isFastNetworkType()) {
			this.stable = true;
			this.fast = true;
			return;
		}
		this.stable = false;
		this.fast = false;
	}

	public boolean equals(Object other) {
		if (this == other)
			return true;
		if ((other != null) && ((other instanceof NetworkState))) {
			NetworkState otherState = (NetworkState) other;
			if ((this.stable != otherState.stable) || (this.fast != otherState.fast))
				return false;
			return true;
		}
		return false;
	}

	public int hashCode() {
		int i;
		if (this.stable)
			i = 1;
		else
			i = 0;
		i += 527;
		return i * 31 + (this.fast ? 1 : 0);
	}
}
