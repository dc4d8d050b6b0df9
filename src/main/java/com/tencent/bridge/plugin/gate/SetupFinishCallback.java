/*
 * Links install results to PluginGate: listeners come from its tracked entries, and completed
 * installs are untracked.
 */
package com.tencent.bridge.plugin.gate;

import com.tencent.mobileqq.pluginsdk.OnPluginInstallListener;

/**安装回调*/
class SetupFinishCallback extends SetupListener {
	final PluginGate owner;
	  SetupFinishCallback(PluginGate owner)
	  {
	    this.owner = owner;
	  }

	  @Override
	  OnPluginInstallListener getInstallListener(String pluginId)
	  {
	    return this.owner.getInstallListener(pluginId);
	  }

	  @Override
	  void onInstallCompleted(String pluginId)
	  {
	    // Only an entry still in state 3 is removed, so a plugin set to downloading since then
	    // stays tracked.
	    ProcessingPlugin item = this.owner.getProcessingPlugin(pluginId);
	    // 3: 安装中
	    if ((item != null) && (item.info != null) && (item.info.mState == 3))
	      this.owner.removeProcessingPlugin(pluginId);
	  }
	  
	
}
