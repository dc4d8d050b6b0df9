package com.tencent.bridge.plugin.gate;

import com.tencent.bridge.plugin.data.PluginDaoProvider;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.qphone.base.util.QLog;

/**
 * 插件信息管理器
 * */
class PluginInfoManager{
	
	
	/**
	 * Single instance held by PluginInfoManagerHolder.
	 */
	public static PluginInfoManager getInstance() {
		return PluginInfoManagerHolder.instance;
	}
	/**
	 *提供外部访问获取插件的信息
	 * 
	 * @param pluginId
	 * @return PluginInfo
	 */
	public PluginInfo getPluginInfo(String pluginId)
	{
		// Reads the "plugin_install_ext" table. Returns the record whatever its state.
		return PluginDaoProvider.getPluginDao().getPluginInfo("plugin_install_ext", pluginId);
	}
	
	/**
	 * 内部更新插件信息
	 * @param info
	 */
	public void updatePluginInfo(PluginInfo info)
	{
		// Null info is logged at color level and not saved.
		if (info == null)
	    {
	      if (QLog.isColorLevel())
	        QLog.i("PluginInfoManager", 2, "updatePluginInfo null return");
	    }else{
	    	PluginDaoProvider.getPluginDao().savePluginInfo(info, "plugin_install_ext");
	    }
	}
	
	/**
	 * 卸载插件后要把插件信息在系统中的清除掉
	 */
	public void removePluginInfo(String id)
	{
		PluginDaoProvider.getPluginDao().deletePluginCfg("plugin_install_ext", id);
	}
	
	/**
	 * 判断是否安装了此插件
	 * Copies the plugin file and its .cfg from plugin_install_ext to the launch location; true
	 * when both were there and copied.
	 * 
	 * @param id
	 * @return isInstalled
	 */
	public boolean isInstalled(String id){
		return PluginDaoProvider.getPluginDao().moveToInstallPath(id);
	}
	
	/**
	 * 清除插件安装文件
	 * 
	 * @param id
	 */
	public void clearPluginInstall(String id)
	{
		PluginDaoProvider.getPluginDao().deleteInstalledPlugin(id);
	}
}
