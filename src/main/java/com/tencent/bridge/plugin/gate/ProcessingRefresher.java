/*
 * Re-drives plugins tracked by PluginGate after a list update, through hooks that override
 * UpdateListener.
 */
package com.tencent.bridge.plugin.gate;

import android.content.Context;

import com.tencent.bridge.BridgeLog;

import java.util.concurrent.ConcurrentHashMap;

/**插件信息更新后，重新处理正在加载的插件 */
class ProcessingRefresher extends UpdateListener {
	final PluginGate owner;
	
	  ProcessingRefresher(PluginGate owner, Context context)
	  {
	    super(context);
	    this.owner = owner;
	  }

	  @Override
	  ConcurrentHashMap getPluginMap()
	  {
	    // A copy, so later changes to the gate's map do not alter it; the entries are the same
	    // objects.
	    return new ConcurrentHashMap(this.owner.processingPlugins);
	  }

	  @Override
	  void removePlugin(String pluginId)
	  {
	    BridgeLog.logWarn("PluginGate", "refreshProcessingPlugin:" + pluginId);
	    ProcessingPlugin item = (ProcessingPlugin)this.owner.processingPlugins.get(pluginId);
	    if (item != null)
	    {
	      // An entry without info was waiting for the list, so the full install check runs now.
	      if (item.info == null)
	      {
	    	  owner.ensureInstalled(pluginId, item.listener);
	      }
	      else
	      {
	    	  // cancelInstall untracks the entry; startDownload re-tracks it with the same
	    	  // listener and the new listed info if the downloader accepts.
	    	  owner.cancelInstall(pluginId);
	        if (item != null)
	          owner.startDownload(pluginId, item.listener, true);
	      }
	    }
	  }

	  @Override
	  void replacePlugin(String pluginId)
	  {
	    BridgeLog.logWarn("PluginGate", "resumeProcessing:" + pluginId);
	    ProcessingPlugin item = (ProcessingPlugin)owner.processingPlugins.get(pluginId);
	    // The state is checked again from scratch, keeping the tracked listener.
	    if (item != null)
	      owner.ensureInstalled(pluginId, item.listener);
	  }

	  @Override
	  void cancelPlugin(String pluginId)
	  {
	    // A plugin gone from the list is cancelled and untracked, as after an install error.
	    owner.cancelInstall(pluginId);
	  }
}
