/*
 * Downloads plugin packages into files that the plugin DAO keeps under plugin_download_ext, and
 * reports completion or cancellation to a DownloadCallback. requestDownload posts a DownloadTask.
 * startDownload saves the info, starts the transfer and registers a DownloadRecord in two maps.
 * DownloadListener then posts the outcome back, and handleMessage resolves it by url. Every path
 * that removes a record from one map also removes it from the other.
 */
package com.tencent.bridge.plugin.gate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.bridge.BridgeLog;
import com.tencent.bridge.BridgeRuntime;
import com.tencent.bridge.plugin.data.PluginDaoProvider;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.bridge.util.WeakHandler;

import java.io.File;
import java.util.HashMap;

public class PluginDownloader implements Handler.Callback {

    /**
     * Package-visible so DownloadListener can post to it, and wrapped in a WeakHandler with this
     * object as the callback.
     */
    Handler handler;

    private com.qq.component.network.downloader.Downloader downloader = null;

    private Context context;

    /**
     * Guards only the DAO read in isUpToDate.
     */
    private final byte[] lock = new byte[0];

    /**
     * Pending records keyed by plugin id, used for duplicate checks and for cancellation.
     */
    private final HashMap pendingById;

    /**
     * The same records keyed by url, used to match downloader results.
     */
    private final HashMap pendingByUrl;

    private com.qq.component.network.downloader.DownloadListener downloadListener;

    public PluginDownloader(BridgeRuntime runtime) {
        this.downloadListener = new DownloadListener(this);
        this.context = runtime.getApplication();
        this.handler = new WeakHandler(this);
        this.pendingByUrl = new HashMap();
        this.pendingById = new HashMap();
        com.qq.component.network.DownloaderFactory.init(context);
        this.downloader = com.qq.component.network.DownloaderFactory.getDownloader("PluginDownloader");
        downloader.enableResume(true);
    }

    void startDownload(PluginInfo pluginInfo, DownloadCallback downloadCallback) {
        // The info is saved before the file starts arriving, so isUpToDate compares against it
        // even while the download is still running.
        PluginDaoProvider.getPluginDao().savePluginInfo(pluginInfo, "plugin_download_ext");

        String fileName = PluginDaoProvider.getPluginDao().getPluginFile("plugin_download_ext", pluginInfo.mID).getPath();

        downloader.download(pluginInfo.mURL, fileName, downloadListener);

        DownloadRecord record = new DownloadRecord();
        record.pluginId = pluginInfo.mID;
        record.url = pluginInfo.mURL;
        record.listener = downloadCallback;
        // The record is registered after download() is called. This method runs from a handler
        // post, and results arrive as messages to the same handler, so a result is handled only
        // after both maps hold the record.
        pendingById.put(pluginInfo.mID, record);
        pendingByUrl.put(pluginInfo.mURL, record);
    }

    private void finishDownload(boolean success, String url) {
        if (url != null) {
            // A url with no record, such as one already cancelled, is ignored.
            DownloadRecord record = (DownloadRecord) pendingByUrl.remove(url);
            if (record != null) {
                pendingById.remove(record.pluginId);
                if (record.listener != null) {
                    record.listener.onFinished(success, record.pluginId);
                }
            }
        }
    }

    public PluginInfo queryPluginInfo(String pluginId) {
        return PluginDaoProvider.getPluginDao().getPluginInfo("plugin_download_ext", pluginId);
    }

    public void cancelDownload(String pluginId) {
        // The record leaves both maps before the transfer is cancelled, so a late result for that
        // url finds nothing in finishDownload.
        synchronized (pendingById) {
            BridgeLog.logDebug("plugin_tag", "doCancelDownload: " + pluginId);
            DownloadRecord record = (DownloadRecord) pendingById.remove(pluginId);
            if (record != null) {
                pendingByUrl.remove(record.url);
                downloader.cancel(record.url, downloadListener);
                DownloadCallback listener = record.listener;
                if (listener != null) {
                    listener.onCancelled(pluginId);
                }
            }
        }
    }

    boolean isUpToDate(PluginInfo plugin) {
        boolean isLatest = false;
        if (plugin != null) {
            synchronized (lock) {
                PluginInfo pluginInfoDownloaded = PluginDaoProvider.getPluginDao().getPluginInfo("plugin_download_ext", plugin.mID);
                // plugin.equals is compared with the stored info, which is null for a plugin that
                // was never saved.
                isLatest = plugin.equals(pluginInfoDownloaded);
            }
        }
        return isLatest;
    }

    boolean requestDownload(PluginInfo plugin, DownloadCallback callback) {
        boolean requested = false;
        if (plugin != null) {
            // A plugin id that is already pending is not requested again, and the method returns
            // false.
            if (pendingById.containsKey(plugin.mID)) {
                // already being downloaded
                BridgeLog.logDebug("plugin_tag", "Plugin " + plugin.mID + " has been download already!");
            } else {
                requested = true;
                DownloadTask downloadTask = new DownloadTask(this, plugin, callback);
                // The record is only added when the task runs on the handler, so a repeat request
                // made before then still passes the check above.
                handler.post(downloadTask);
            }
        }
        return requested;
    }

    public boolean isPluginInstalled(String pluginId) {
        File apkFile = PluginDaoProvider.getPluginDao().getPluginFile("plugin_download_ext", pluginId);
        return apkFile != null && apkFile.exists();
    }

    void removePlugin(String pluginId) {
        // Cancels first, so the callback sees onCancelled before the file and config are deleted.
        cancelDownload(pluginId);
        PluginDaoProvider.getPluginDao().deletePluginFile("plugin_download_ext", pluginId);
        PluginDaoProvider.getPluginDao().deletePluginCfg("plugin_download_ext", pluginId);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // arg1 is 1 for success and 2 for failure, as set by DownloadListener. Other what
                // values are ignored.
                finishDownload(msg.arg1 == 1, (String) msg.obj);
                break;
        }
        return false;
    }
}
