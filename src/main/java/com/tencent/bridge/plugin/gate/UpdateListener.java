/*
 * Reacts to a new plugin list. On success it stamps the update time, checks each plugin still
 * being processed against the new list, and rewrites the stored plugin records only when they
 * differ. Subclasses own the map of plugins being processed and define what cancel, replace and
 * remove do; this class only picks one of them for each id. A failed update does nothing.
 */
package com.tencent.bridge.plugin.gate;

import android.content.Context;
import android.os.RemoteException;

import com.tencent.bridge.BridgeLog;
import com.tencent.bridge.plugin.data.PluginDaoProvider;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.bridge.util.MobileQQPrefs;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class UpdateListener implements PluginInfoUpdateListener {
    private Context context;

    public UpdateListener(Context context) {
        this.context = context;
    }

    /**
     * Keys must be plugin id strings and values ProcessingPlugin entries, because
     * onPluginInfoUpdated casts them; any other type throws ClassCastException.
     */
    abstract ConcurrentHashMap getPluginMap();

    abstract void removePlugin(String pluginId);

    abstract void replacePlugin(String pluginId);

    abstract void cancelPlugin(String pluginId);

    void saveAllPluginInfos(Map<String, PluginInfo> pluginInfoMap) {
        // Delete-then-save: every record under "plugin_info_ext" is dropped before the new ones
        // are written, so ids missing from the new map disappear.
        PluginDaoProvider.getPluginDao().deleteAllPluginInfos("plugin_info_ext");
        for (PluginInfo info : pluginInfoMap.values()) {
            PluginDaoProvider.getPluginDao().savePluginInfo(info, "plugin_info_ext");
        }
    }

    @Override
    public void onPluginInfoUpdated(boolean success, Map pluginInfoMap) {
        if (success) {
            // Seconds since the epoch, truncated to int.
            MobileQQPrefs.getInstance().setUpdateTime((int) (System.currentTimeMillis() / 1000));
            // The copy lets the reconcile, comparison and save all use one snapshot, and a null
            // list becomes empty. ConcurrentHashMap.putAll throws NullPointerException if the
            // incoming map holds a null key or value.
            Map<String, PluginInfo> newPluginInfoMap = new ConcurrentHashMap();
            if (pluginInfoMap != null) {
                newPluginInfoMap.putAll(pluginInfoMap);
            }
            // A ConcurrentHashMap's iterator does not fail if a subclass removes entries during
            // the loop.
            for (Map.Entry entry : (Set<Map.Entry>) getPluginMap().entrySet()) {
                String pluginId = (String) entry.getKey();
                ProcessingPlugin plugin = (ProcessingPlugin) entry.getValue();
                if (!(pluginId == null || plugin == null)) {
                    PluginInfo newInfo = newPluginInfoMap.get(pluginId);
                    // An id missing from the new list sends error 1 to its listener and is
                    // cancelled. An id whose info equals the one being processed is replaced, and
                    // an id whose info changed is removed.
                    if (newInfo == null) {
                        if (plugin.listener != null) {
                            try {
                                plugin.listener.onInstallError(pluginId, 1);
                                BridgeLog.logError("UpdateListener", "onInstallError.Plugin info null!");
                            } catch (RemoteException e) {
                                BridgeLog.logError("UpdateListener", "onInstallError.RemoteException:" + BridgeLog.getStackTraceString(e));
                            }
                        }
                        // cancelPlugin still runs when the listener call throws RemoteException,
                        // because that exception is caught just above.
                        cancelPlugin(pluginId);
                    } else if (newInfo.equals(plugin.info)) {
                        replacePlugin(pluginId);
                    } else {
                        removePlugin(pluginId);
                    }
                }
            }
            boolean save = true;
            Map<String, PluginInfo> oldPluginInfoMap = PluginDaoProvider.getPluginDao().getAllPluginInfos("plugin_info_ext");
            // Example: 3 stored and 3 new records with one changed version means save. 3 stored
            // and 4 new means save without comparing. Identical maps mean no write.
            if (oldPluginInfoMap == null || oldPluginInfoMap.size() != newPluginInfoMap.size()) {
                save = true;
            } else {
                save = false;
                Iterator it = oldPluginInfoMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String pid = (String) entry.getKey();
                    PluginInfo oinfo = (PluginInfo) entry.getValue();
                    PluginInfo ninfo = newPluginInfoMap.get(pid);
                    // Only the stored-to-new direction is checked. With equal sizes, a new id
                    // absent from storage always pairs with some stored id absent from the new
                    // map, where ninfo is null and equals fails.
                    if (oinfo == null || !oinfo.equals(ninfo)) {
                        save = true;
                        break;
                    }
                }
            }
            if (save) {
                BridgeLog.logWarn("UpdateListener", "saveAllPluginInfos!");
                saveAllPluginInfos(newPluginInfoMap);
            }
        }
    }
}
