/*
 * Coordinates plugin install requests. Each plugin in flight is kept in a concurrent map of
 * ProcessingPlugin entries, each holding an id, an info and a listener. PluginUpdater,
 * PluginDownloader and PluginInstaller drive the plugin through info refresh, download, moving the
 * files and installing. Finish and error notices are posted to a handler, and handleMessage calls
 * the caller's listener and drops the entry. Entry state is 1 after a download starts and 3 once
 * install begins, and the downloader and setup callbacks check it. Adding an entry registers the
 * gate as a quitting task, and an empty map schedules a finish message and makes isQuit true.
 */
package com.tencent.bridge.plugin.ctrl;

import android.app.Activity;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.bridge.BridgeInterface;
import com.tencent.bridge.MyLog;
import com.tencent.bridge.plugin.data.PluginDaoFactory;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.bridge.util.NetworkUtil;
import com.tencent.bridge.util.WeakReferenceHandler;
import com.tencent.mobileqq.pluginsdk.OnPluginInstallListener;
import com.tencent.mobileqq.pluginsdk.PluginBaseInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 插件控制器
 *
 */
public class PluginGate extends IPluginGate implements Handler.Callback, PluginConstants, BridgeInterface.QuittingTask {

    private static final String TAG = "PluginGate";

    private BridgeInterface mAppRuntime = null;

    private Handler mHandler = null;
    
    private PluginInstaller mPluginInstaller = null;

    private PluginDownloader mPluginDownloader = null;

    private PluginUpdater.OnPluginInfoUpdateListener mUpdateListener = null;

    private PluginUpdater mPluginUpdater = null;

    /**
     * One cache strategy is shared by every getPluginInfo call here and by the local-validity
     * check in installPlugin, so all of them judge freshness the same way.
     */
    private final PluginUpdater.CacheStrategy mCacheStrategy = new TimeCacheStrategy(
            86400);

    /**
     * ARG_* values travel in arg1 of MSG_INSTALL_NOTIFY. For errors, arg2 carries the error code
     * handed to the listener.
     */
    private static final int ARG_NONE = 0;

    private static final int ARG_INSTALL_FINISH = 5;

    private static final int ARG_INSTALL_ERROR = 6;
    
    private static final int MSG_INSTALL_NOTIFY = 2;
    
    private static final int MSG_FINISH_SELF = 3;
    
    /**
     * Delay in milliseconds before MSG_FINISH_SELF is handled after the map becomes empty.
     */
    private static final int DELAY_FINISH_SELF = 3000;

    /**
     * Keyed by plugin id. A second request for the same id replaces the entry, so only the latest
     * listener is notified.
     */
    private final ConcurrentHashMap<String, ProcessingPlugin> mProcessingPluginMap;

    public PluginGate(BridgeInterface app) {

        mAppRuntime = app;

        mPluginInstaller = PluginInstaller.getInstance();

        // The gate is the handler's callback, so every notice posted below is delivered through
        // handleMessage.
        mHandler = new WeakReferenceHandler(this);

        mPluginDownloader = new PluginDownloader(mAppRuntime);

        // Callbacks through which PluginUpdater steers entries after it refreshes plugin info.
        mUpdateListener = new UpdateListener(app.getApplication()) {
            
            @Override
            void removeProcessingPlugin(String pluginID) {
                cancelInstall(pluginID);
            }
            
            @Override
            void refreshProcessingPlugin(String pluginID) {
                MyLog.i(TAG, "refreshProcessingPlugin:"+pluginID);
                // An entry with no info came from installPlugin and goes through the normal
                // checkInstall path. An entry with info came from a launch. It is cancelled, which
                // removes it from the map, and then a forced download restarts with the listener
                // still held in the local variable.
                ProcessingPlugin procPlugin = mProcessingPluginMap.get(pluginID);
                if (procPlugin != null) {
                    if (procPlugin.info == null) {
                        checkInstall(pluginID, procPlugin.listener);

                    } else {
                        cancelInstall(pluginID);
                        if (procPlugin != null) {
                            startDownload(pluginID, procPlugin.listener, true);
                        }
                    }
                }
            }

            @Override
            ConcurrentHashMap<String, ProcessingPlugin> getProcessingPlugins() {
                // Hands the updater a copy, so it can iterate while this class adds or removes
                // entries.
                return new ConcurrentHashMap<String, ProcessingPlugin>(
                        mProcessingPluginMap);
            }

            @Override
            void resumeProcessing(String pluginID) {
                MyLog.i(TAG, "resumeProcessing:"+pluginID);
                ProcessingPlugin procPlugin = mProcessingPluginMap.get(pluginID);
                if (procPlugin != null) {
                    checkInstall(pluginID, procPlugin.listener);
                }
            }
        };
        
        mPluginUpdater = new PluginUpdater(mAppRuntime.getApplication(), mUpdateListener);

        mProcessingPluginMap = new ConcurrentHashMap<String, ProcessingPlugin>();
    }

