/*
 * Holds the single PluginInfoManager returned by PluginInfoManager.getInstance.
 */
package com.tencent.bridge.plugin.gate;

class PluginInfoManagerHolder
{
  public static final PluginInfoManager instance = new PluginInfoManager();
}
