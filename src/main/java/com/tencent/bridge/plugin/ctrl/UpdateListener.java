/*
 * Reacts to a finished plugin-info update by reconciling the plugins currently being processed and
 * keeping the saved info file in sync. After a successful update it records the time and walks
 * every processing plugin. Each one is dropped with an install error, refreshed, or resumed,
 * depending on how its info compares with the new data. It then compares the new data with the
 * "plugin_info_ext" file and rewrites the file only if they differ. Subclasses supply the
 * processing-plugin map and the remove, refresh and resume actions.
 */
package com.tencent.bridge.plugin.ctrl;

import android.content.Context;
import android.os.RemoteException;

import com.tencent.bridge.MyLog;
import com.tencent.bridge.plugin.data.PluginDaoFactory;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.bridge.util.SPProvider;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class UpdateListener implements PluginUpdater.OnPluginInfoUpdateListener,
        PluginConstants {
    private static final String TAG = "UpdateListener";
    private Context mContext;

    public UpdateListener(Context context) {
        mContext = context;
    }

    @Override
    public void onUpdateFinish(boolean updateResult,
                               Map<String, PluginInfo> updatedPlugins) {
        // A failed update changes nothing: no timestamp is stored, processing plugins are left
        // alone and the file is not touched.
        if (updateResult) {
            // The update time is stored in whole seconds since the epoch, cast to int.
            SPProvider.getInstance().setUpdatedTime((int) (System.currentTimeMillis() / 1000));
            Map<String, PluginInfo> updatedInfos = new ConcurrentHashMap<String, PluginInfo>();
            // A null map from the updater is treated as an empty list, so every processing plugin
            // below ends up with an install error.
            if (updatedPlugins != null) {
                updatedInfos.putAll(updatedPlugins);
            }
            ConcurrentHashMap<String, ProcessingPlugin> outstandingplugins = getProcessingPlugins();
            for (Map.Entry<String, ProcessingPlugin> entry : outstandingplugins.entrySet()) {
                String pluginID = entry.getKey();
                ProcessingPlugin plugin = entry.getValue();
                if (pluginID == null || plugin == null) {
                    continue;
                }
                PluginInfo updatedInfo = updatedInfos.get(pluginID);
                // The plugin is no longer offered by the server, so its listener gets error code 1
                // and it is removed from processing.
                if (updatedInfo == null) { //updated plugin info not matched
                    if (plugin.listener != null) {
                        try {
                            plugin.listener.onInstallError(pluginID, 1);
                            MyLog.e(TAG, "onInstallError.Plugin info null!");
                        } catch (RemoteException e) {
                            MyLog.e(TAG, "onInstallError.RemoteException:" + MyLog.getStackTraceString(e));
                        }
                    }
                    removeProcessingPlugin(pluginID);
                } else if (!updatedInfo.equals(plugin.info)) {//plugin updated
                    refreshProcessingPlugin(pluginID);
                } else {//plugin info not updated,resume the processing plugin
                    resumeProcessing(pluginID);
                }
            }
            boolean changed = false;
            Map<String, PluginInfo> oldInfos = PluginDaoFactory.getFilePluginDao()
                    .readPluginInfoListFromPath("plugin_info_ext");
            // Comparing sizes first avoids the entry-by-entry walk. A missing file, or 3 saved
            // entries against 2 new ones, counts as changed at once.
            if (oldInfos == null
                    || oldInfos.size() != updatedInfos.size()) {//count is not the same,changed
                changed = true;
            } else {//count is the same,evaluate
                for (Map.Entry<String, PluginInfo> entry : oldInfos.entrySet()) {
                    String oldPluginID = entry.getKey();
                    PluginInfo oldInfo = entry.getValue();
                    PluginInfo updatedInfo = updatedInfos.get(oldPluginID);
                    // With equal counts, any saved id that is missing from the new data or has
                    // different info marks the set as changed.
                    if (oldInfo == null || !oldInfo.equals(updatedInfo)) {
                        changed = true;
                        break;
                    }
                }
            }
            if (changed) {
                MyLog.i(TAG, "saveAllPluginInfos!");
                saveAllPluginInfos(updatedInfos);
            }
        }
    }

    abstract ConcurrentHashMap<String, ProcessingPlugin> getProcessingPlugins();

    abstract void refreshProcessingPlugin(String pluginID);

    abstract void resumeProcessing(String pluginID);

    void saveAllPluginInfos(Map<String, PluginInfo> updatedPluginInfos) {
        // The file is cleared before writing, so it ends up holding exactly the new entries. An
        // empty map leaves it empty.
        PluginDaoFactory.getFilePluginDao().clearPluginInfoFile("plugin_info_ext");
        Collection<PluginInfo> pluginInfos = updatedPluginInfos.values();
        for (PluginInfo info : pluginInfos) {
            PluginDaoFactory.getFilePluginDao().savePluginInfoToPath(info,
                    "plugin_info_ext");
        }
    }

    abstract void removeProcessingPlugin(String pluginID);
}