    /**
     * Every removal that leaves the map empty schedules MSG_FINISH_SELF, which calls quitTask
     * after the delay.
     */
    private void removeProcessingPlugin(String pluginID) {
        mProcessingPluginMap.remove(pluginID);
        if(mProcessingPluginMap.isEmpty()){
            mHandler.sendEmptyMessageDelayed(MSG_FINISH_SELF, DELAY_FINISH_SELF);
        }
    }

    /**
     * A null id yields null, because ConcurrentHashMap.get would throw on a null key.
     */
    private ProcessingPlugin getProcessingPlugin(String pluginid) {
        return pluginid != null ? mProcessingPluginMap.get(pluginid) : null;
    }

    private OnPluginInstallListener getOutstandingListener(String pluginID) {
        ProcessingPlugin procPlugin = getProcessingPlugin(pluginID);
        return procPlugin != null ? procPlugin.listener : null;
    }

    /**
     * Fetches the info through the cache. With force set, any existing download for the id is
     * dropped first, so a fresh one starts. Only when the downloader accepts the download is the
     * info marked state 1 and stored as the entry. A false return means no entry was added or
     * replaced here.
     */
    private boolean startDownload(String pluginID,
            OnPluginInstallListener listener, boolean force) {
        boolean success = false;
        MyLog.i(TAG, "startDownload:" + pluginID);
        PluginInfo info = mPluginUpdater.getPluginInfo(pluginID, mCacheStrategy);
        if (force) {
            mPluginDownloader.removeDownload(pluginID);
        }
        if (mPluginDownloader.startDownload(info, mDownloadListener)) {
            success = true;
            info.mState = 1;
            addProcessingPlugin(pluginID, info, listener);
        }
        return success;
    }

    /**
     * Moves the plugin file, then its info file, from plugin_download_ext to plugin_install_ext
     * before installing. If the plugin's process exists, nothing is moved and the entry is removed
     * once the finish notice is handled.
     */
    private void startInstall(PluginInfo info,
            OnPluginInstallListener listener, boolean newly) {
        MyLog.i(TAG, "startInstall:" + info);
        if (info != null) {
            String pluginID = info.mID;
            // Files are only moved and installed when no process for this plugin is running.
            if (!mAppRuntime.isPluginProcessExist(info)) {
                PluginDaoFactory
                        .getFilePluginDao()
                        .copyPluginFile(
                                "plugin_download_ext",
                                "plugin_install_ext",
                                pluginID);
                PluginDaoFactory.getFilePluginDao().removePluginFile(
                        "plugin_download_ext",
                        pluginID);

                PluginDaoFactory
                        .getFilePluginDao()
                        .copyPluginInfoFile(
                                "plugin_download_ext",
                                "plugin_install_ext",
                                pluginID);
                PluginDaoFactory
                        .getFilePluginDao()
                        .removePluginInfoFile(
                                "plugin_download_ext",
                                pluginID);
                // State 3 is set before installPlugin so that removeInstallingListener recognises
                // the entry as installing.
                info.mState = 3;
                // The download callback passes newly=false because the entry already holds this
                // same info object, so setting the state above updates it in place.
                if (newly) {
                    addProcessingPlugin(info.mID, info,
                            listener);
                }

                mPluginInstaller.installPlugin(
                        pluginID,
                        mSetupListener);

            } else {
                MyLog.w(TAG, "PluginProcessExist " + info.mID
                        + ". remove it from ProcessingPlugin!");

                finishInstall(pluginID);
            }
        }

    }

