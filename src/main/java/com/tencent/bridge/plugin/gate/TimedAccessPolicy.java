/*
 * Allows every id and flag; the stored timeout is never read.
 */
package com.tencent.bridge.plugin.gate;

public class TimedAccessPolicy implements PluginAccessPolicy {
	private final int timeoutSeconds;
	public TimedAccessPolicy(int timeoutSeconds){
		this.timeoutSeconds  = timeoutSeconds;
	}
	@Override
	public boolean isAllowed(String pluginId, int accessFlag) {
		return true;
	}

}
