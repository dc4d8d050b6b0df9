/*
 * getInstance returns this field, so every caller shares one installer.
 */
package com.tencent.bridge.plugin.gate;

/**
 * Holder class: the JVM creates the instance once, on first access, without explicit locking.
 */
class PluginFileInstallerHolder {

	public static final PluginFileInstaller instance = new PluginFileInstaller();
}
