/*
 * Tracking entry stored by id in PluginGate.processingPlugins; info is null while the plugin
 * awaits the list, and its mState is changed in place.
 */
package com.tencent.bridge.plugin.gate;

import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.mobileqq.pluginsdk.OnPluginInstallListener;

class ProcessingPlugin {

	String pluginId;
    PluginInfo info;
    OnPluginInstallListener listener;
    public ProcessingPlugin(String pluginId,PluginInfo info,
    		OnPluginInstallListener listener){
    	this.pluginId = pluginId;
    	this.info = info;
    	this.listener = listener;
    }
}
