/*
 * Turns installer result codes into calls on the caller's listener. onInstallResult posts the code
 * as the message's what with the id as obj, and handleMessage maps it. Subclasses supply the
 * listener lookup and the step run after codes 1 and 3.
 */
package com.tencent.bridge.plugin.gate;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.bridge.BridgeLog;
import com.tencent.bridge.util.WeakHandler;
import com.tencent.mobileqq.pluginsdk.OnPluginInstallListener;

/**安装结果回调*/
public abstract class SetupListener 
	implements Handler.Callback,InstallResultListener
{
	private Handler handler = new WeakHandler(this);
	
	abstract OnPluginInstallListener getInstallListener(String pluginId);
	
 @Override
 public void onInstallResult(int resultCode, String pluginId)
 {
   BridgeLog.logWarn("SetupListener", "onSetupFinished.finishcode:" + resultCode + ",pluginId:" + pluginId);
   this.handler.obtainMessage(resultCode, pluginId).sendToTarget();
 }

 abstract void onInstallCompleted(String pluginId);

 @Override
 public boolean handleMessage(Message msg)
 {
	 BridgeLog.logWarn("SetupListener",
		        "handleMessage "+msg.what+",pluginID:"+msg.obj);
	 // A non-string id, including null, is ignored.
	 if(msg.obj instanceof String){
		 String pluginId = (String)msg.obj;
		 
		 OnPluginInstallListener listener = getInstallListener(pluginId);
		 
		 if(listener!=null){
			 try{
				// Code 1 finishes, 2 reports error 2, 3 reports error 6, and 4 to 6 report error
				// 7. Only 1 and 3 call onInstallCompleted, so the other codes leave the plugin
				// tracked.
				switch(msg.what){
				 case 1:
					 listener.onInstallFinish(pluginId);
					 onInstallCompleted(pluginId);
					 break;
				 case 2:
					 listener.onInstallError(pluginId, 2);//插件进程未退出
					 break;
				 case 3:
					 listener.onInstallError(pluginId, 6);
					 onInstallCompleted(pluginId);
					 break;
				 case 4:
					 listener.onInstallError(pluginId, 7);
					 break;
				 case 5:
					 listener.onInstallError(pluginId, 7);
					 break;
				 case 6:
					 listener.onInstallError(pluginId, 7);
					 break;
				 default:
					 break;
				}
			 }catch (RemoteException e){
				 // A failing listener is only logged, and onInstallCompleted is then not reached.
				 BridgeLog.logError("SetupListener", "OnPluginInstallListener exception.",e);
			 }
		 }
	 }
	 
	 return true;
  }
}
