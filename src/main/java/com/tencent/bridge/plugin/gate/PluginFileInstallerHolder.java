package com.tencent.bridge.plugin.gate;

/**
 * Holder class: the JVM creates the instance once, on first access, without explicit locking.
 */
class PluginInstallerHolder {

	public static final PluginInstaller2 instance = new PluginInstaller2();
}
