/*
 * Installs, looks up and uninstalls plugins through the PluginInfoManager singleton and the files
 * stored for each plugin. installPlugin checks the record and whether the plugin's process is
 * running, then finds the install-stage file and passes it to extractPluginLibs. That method
 * verifies the file, extracts native libraries into the plugin's lib folder and saves the record
 * with state 4. getInstalledPlugin and isPluginInstalled both treat state 4 as installed, and
 * isPluginInstalled also verifies the files again.
 */
package com.tencent.bridge.plugin.gate;

import android.content.Context;

import com.tencent.bridge.BridgeLog;
import com.tencent.bridge.BridgeRuntime;
import com.tencent.bridge.plugin.data.PluginDaoProvider;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.bridge.plugin.security.PluginFileVerifier;
import com.tencent.mobileqq.pluginsdk.PluginUtils;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

import java.io.File;

/**
 * 插件文件安装
 */
class PluginFileInstaller
{
	/**
	 * Set once in the constructor and used only to locate the lib and install paths.
	 */
	private Context context;
	  
  /**
   * Every caller shares the one instance held by PluginFileInstallerHolder.
   */
  public static PluginFileInstaller getInstance() {
	  return PluginFileInstallerHolder.instance;
  }
  
  /**
   * Uses the application context, so the singleton holds no Activity.
   */
  PluginFileInstaller()
  {
	  this.context = BaseApplication.getContext();
  }
  
  /**
   * Reports 3 when verification or extraction fails. On success it saves state 4, then reports 1
   * or 5 depending on isInstalled.
   */
  private void extractPluginLibs(PluginInfo objInfo,File sourcePath,InstallResultListener listener){
	  String err = null;
	  // Libraries are extracted only from a file that passed verification.
	  if(!PluginFileVerifier.isValidPluginFile(objInfo, sourcePath)){
		  err = "invalid apkfile";
	  }else{
		  try{
			  File desc = PluginUtils.getPluginLibPath(context,objInfo.mID);
			  String descPath = desc.getCanonicalPath();
			  // extractLibs returns an error string or null; null is the success case that leads
			  // to state 4.
			  err = PluginUtils.extractLibs(sourcePath.getCanonicalPath(), 
					  descPath);
		  }catch (Exception ex){
			  ex.printStackTrace();
			  // Any exception becomes an error string, so the listener still gets result 3.
			  err = "extract libs excetpion";
		  }
	  }
	  // State 4 is saved on success with or without a listener.
	  if(err!=null){
		  if(QLog.isColorLevel())QLog.i("PluginInstaller",2,"err:"+err);
		  if(listener!=null)listener.onInstallResult(3, objInfo.mID);
	  }else{
		// 4: 已安装
		objInfo.mState = 4;
		// isInstalled is asked only after the state-4 record is saved, so a result of 5 still
		// leaves that record in place.
		PluginInfoManager.getInstance().updatePluginInfo(objInfo);
		
		boolean ismoveok = PluginInfoManager.getInstance().isInstalled(objInfo.mID);
		 BridgeLog.logWarning("PluginInstaller","ismoveok:"+ismoveok);
		if(listener!=null)listener.onInstallResult(
				ismoveok? 1 : 5,
				objInfo.mID);
	  }
  }
  
  
  /**
   * 通过插件id来获取安装的插件信息
   * 
   * @param id
   * @return PluginInfo
   */
  public PluginInfo getInstalledPlugin(String id)
  {
	  
    // A record in any state other than 4 counts as not installed.
    PluginInfo info = PluginInfoManager.getInstance().getPluginInfo(id);
    
    if (info != null)
    {
    	if (info.mState == 4)
    		return info;
    }

    return null;
  }
  
  /**卸载插件，如果插件进程还存在则不能移除apk文件*/
  public void uninstallPlugin(String id)
  {
    // An unknown id (null info) skips the process check and goes straight to removal.
    PluginInfo info = PluginInfoManager.getInstance().getPluginInfo(id);
    
    // 如果插件还在运行，显示警告；否则卸载插件
    if ((info != null) && (BridgeRuntime.getInstance().isProcessRunning(info)))
    {
      if (QLog.isColorLevel())
        QLog.d("plugin_tag", 2, "plugin still running");
    }
    else
    {
      // The record is removed first, then clearPluginInstall runs for the same id.
      PluginInfoManager.getInstance().removePluginInfo(id);
      PluginInfoManager.getInstance().clearPluginInstall(id);
    }
  }


  
  /**
   * 安装插件
   * @param id
   * @param listener
   */
  public void installPlugin(String id,InstallResultListener listener)
  {
    try
    {
      PluginInfo info = PluginInfoManager.getInstance().getPluginInfo(id);
      // With no install record the id is cleaned up and the listener gets result 4, as for a
      // missing file.
      if (info == null)
      {
        // Because info is null, uninstallPlugin always takes its removal branch here and never its
        // warning branch.
        uninstallPlugin(id);
        if (listener != null)
          listener.onInstallResult(4, id);
        return;
      }else{
        
        // Result codes here: 2 process running, 4 file missing, 6 exception. extractPluginLibs
        // adds 1, 3 and 5.
        if (BridgeRuntime.getInstance().isProcessRunning(info))
        {
          if (QLog.isColorLevel())
            QLog.d("plugin_tag", 2, "plugin still running");
          if (listener != null)
            listener.onInstallResult(2, id);
        }else{
        
			// The source is the file stored under the "plugin_install_ext" key for this id. A
			// missing file gives 4 and leaves the record untouched.
			File sourcePath = PluginDaoProvider.getPluginDao()
					.getPluginFile("plugin_install_ext", id);
			if (sourcePath.exists())
				extractPluginLibs(info, sourcePath, listener);
			else {
				if (QLog.isColorLevel())
					QLog.i("PluginInstaller", 2, "apk file doesn't exits");
				if (listener != null)
					listener.onInstallResult(4, id);
			}
        }
      }
    }
    catch (Exception ex)
    {
    	// Catches whatever escapes the lookups, the process check, verification, record updates
    	// and the listener itself. A listener that throws while handling a result is called a
    	// second time, with 6.
    	if (QLog.isColorLevel())
    		QLog.i("PluginInstaller", 2, "install exception",ex);      
    	if (listener != null)
    		listener.onInstallResult(6, id);
    }
  }
  
  /**
   * Stricter than getInstalledPlugin: state 4 alone is not enough, because the install-stage file
   * and the installed path must also pass isValidPluginPair together.
   */
  public boolean isPluginInstalled(String id)
  {
    boolean installed = false;
    
    PluginInfo info = PluginInfoManager.getInstance().getPluginInfo(id);
    // Requires state 4 and a source/destination pair that passes verification.
    if (info != null && 4 == info.mState)
    {
      File source = PluginDaoProvider.getPluginDao().getPluginFile("plugin_install_ext", id);
      File dest = PluginUtils.getInstalledPluginPath(context, id);
      if(PluginFileVerifier.isValidPluginPair(info, source, dest))
      {
	  	  installed = true;
      }
    }
    
    return installed;
  }

}
