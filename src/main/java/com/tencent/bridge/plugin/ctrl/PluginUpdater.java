/*
 * Fetches the plugin list from the server and keeps the latest copy of each plugin's info in
 * memory. updatePluginInfo sends a "QQWifiSvc.getContentList" request. onUpdate receives the
 * response and posts it to mHandler, and handleMessage then parses the JSON into PluginInfo
 * objects. updatePlugins replaces the shared map and reports to the OnPluginInfoUpdateListener.
 * Until the first response has been handled, getPluginInfo and isPluginLatest read from the
 * "plugin_info_ext" file instead, and only when the CacheStrategy says that local copy is valid.
 */
package com.tencent.bridge.plugin.ctrl;

import MQQ.ContentResponse;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.qq.taf.jce.JceStruct;
import com.tencent.bridge.MyLog;
import com.tencent.bridge.net.BridgeIntent;
import com.tencent.bridge.net.BridgeSSOService;
import com.tencent.bridge.net.BridgeServlet;
import com.tencent.bridge.net.SSOConstants;
import com.tencent.bridge.plugin.data.PluginDaoFactory;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.bridge.util.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginUpdater implements SSOConstants, BridgeServlet.SSORspListener, Handler.Callback,
        PluginConstants {
    public static final String TAG = "PluginUpdater";
    private static final int MSG_UPDATE_PLUGIN_INFO = 1;
    private Context mContext;
    private Handler mHandler;
    /**
     * Set once the first server response has been handled; from then on getPluginInfo reads only
     * the in-memory map and no longer the file.
     */
    private AtomicBoolean mIsUpdated = new AtomicBoolean(false);
    /**
     * Stops updatePluginInfo from sending a second request while one is outstanding; only onUpdate
     * clears it.
     */
    private AtomicBoolean mRequesting = new AtomicBoolean(false);
    /**
     * Keyed by plugin id; replaced as a whole by updatePlugins, and entries are dropped one by one
     * through removePlugin.
     */
    private final Map<String, PluginInfo> mUpdatedPluginInfos = new ConcurrentHashMap
            <String, PluginInfo>();
    private OnPluginInfoUpdateListener mPluginInfoUpdateListener;

    public PluginUpdater(Context context, OnPluginInfoUpdateListener listener) {
        mPluginInfoUpdateListener = listener;
        mContext = context;
        // Responses are not handled inside onUpdate; they are posted as messages to this handler
        // and processed in handleMessage.
        mHandler = new WeakReferenceHandler(this);
        MyLog.d("plugin_tag", 2, "init plugin updater,plugin size:" + mUpdatedPluginInfos.size());
    }

    public synchronized void removePlugin(String pluginId) {
        mUpdatedPluginInfos.remove(pluginId);
    }

    /**
     * Returns true only when a newer record for the same id exists and its MD5 matches ignoring
     * case, so "AB12" and "ab12" count as latest. A null pluginInfo or no record found gives
     * false.
     */
    public boolean isPluginLatest(PluginInfo pluginInfo, CacheStrategy strategy) {
        boolean result = false;
        if (pluginInfo != null) {
            PluginInfo newInfo = getPluginInfo(pluginInfo.mID, strategy);
            MyLog.d("plugin_tag", 2, "pre: " + (pluginInfo != null ? pluginInfo.mMD5 : null)
                    + ", new: " + (newInfo != null ? newInfo.mMD5 : null));
            if( newInfo == null ||
                    pluginInfo == null ||
                    !newInfo.mMD5.equalsIgnoreCase(pluginInfo.mMD5)){
                result = false;
            }else{
                result = true;
            }

        }
        return result;
    }

    public Map<String, PluginInfo> getUpdatedPluginInfos() {
        // Returns a copy, so callers can iterate it or change it without touching the shared map.
        Map<String, PluginInfo> map = new HashMap<String, PluginInfo>(mUpdatedPluginInfos);
        return map;
    }

    public void updatePluginInfo() {
        // When a request is already in flight, the call does nothing and the caller learns the
        // result through the listener later.
        if (!mRequesting.get()) {//update only once at a time
            mRequesting.set(true);
            BridgeSSOService service = BridgeSSOService.getInstance();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ContentRequestId", 7);
            service.sendRequest(mContext, "QQWifiSvc.getContentList", map, this);
        }
    }

    @Override
    public void onUpdate(Intent intent, JceStruct rspObj) {
        MyLog.i(TAG, "onUpdate." + rspObj);
        String cmd = ((BridgeIntent) intent).requestMsg().getServiceCmd();
        // The flag is cleared for every response, even one for another command, so a later
        // updatePluginInfo can send again.
        mRequesting.set(false);
        // Only a response whose command and ContentRequestId match what updatePluginInfo sends is
        // forwarded.
        if ("QQWifiSvc.getContentList".equals(cmd) && intent.getIntExtra("ContentRequestId", 0)
                == 7) {
            mHandler.obtainMessage(MSG_UPDATE_PLUGIN_INFO, rspObj).sendToTarget();
        }

    }

    /**
     * Returns null when the array is empty or the JSON fails before the list is created; a
     * JSONException partway through the loop returns the entries parsed so far.
     */
    List<PluginInfo> parsePluginInfo(JceStruct rspObj) {
        List<PluginInfo> pluginInfoList = null;
        try {
            ContentResponse rsp = (ContentResponse) rspObj;
            JSONObject object = new JSONObject(rsp.resource);
            JSONArray resArr = object.getJSONArray("resource");
            if (resArr != null) {
                int length = resArr.length();
                if (length > 0) {
                    pluginInfoList = new ArrayList<PluginInfo>();
                    for (int i = 0; i < length; i++) {
                        JSONObject r = resArr.optJSONObject(i);
                        String id = r.optString("id");
                        String name = r.optString("name");
                        String md5 = r.optString("md5");
                        String url = r.optString("url");
                        String version = r.optString("version");
                        String process = r.optString("process");
                        // Without a "length" key the size defaults to 1; with "length":2048 it
                        // becomes 2048.
                        long pluginLength = 1;
                        if (r.has("length")) {
                            pluginLength = r.optLong("length");
                        }
                        PluginInfo pluginInfo = PluginInfo.createNetPluginInfo(id, name, md5, url,
                                version, pluginLength);
                        if (pluginInfo != null) {
                            // Each entry names a single process, so the array always holds exactly
                            // one value.
                            pluginInfo.mProcesses = new String[]{process};
                            pluginInfoList.add(pluginInfo);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pluginInfoList;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_PLUGIN_INFO:
                List<PluginInfo> list = null;
                // Any other payload is reported to the listener as a failed update, and the stored
                // map is left as it was.
                if (msg.obj instanceof JceStruct) {
                    JceStruct rsp = (JceStruct) msg.obj;
                    list = parsePluginInfo(rsp);
                    updatePlugins(list);
                } else {
                    MyLog.w(TAG, "update plugin info fail!");
                    if (mPluginInfoUpdateListener != null) {
                        mPluginInfoUpdateListener.onUpdateFinish(false, null);//notify failed
                    }
                }

                break;
        }
        return false;
    }

    private void updatePlugins(List<PluginInfo> list) {
        Map<String, PluginInfo> updatedPluginInfos = null;
        // This is set before the map is filled, so even a null or empty list marks the updater as
        // updated. getPluginInfo then stops falling back to the file, and every lookup returns
        // null.
        mIsUpdated.set(true);//indicate the plugin info has been updated
        if (list != null && !list.isEmpty()) {
            updatedPluginInfos = new ConcurrentHashMap<String, PluginInfo>();
            for (int i = 0; i < list.size(); i++) {
                PluginInfo info = list.get(i);
                // When two entries share an id, the later one wins.
                updatedPluginInfos.put(info.mID, info);
            }
        }
        synchronized (mUpdatedPluginInfos) {
            // The old entries are always cleared. A response with no entries therefore leaves the
            // map empty, and the listener gets onUpdateFinish(true, null).
            mUpdatedPluginInfos.clear();//clear old data
            if (updatedPluginInfos != null) {
                mUpdatedPluginInfos.putAll(updatedPluginInfos);//store the plugin info
            }
        }
        if (mPluginInfoUpdateListener != null) {
            mPluginInfoUpdateListener.onUpdateFinish(true, updatedPluginInfos);//notify update
        }
    }

    public boolean isUpdated() {
        return mIsUpdated.get();
    }

    public PluginInfo getPluginInfo(String pluginID, CacheStrategy strategy) {
        PluginInfo info = null;
        // Once updated, a plugin missing from the server list yields null here, even if the file
        // still has a record for it.
        if (mIsUpdated.get()) {
            info = mUpdatedPluginInfos.get(pluginID);
        } else {
            if (strategy.isLocalValid(pluginID, CacheStrategy.TYPE_UPDATE_INFO)) {
                String path = "plugin_info_ext";
                info = PluginDaoFactory.getFilePluginDao().getPluginInfoFromPath(path, pluginID);
            }
        }
        return info;
    }

    /**
     * Called with false and null when no response payload arrived, and with true and the new
     * id-to-info map (possibly null) after a response is stored.
     */
    public interface OnPluginInfoUpdateListener {
        void onUpdateFinish(boolean updateResult, Map<String, PluginInfo> updatedPlugins);
    }

    /**
     * Lets the caller decide whether locally cached data of a given TYPE_ kind is still usable,
     * and receive STATE_ changes for a plugin.
     */
    public interface CacheStrategy {
        int STATE_UPDATE_INFO = 1;
        int STATE_DOWNLOADED = 2;
        int STATE_INSTALLED = 3;
        int TYPE_DOWNLOAD = 1;
        int TYPE_INSTALL = 2;
        int TYPE_UPDATE_INFO = 3;

        boolean isLocalValid(String pluginId, int type);

        void onPluginStateChanged(String pluginId, int stateType);
    }


}
