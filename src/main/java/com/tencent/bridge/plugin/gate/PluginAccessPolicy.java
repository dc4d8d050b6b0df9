/*
 * Decides whether stored plugin info for an id may be used.
 */
package com.tencent.bridge.plugin.gate;

public interface PluginAccessPolicy {
	/** 根据访问策略判断是否允许使用插件信息 */
	public boolean isAllowed(String pluginId,int accessFlag);
}
