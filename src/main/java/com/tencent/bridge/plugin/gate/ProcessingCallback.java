/*
 * Feeds download events for tracked plugins back into PluginGate: a finished download starts its
 * install, and a released one reports an error.
 */
package com.tencent.bridge.plugin.gate;

import com.tencent.mobileqq.pluginsdk.OnPluginInstallListener;

/**
 * 插件下载监听
 *
 */
class ProcessingCallback extends PluginInstallHandler {
	
	  final PluginGate owner;

	  ProcessingCallback(PluginGate owner)
	  {
	    this.owner = owner;
	  }

	  @Override
	  OnPluginInstallListener findListener(String pluginId)
	  {
	    return this.owner.getInstallListener(pluginId);
	  }

	  @Override
	  void onDownloadComplete(String pluginId)
	  {
	    ProcessingPlugin item = this.owner.getProcessingPlugin(pluginId);
	    if (item != null)
	    {
	      // addProcessing is false because the entry is already tracked with this info and
	      // listener.
	      if (item.info != null)
	        this.owner.startInstall(item.info, item.listener, false);
	    }
	  }

	  @Override
	  void releaseDownload(String pluginId)
	  {
	    // Only an entry still downloading reports; the gate's handler then calls onInstallError
	    // with code 5 and untracks it.
	    ProcessingPlugin item = this.owner.getProcessingPlugin(pluginId);
	    // 1: 下载中
	    if ((item != null) && (item.info != null) && (item.info.mState == 1))
	      this.owner.handler.obtainMessage(2, 6, 5, pluginId).sendToTarget();
	  }
	  
	
}
