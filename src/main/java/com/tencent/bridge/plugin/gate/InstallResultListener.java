package com.tencent.bridge.plugin.gate;

/**
 * The code is 1 to 6 as produced by PluginFileInstaller. SetupListener maps them to listener calls.
 */
public interface InstallResultListener
{
  public void onInstallResult(int resultCode, String pluginId);
}
