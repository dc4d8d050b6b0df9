/*
 * Schedules plugin installs. It refreshes the plugin list through PluginUpdater, downloads through
 * PluginDownloader, moves files from download storage to install storage, and installs through the
 * shared PluginFileInstaller. Each plugin in progress is tracked in processingPlugins with its
 * PluginInfo and the caller's listener. ProcessingCallback, SetupFinishCallback and
 * ProcessingRefresher read and change that map as downloads end, installs report and the list
 * refreshes. Results reach the caller's listener through handler messages with what 2, or through
 * SetupListener. Whenever the map empties, a delayed message asks the host to quit this task, and
 * isQuit reports whether the map is empty.
 */
package com.tencent.bridge.plugin.gate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.bridge.BridgeLog;
import com.tencent.bridge.BridgeRuntime;
import com.tencent.bridge.QuittingTask;
import com.tencent.bridge.plugin.data.PluginDaoProvider;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.bridge.util.NetworkUtil;
import com.tencent.bridge.util.WeakHandler;
import com.tencent.mobileqq.pluginsdk.OnPluginInstallListener;
import com.tencent.mobileqq.pluginsdk.PluginBaseInfo;

import java.util.concurrent.ConcurrentHashMap;

/** 插件门卫 
 * @brief 插件更新，安装，启动的调度入口。
 * */