    /**
     * Each add registers the gate as a quitting task again, so the runtime keeps consulting isQuit
     * while work is pending.
     */
    private void addProcessingPlugin(String pluginID, PluginInfo info,
            OnPluginInstallListener listener) {
        MyLog.i(TAG, "addProcessingPlugin:" + pluginID);
        ProcessingPlugin procPlugin = new ProcessingPlugin(pluginID, info, listener);
        mProcessingPluginMap.put(pluginID, procPlugin);
        mAppRuntime.registerQuittingTask(this);
    }

    /**
     * The entry is only added when the network is up and the id is non-null. The updater's
     * callbacks then resume or refresh it.
     */
    private boolean updatePluginInfo(String pluginID, PluginInfo info,
            OnPluginInstallListener listener) {
        boolean success = false;
        if (startUpdateInfo() && pluginID != null) {
            addProcessingPlugin(pluginID, info, listener);
            success = true;
        }
        return success;
    }

    private boolean startUpdateInfo() {
        boolean success = false;
        if (NetworkUtil.isNetworkAvailable(mAppRuntime.getApplication())) {
            mPluginUpdater.updatePluginInfo();
            success = true;
            MyLog.d(TAG, "startUpdatePluginInfo");
        }

        return success;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Listener callbacks are delivered only here, on the handler's thread. The entry is removed
        // even if a callback throws RemoteException.
        switch (msg.what) {
        case MSG_INSTALL_NOTIFY:
            // A notice for an id with no entry is dropped, for example when cancelInstall already
            // removed it.
            String pluginID = (String)msg.obj;

            OnPluginInstallListener listener = getOutstandingListener(pluginID);
            if (listener != null) {
                try {
                    switch (msg.arg1) {
                    case ARG_INSTALL_FINISH: {
                        listener.onInstallFinish(pluginID);
                        removeProcessingPlugin(pluginID);
                    }
                        break;
                    case ARG_INSTALL_ERROR: {
                        int errorCode = msg.arg2;
                        listener.onInstallError(pluginID, errorCode);
                        removeProcessingPlugin(pluginID);
                    }
                        break;
                    default:
                        break;
                    }
                } catch (RemoteException e) {
                    MyLog.e(TAG,
                            "onInstall exception:"
                                    + MyLog.getStackTraceString(e));
                    removeProcessingPlugin(pluginID);
                }
            }
            break;
        // Hands the gate to the runtime's quitTask.
        case MSG_FINISH_SELF:
            mAppRuntime.quitTask(this);
            break;
        default:
            break;
        }
        return true;
    }

    public IBinder asBinder() {
        return null;
    }

    /**
     * The plugin is launched with whatever is installed now. The entry is then recorded with the
     * given info, so a later refreshProcessingPlugin cancels it and forces a re-download.
     */
    @Override
    public void startPluginActivity(Activity contextActivity, PluginParams pp, PluginInfo info, OnPluginInstallListener listener) {

        if (pp != null) {
            if( pp.mPluginID == null ){
                return ;
            }
            
            MyLog.i(TAG, "startPluginActivity:"+pp.mPluginID);

            PluginEngin.startPluginActivityForResut(contextActivity, pp);
            // The result of updatePluginInfo is ignored here. Without network, no entry is added
            // and no listener is kept.
            updatePluginInfo(pp.mPluginID, info, listener);
        }
    }

