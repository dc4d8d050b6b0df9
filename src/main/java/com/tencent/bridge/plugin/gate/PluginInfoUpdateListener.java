/*
 * Receives each list result: a success flag and an id-to-info map, possibly null.
 */
package com.tencent.bridge.plugin.gate;

import java.util.Map;

public interface PluginInfoUpdateListener {
	public void onPluginInfoUpdated(boolean isOk,Map pluginMap);

}