public class PluginGate extends PluginInstaller 
		implements Handler.Callback,QuittingTask{
	
	/**
	 * Shared instance from PluginFileInstaller.getInstance(), so every gate drives the same
	 * installer.
	 */
	private PluginFileInstaller installer = null;
	
	/**
	 * Runs handleMessage; ProcessingCallback also posts install errors to it, which is why it has
	 * package access.
	 */
	Handler handler = null;
	
	/**
	 * Fetches plugin files; download events go to downloadListener.
	 */
	private PluginDownloader downloader = null;
	
	/**
	 * Holds the fetched plugin list; its refreshes are reported to updateListener.
	 */
	private PluginUpdater updater = null;
	
	/**
	 * 1*24*3600 is 86400 seconds, one day, but TimedAccessPolicy.isAllowed returns true for every
	 * call, so every policy check here passes.
	 */
	private final PluginAccessPolicy accessPolicy = new TimedAccessPolicy(1*24*3600);
	
	private BridgeRuntime host = null;
	
	/**
	 * A finished download starts its install; a released download reports error 5.
	 */
	private DownloadCallback downloadListener = new ProcessingCallback(this);
	/**
	 * Handed to installer.installPlugin; the installer's result codes reach the caller's listener
	 * through SetupListener.
	 */
	private InstallResultListener installListener = new SetupFinishCallback(this);
	
	/**
	 * Re-runs or restarts tracked plugins whenever the updater reports a new list.
	 */
	private PluginInfoUpdateListener updateListener;
	
	/**正在处理的插件列表*/
	final ConcurrentHashMap processingPlugins;
	

	/**
	 * updateListener must exist before the updater is built, because the updater keeps it; no
	 * request or download starts here.
	 */
	public PluginGate(BridgeRuntime host) {
		
		this.host = host;
		installer = PluginFileInstaller.getInstance();
		handler = new WeakHandler(this);
		
		downloader = new PluginDownloader(this.host);
		
		updateListener = new ProcessingRefresher(this, host.getApplication());
		
		updater = new PluginUpdater(this.host.getApplication(),updateListener);
		
		
		processingPlugins = new ConcurrentHashMap();
	}
	
	
	/**
	 * ConcurrentHashMap rejects null keys, hence the null check; a null or untracked id yields
	 * null.
	 */
	ProcessingPlugin getProcessingPlugin(String pluginId)
	{
		ProcessingPlugin obj = pluginId!=null ?(ProcessingPlugin)processingPlugins.get(pluginId) : null;
		return obj;
	}
	
	
	/**获取正在处理插件的安装监听*/
	final OnPluginInstallListener getInstallListener(String pluginId)
	{
		// Null when the id is untracked or was tracked with a null listener, and handleMessage
		// then drops the result.
		ProcessingPlugin obj = getProcessingPlugin(pluginId);
		return obj != null ? obj.listener : null;
	}
	
	
	/**
	 * 安装已下载的插件；插件进程仍在运行时直接通知安装完毕
	 * @param info
	 * @param listener
	 * @param addProcessing 是否加入正在处理的插件列表
	 */
	void startInstall(PluginInfo info,OnPluginInstallListener listener,boolean addProcessing)
	{
		// A null info does nothing and sends no message.
		BridgeLog.logWarn("PluginGate","startInstall:"+info);
		if(info!=null){
			String pluginId = info.mID;
			// Files are only moved while the plugin process is stopped. If it is running, the
			// plugin is reported finished without touching files, and untracked once told.
			if(!host.isProcessRunning(info)){
				// Order: copy the plugin file to the install folder, delete the downloaded file, copy
				// its .cfg, then delete the downloaded .cfg. The file and its .cfg move from
				// plugin_download_ext to plugin_install_ext.
				PluginDaoProvider.getPluginDao().copyPluginInfo("plugin_download_ext", "plugin_install_ext", pluginId);
				PluginDaoProvider.getPluginDao().deletePluginFile("plugin_download_ext", pluginId);
				PluginDaoProvider.getPluginDao().copyPluginCfg("plugin_download_ext", "plugin_install_ext", pluginId);
				PluginDaoProvider.getPluginDao().deletePluginCfg("plugin_download_ext", pluginId);
				// 3: 安装中
				info.mState = 3;
				// False when ProcessingCallback calls this after a download, since the entry is
				// already tracked.
				if(addProcessing){
					addProcessingPlugin(info.mID,info,listener);
				}
				// SetupFinishCallback untracks the plugin on result codes 1 and 3.
				installer.installPlugin(pluginId, installListener);
			}else{
				BridgeLog.logWarning("PluginGate",
						"PluginProcessExist " + info.mID + ". remove it from ProcessingPlugin!");
				// Reported as finished, and untracked only if a listener is tracked for the id.
				sendInstallFinish(pluginId);
			}
		}
	}
	
	
	/**删除监控插件对象*/
	final void removeProcessingPlugin(String pluginId) {
		
		
		// pluginId must be non-null, because ConcurrentHashMap.remove throws NullPointerException
		// on a null key.
		processingPlugins.remove(pluginId);
		
		// Each time the map empties, what 3 is posted for 3000 ms later; handleMessage then calls
		// host.quitTask without checking the map.
		if(processingPlugins.isEmpty()){
			handler.sendEmptyMessageDelayed(3, 3*1000);
		}
	}


	/**
	 * 新增处理插件对象
	 * @param pluginId
	 * @param info
	 * @param listener
	 */
	private void addProcessingPlugin(String pluginId,PluginInfo info,OnPluginInstallListener listener)
	{
		
		BridgeLog.logWarn("PluginGate","addProcessingPlugin:"+pluginId);
		// A second add for the same id replaces the earlier entry and its listener.
		ProcessingPlugin obj = new ProcessingPlugin(pluginId,info,listener);
		processingPlugins.put(pluginId, obj);
		
		// Registered again on each add; the host can query isQuit and forceToQuit.
		host.registerQuittingTask(this);
		
	}


	
	
	/**
	 * 更新插件信息
	 * @return 网络可用并已发起更新请求时为true
	 */
	private boolean startUpdate(){	
		// Without a network nothing is sent and the result is false; requestContentList itself
		// skips sending while a request is pending.
		boolean ok = false;
		Context ctx = host.getApplication();
		if(NetworkUtil.isNetworkAvailable(ctx)){
			updater.requestContentList();
			ok = true;
			BridgeLog.logDebug("PluginGate", "startUpdatePluginInfo");
		}
		return ok;
	}
	

	/**
	 * Tracks the plugin only when the list request was started and the id is non-null; info may be
	 * null, marking an entry that waits for the list.
	 */
	private boolean installWithUpdate(String pluginId,PluginInfo info,OnPluginInstallListener listener){
		if (startUpdate() &&(pluginId!=null))
		{			
			addProcessingPlugin(pluginId,info,listener);
		}
		
		return false;
	}


	/**
	 * Looks the info up in the list and, when forceReset is set, clears any earlier download
	 * first. The plugin is tracked as downloading (state 1) only if the downloader accepts;
	 * otherwise the result is false.
	 */
	boolean startDownload(String pluginId,OnPluginInstallListener listener,boolean forceReset){
		boolean ok = true;
		BridgeLog.logWarn("PluginGate","startDownload:"+pluginId);
		
		
	    PluginInfo info = updater.getPluginInfo(pluginId,accessPolicy);

	    if (forceReset)
	      downloader.removePlugin(pluginId);
	    
	    if (downloader.requestDownload(info, downloadListener)){
	    	// 1: 下载中
	    	info.mState = 1;

	    	addProcessingPlugin(pluginId,info,listener);
	    }else{
	    	ok = false;
	    }
	    return ok;

	}
	
	
	/**
	 * 启动插件Activity，并更新插件信息
	 * @param context
	 * @param pparams
	 * @param info
	 * @param callback
	 */
	@Override
	public void startInstall(Activity context,PluginLaunchParams pparams,
			PluginInfo info,OnPluginInstallListener callback){
		
		// A null pparams or pluginId returns without launching or tracking.
		if(pparams==null||pparams.pluginId==null)
			return;
		
		BridgeLog.logWarn("PluginGate","startPluginActivity:"+pparams.pluginId);
		
		// The activity is launched before the list refresh, and tracking keeps the caller's info.
		PluginLauncher.launch(context,pparams);
		
		installWithUpdate(pparams.pluginId, info, callback);
	}
	

    /**发送安装完毕的消息*/
    private void sendInstallFinish(String pluginId) {
      
      // what 2 with arg1 5 means finished; arg2 is not read for this case.
      handler.obtainMessage(2, 5, 0, pluginId).sendToTarget();
    }

  
	  
	/**根据插件信息的状态分发安装流程*/
	private void dispatchInstall(final String pluginId,final OnPluginInstallListener listener){
		
		  
	    // A plugin present in the list goes straight to ensureInstalled.
	    if (updater.getPluginInfo(pluginId,accessPolicy) != null)
	    {
		    ensureInstalled(pluginId,listener);
	    }
	    else
	    {
	        if (updater.isLoaded())
	        {
	          BridgeLog.logError("PluginGate", "installPlugin " + pluginId + " error:plugin invalid!");
	          // arg2 1 is the error code for a loaded list with no entry for this id.
	          handler.obtainMessage(2, 6, 1, pluginId).sendToTarget();

	        }
	        else
	        {
	        	if(!installWithUpdate(pluginId,null,listener))
	        	{
	        		// Error code 8 goes to the listener when installWithUpdate yields false.
	        		handler.obtainMessage(2, 6, 8, pluginId).sendToTarget();
	        	}
	        }
	    }
	    
	  }
	 
	
	/**
	 * 获取本地插件状态，与预期比对，并下载或安装。NOTE：没有进行sync
	 * @param pluginId
	 * @param listener
	 */
	final void ensureInstalled(String pluginId,OnPluginInstallListener listener)
	{

	    // Not installed and not downloaded leads to a download. Downloaded and current leads to an
	    // install. Downloaded but stale leads to a forced redownload. Installed and current sends
	    // finish. Installed but stale is uninstalled, then downloaded afresh.
	    if (!installer.isPluginInstalled(pluginId))
	    {
	      
		    BridgeLog.logWarn("PluginGate","plugin "+ pluginId+" not installed,install first!");
		    if (!downloader.isPluginInstalled(pluginId))
		    {
		    	//下载
		        if (!startDownload(pluginId, listener,false)){
		        	BridgeLog.logError("PluginGate","startDownload fail, is Downloading!");
				}
		    }
		    else
		    {
		    	PluginInfo info = updater.getPluginInfo(pluginId,accessPolicy);
		        // The downloader decides whether the downloaded file matches the listed info.
		        if (downloader.isUpToDate(info)){
		        	//安装
		        	startInstall(info,listener,true);
		        }else{
		        	//下载
		        	startDownload(pluginId, listener,true);
		        }
		    }
	    }
	    else
	    {
	        PluginInfo info = installer.getInstalledPlugin(pluginId);
		    // Example: an installed MD5 of "abc" against a listed "ABC" matches ignoring case, so
		    // finish is sent; a missing list entry counts as stale.
		    if (updater.isUpToDate(info,accessPolicy)){
		    	 sendInstallFinish(pluginId);     
			}else{
				//先反安装
				installer.uninstallPlugin(pluginId);
				//下载插件，下载完后会自动安装
				startDownload(pluginId, listener,true);
			}
	    }      
	    
	}
	
	/**
	 * 处理消息：2为安装结果(arg1为5表示安装完毕，6表示出错且arg2为错误码)，3为退出任务
	 */
	@Override
	public boolean handleMessage(Message msg) {
		
		switch(msg.what){
		case 2:
		{
			String pluginId = (String)msg.obj;
			// An untracked id or a null listener drops the message and leaves the map unchanged.
			OnPluginInstallListener listener = getInstallListener(pluginId);
			if(listener!=null){
				try {
					switch(msg.arg1){
					case 5:
						listener.onInstallFinish(pluginId);
						removeProcessingPlugin(pluginId);
						break;
					case 6:
						listener.onInstallError(pluginId, msg.arg2);
						removeProcessingPlugin(pluginId);
						break;
					default:
						break;
					}
				} catch (RemoteException e) {
					BridgeLog.logError("PluginGate", "onInstall exception:"+BridgeLog.getStackTraceString(e));
					// A failing listener still untracks the plugin, so the map can empty.
					removeProcessingPlugin(pluginId);
				}
			}
			break;
		}
		case 3:
			// Posted by removeProcessingPlugin 3000 ms after the map emptied.
			host.quitTask(PluginGate.this);
			break;
		default:
			break;
		}
		return true;
	}


	 /**
	   * 安装插件
	   * @param id
	   * @param listener
	   */
	    @Override
	    public void installPlugin(String id, OnPluginInstallListener listener)
	    {    	
	    	BridgeLog.logWarn("PluginGate","installPlugin:"+id);
	    	// The list refresh and tracking with null info come first. Because accessPolicy allows
	    	// every call, prepareInstall is the branch taken.
	    	installWithUpdate(id, null, listener);
	    	if(accessPolicy.isAllowed(id, 3)){
	    		prepareInstall(id, listener);
	    	}else{
	    		dispatchInstall(id, listener);
	    	}
	    }


	@Override
	public boolean isPlugininstalled(String pluginId) {
		
		//判定插件版本，及安装版本是否一致
		boolean isInstalled = false;
		
		PluginInfo info1 = updater.getPluginInfo(pluginId,accessPolicy);
		PluginInfo info2 = installer.getInstalledPlugin(pluginId);
		
		// Installed means the listed info and the installer's record are equal by
		// PluginInfo.equals; no list entry gives false.
		if(info1!=null&&info1.equals(info2))
			isInstalled = true;
		
		BridgeLog.logWarn("PluginGate","Plugin "+pluginId+" installed:"+isInstalled);
		return isInstalled;
	}


	/** 是否允许退出进程	 */
	@Override
	public boolean isQuit(){
		// True once no plugin is tracked.
		return processingPlugins.isEmpty();
	}
	
	/**
	 * 是否强制退出进程
	 * @return
	 */
	@Override
	public boolean forceToQuit(){
		return false;
	}


	public IBinder asBinder() {
		return null;
	}


	public boolean isReady() {
		return true;
	}


	@Override
	public PluginBaseInfo queryPlugin(String pluginId) {
		// Before the list loads this reads stored info; after that it reads only the fetched list.
		return updater.getPluginInfo(pluginId,accessPolicy);
	}


	@Override
	public void cancelInstall(String pluginId) {
		// Clears the download, uninstalls and untracks, which may schedule the quit message;
		// pluginId must be non-null.
		downloader.removePlugin(pluginId);
		
		installer.uninstallPlugin(pluginId);
		
		removeProcessingPlugin(pluginId);
	}


	/**
	 * A finished download is installed from the downloader's stored info; otherwise a listed
	 * plugin is downloaded afresh. With neither, nothing starts and the listener hears nothing.
	 */
	public void prepareInstall(
			String pluginId, OnPluginInstallListener listener) {
		//已下载
		if(downloader.isPluginInstalled(pluginId))
			startInstall(downloader.queryPluginInfo(pluginId),listener,true);
		else{
			//未下载，有在线插件信息时重新下载
			if(updater.getPluginInfo(pluginId,accessPolicy)!=null){
				startDownload(pluginId,listener,true);
			}
		}
	}
}