    @Override
    public void startPluginBroadcast(Activity mOutActivity, PluginParams pp) {
        
    }
   
    
    @Override
    public void startPluginService(Activity mOutActivity, PluginParams pp, PluginInfo info,OnPluginInstallListener listener) {
        if (pp != null) {
            if (pp.mPluginID == null) {
                return;
            }

            PluginEngin.launchPluginService(mOutActivity, pp);
            updatePluginInfo(pp.mPluginID, info, listener);
        }
    }

    @Override
    public PluginBaseInfo queryPlugin(String pluginID) {
        return mPluginUpdater.getPluginInfo(pluginID,mCacheStrategy);
    }

    /**
     * The gate reports itself as usable right after it is constructed.
     */
    public boolean isReady() {
        return true;
    }

    /**
     * An info refresh is requested first, which adds an entry with null info when the network is
     * up. Then the local-validity check picks either the downloaded or known-info path, or the
     * path that fetches the latest plugin.
     */
    @Override
    public void installPlugin(String pluginID,
            OnPluginInstallListener listener) {
        MyLog.i(TAG, "installPlugin:" + pluginID);
        updatePluginInfo(pluginID, null, listener);
        if (mCacheStrategy.isLocalValid(pluginID, 3)) {
            installLocal(pluginID, listener);
        } else {
            installLatestPlugin(pluginID, listener);
        }
    }

    /**
     * Three cases. If info is known, checkInstall runs. If the updater has already updated and
     * still has no info, error 1 is posted. Otherwise an info refresh is tried, and if there is no
     * network, error 8 is posted. The entry is added before each error notice so handleMessage can
     * find the listener.
     */
    private void installLatestPlugin(String pluginID,
            OnPluginInstallListener listener) {
        PluginInfo loadedInfo = mPluginUpdater.getPluginInfo(pluginID, mCacheStrategy);
        if (loadedInfo != null) {
            checkInstall(pluginID, listener);
        } else {
            if (mPluginUpdater.isUpdated()) {
                MyLog.e(TAG, "installPlugin " + pluginID
                        + " error:plugin invalid!");
                addProcessingPlugin(pluginID, null, listener);
                mHandler.obtainMessage(MSG_INSTALL_NOTIFY,
                        ARG_INSTALL_ERROR, 1, pluginID).sendToTarget();
            } else {
                if (!updatePluginInfo(pluginID, null, listener)) {
                    addProcessingPlugin(pluginID, null, listener);
                    mHandler.obtainMessage(MSG_INSTALL_NOTIFY,
                            ARG_INSTALL_ERROR, 8, pluginID).sendToTarget();
                }
            }
        }
    }

    /**
     * A downloaded file goes straight to install. Otherwise a forced download starts, but only if
     * info is known. With neither, nothing starts here.
     */
    public void installLocal(String pluginID,
            OnPluginInstallListener listener) {
        if (mPluginDownloader.isPluginDownloaded(pluginID)) {
            PluginInfo downplugin = mPluginDownloader.getDownloadedPlugin(pluginID);
            startInstall(downplugin, listener, true);
        } else {
            PluginInfo loadedInfo = mPluginUpdater.getPluginInfo(pluginID, mCacheStrategy);
            if (loadedInfo != null) {
                startDownload(pluginID, listener, true);
            }
        }
    }
    
    /**
     * Not installed and not downloaded leads to a plain download. Not installed but downloaded
     * leads to install if the download is the latest, otherwise a forced re-download. Installed
     * and the latest leads to a finish notice. Installed but outdated leads to uninstall and a
     * forced download.
     */
    private void checkInstall(String pluginID,
            OnPluginInstallListener listener) {

        if (!mPluginInstaller.isPluginInstalled(pluginID)) {
            MyLog.i(TAG, "plugin " + pluginID
                    + " not installed,install first!");
            if (!mPluginDownloader.isPluginDownloaded(pluginID)) {
                if (!startDownload(pluginID, listener, false)) {
                    MyLog.e(TAG, "startDownload fail, is Downloading!");
                }
            } else {
                PluginInfo newInfo = mPluginUpdater.getPluginInfo(pluginID, mCacheStrategy);
                if (mPluginDownloader.isDownloadPluginLatest(newInfo)) {
                    startInstall(newInfo, listener, true);
                } else {
                    startDownload(pluginID, listener, true);
                }
            }

        } else {
            PluginInfo curInfo = mPluginInstaller.getInstalledPlugin(pluginID);
            if (mPluginUpdater.isPluginLatest(curInfo,mCacheStrategy)) {
                finishInstall(pluginID);
            } else {
                mPluginInstaller.unInstall(pluginID);
                startDownload(pluginID, listener, true);
            }
        }
    }

