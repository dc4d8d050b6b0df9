package com.tencent.bridge.plugin.gate;

/**
 * Callers in this package pass accessFlag 3.
 */
public abstract interface PluginAccessPolicy {
	/** 根据访问策略判断是否允许使用插件信息 */
	public abstract  boolean isAllowed(String pluginId,int accessFlag);
}
