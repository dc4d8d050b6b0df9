/*
 * Fetches the plugin list from the server and serves plugin info from it. requestContentList sends
 * QQWifiSvc.getContentList through BridgeRequestSender with this object as callback. onResult
 * clears the pending flag and posts a matching response to the handler, whose handleMessage parses
 * the JSON, replaces pluginMap and tells the listener. Until the first response is handled,
 * getPluginInfo falls back to info stored under plugin_info_ext when the policy allows.
 */
package com.tencent.bridge.plugin.gate;

import MQQ.ContentResponse;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.qq.taf.jce.JceStruct;
import com.tencent.bridge.BridgeLog;
import com.tencent.bridge.net.BridgeCallback;
import com.tencent.bridge.net.BridgeIntent;
import com.tencent.bridge.net.BridgeRequestSender;
import com.tencent.bridge.net.SSOConstants;
import com.tencent.bridge.plugin.data.PluginDaoProvider;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.bridge.util.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginUpdater implements
		Handler.Callback, BridgeCallback {

	  private PluginInfoUpdateListener listener;
	  private Handler handler;
	  /**
	   * Set by the first handled response, even an empty or unparsable one, and never reset.
	   */
	  private AtomicBoolean loaded = new AtomicBoolean(false);
	  private Context context;
	  /**
	   * Stops a second request while one is out; onResult clears it.
	   */
	  private AtomicBoolean requesting = new AtomicBoolean(false);
	  private final Map pluginMap = new ConcurrentHashMap();
	  private static final int PLUGIN_CONTENT_RESPONSE = 1;

	  public PluginUpdater(Context context, PluginInfoUpdateListener listener)
	  {
	    this.listener = listener;
	    this.context = context;

	    this.handler = new WeakHandler(this);
	 
	    BridgeLog.logDebug("plugin_tag", "init plugin updater,plugin size:" + this.pluginMap.size());
	  }

	  private void updatePluginInfos(List infos)
	  {
	    ConcurrentHashMap infoMap = null;
	    // loaded is set before the swap, so readers stop using stored info from this point on.
	    this.loaded.set(true);

		// Example: a null or empty list leaves infoMap null, so the map is cleared and the
		// listener gets true with null; duplicate ids keep the last entry.
		if (infos != null&&!infos.isEmpty())
	    {
	      infoMap = new ConcurrentHashMap();
	      for (int i = 0; i < infos.size(); i++)
	      {
	        PluginInfo info = (PluginInfo)infos.get(i);
	        infoMap.put(info.mID, info);
	      }
	    }
	    synchronized (this.pluginMap)
	    {
	      this.pluginMap.clear();
	      if (infoMap != null) {
	        this.pluginMap.putAll(infoMap);
	      }
	    }
	    if (this.listener != null) {
	      this.listener.onPluginInfoUpdated(true, infoMap);
	    }
	  }
	  
	  public PluginInfo getPluginInfo(String mID,PluginAccessPolicy policy)
	  {
		  PluginInfo result = null;
		  // After loading, only the fetched list counts; before loading, stored info is read if
		  // the policy allows, which TimedAccessPolicy always does.
		  if(loaded.get())
			  result = (PluginInfo)pluginMap.get(mID);
		  else{
			  if(policy.isAllowed(mID, 3))
				  result = PluginDaoProvider.getPluginDao().getPluginInfo("plugin_info_ext",mID);
		  }
		  
		  return result;
	  }
	  
	  
	  List parseContentResponse(JceStruct rsp) {
			List list = null;
			JSONObject jsonObj;
			try {
				// A missing or non-array "resource" field throws JSONException, which is caught
				// below and returns null.
				jsonObj = new JSONObject(
						((ContentResponse)rsp).resource);
				JSONArray jsonArray = jsonObj.getJSONArray("resource");
				if (jsonArray != null) {
					int count = jsonArray.length();
					// An empty array also yields null.
					if (count > 0) {
						list = new ArrayList();
						for (int i = 0; i < count; i++) {
							JSONObject itemObj = jsonArray.optJSONObject(i);

							String pluginId = itemObj.optString("id");
							String pluginName = itemObj.optString("name");
							String pluginMD5 = itemObj.optString("md5");
							String downloadUrl = itemObj.optString("url");
							String pluginver = itemObj.optString("version");
							String process = itemObj.optString("process");
							// Size defaults to 1 when "length" is absent; the string fields
							// default to empty through optString.
							long size = 1;
							if (itemObj.has("length"))
								size = itemObj.optLong("length");

							PluginInfo info = PluginInfo.create(pluginId,
									pluginName, pluginMD5, downloadUrl, pluginver,size);
							// Each plugin gets exactly one process name, possibly empty.
							String[] pArr = { process };
							if (info != null) {
								info.mProcesses = pArr;
								list.add(info);
							}
						}
					}
				}

				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
	  }

	  public void requestContentList()
	  {
	    if (!this.requesting.get())
	    {
	      this.requesting.set(true);
	      BridgeRequestSender sender = BridgeRequestSender.getInstance();

	      HashMap attributes = new HashMap();
	      // The request id travels with the request and is checked again in onResult.
	      attributes.put("ContentRequestId", SSOConstants.GET_PLUGIN_INFO);
	      sender.sendRequest(this.context, "QQWifiSvc.getContentList", attributes, this);
	    }
	  }

	  @Override
	  public void onResult(Intent intent, JceStruct resp)
	  {
	    BridgeLog.logWarn("PluginUpdater", "onUpdate." + resp);
	    String serviceCmd = ((BridgeIntent)intent).getRequest().getServiceCmd();
	    // Cleared for any result, so a later call can send again.
	    this.requesting.set(false);
	    // Only this command with the matching request id is handled; a null resp is posted as well
	    // and reported as a failure.
	    if (("QQWifiSvc.getContentList".equals(serviceCmd)) && (intent.getIntExtra("ContentRequestId", 0) == SSOConstants.GET_PLUGIN_INFO))
	    {
	      this.handler.obtainMessage(PLUGIN_CONTENT_RESPONSE, resp).sendToTarget();
	    }
	  }


	  public boolean isLoaded()
	  {
	    return this.loaded.get();
	  }

	  public boolean isUpToDate(PluginInfo pluginInfo,PluginAccessPolicy policy)
	  {
	    boolean upToDate = false;
	    if (pluginInfo != null)
	    {
	    	PluginInfo pi = getPluginInfo(pluginInfo.mID,policy);
	
	    	   BridgeLog.logDebug("plugin_tag", "pre: " + (pluginInfo != null ? pluginInfo.mMD5 : null) + ", new: " + (pi != null ? pi.mMD5 : null));
	       // Example: a stored MD5 of "abc" and a listed "ABC" give true; a plugin missing from
	       // the list is not up to date.
	       if( pi!= null && pluginInfo!=null&&pi.mMD5.equalsIgnoreCase(pluginInfo.mMD5))
	    	   upToDate = true;
	    }
	    return upToDate;
	  }

	@Override
	  public boolean handleMessage(Message msg)
	  {
		switch(msg.what){
		case PLUGIN_CONTENT_RESPONSE:
				// A non-JceStruct obj, including null, reports failure without touching loaded or
				// the map.
				if(msg.obj instanceof JceStruct)
					updatePluginInfos(parseContentResponse((JceStruct)msg.obj));
				else{
					BridgeLog.logWarning("PluginUpdater", "update plugin info fail!");
			        if(listener!=null)
			        	listener.onPluginInfoUpdated(false, null);
				}
				break;
		}
		
	    return false;
	  }
	 
}