    /**
     * Installation itself is not done here. The notice goes through the handler, which calls
     * onInstallFinish and removes the entry.
     */
    private void finishInstall(String pluginID) {
        mHandler.obtainMessage(MSG_INSTALL_NOTIFY,
                ARG_INSTALL_FINISH, ARG_NONE, pluginID).sendToTarget();
    }

    
    /**
     * True only when the newest known info equals the installed info. A missing newest or
     * installed record gives false.
     */
    @Override
    public boolean isPlugininstalled(String pluginID) {
        boolean success = false;
        PluginInfo newest = mPluginUpdater.getPluginInfo(pluginID, mCacheStrategy);
        PluginInfo installed = mPluginInstaller.getInstalledPlugin(pluginID);
        if (newest != null && newest.equals(installed)) {
            success = true;
        }
        MyLog.i(TAG, "Plugin " + pluginID + " installed:" + success);
        return success;
    }

    /**
     * Callbacks from PluginDownloader, which reach the pending entries by plugin id.
     */
    private PluginDownloader.OnPluginDownLoadListener mDownloadListener = new PluginDownloadListener() {

        @Override
        void startInstallDownloadPlugin(String pluginID) {
            ProcessingPlugin install = getProcessingPlugin(pluginID);
            // Entries without info are skipped, because startInstall needs the info that
            // startDownload stored.
            if (install != null && install.info != null) {
                startInstall(install.info, install.listener, false);
            }
        }

        @Override
        OnPluginInstallListener getWatingInstallListener(String id) {
            return getOutstandingListener(id);
        }

        // Posts error code 5 only while the entry is still in the download state 1. An entry
        // already in install is left alone, and the handler removes the entry when it reports the
        // error.
        @Override
        void removeDownloadingListener(String pluginID) {
            ProcessingPlugin downloading = getProcessingPlugin(pluginID);
            if (downloading != null && downloading.info != null && downloading.info.mState == 1) {
                mHandler.obtainMessage(MSG_INSTALL_NOTIFY,
                        ARG_INSTALL_ERROR, 5, pluginID).sendToTarget();
            }
        }
    };

    /**
     * Stops any download, uninstalls, and drops the entry. Because the entry is gone, no notice is
     * sent to its listener.
     */
    @Override
    public void cancelInstall(String pluginID) {
    	mPluginDownloader.removeDownload(pluginID);
        mPluginInstaller.unInstall(pluginID);
        removeProcessingPlugin(pluginID);
    }
    
    @Override
    public void unInstall(String pluginID){
        mPluginInstaller.unInstall(pluginID);
    }

    private PluginInstaller.OnPluginSetupListener mSetupListener = new SetupListener() {

        @Override
        OnPluginInstallListener getInstallingListener(String pluginID) {
            return getOutstandingListener(pluginID);
        }

        // Removes the entry silently, but only while it is in the installing state 3.
        @Override
        void removeInstallingListener(String pluginID) {
            ProcessingPlugin installing = getProcessingPlugin(pluginID);
            if (installing != null && installing.info != null && installing.info.mState == 3) {
                removeProcessingPlugin(pluginID);
            }
        }
    };

    /**
     * Quitting is allowed only once no plugin is in flight.
     */
    @Override
    public boolean isQuit() {
        return mProcessingPluginMap.isEmpty();
    }

    @Override
    public boolean forceToQuit() {
        return false;
    }

}
