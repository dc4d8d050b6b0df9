/*
 * Launches a plugin's activity, service or broadcast receiver through the plugin SDK proxy
 * classes. Each public entry looks up the installed plugin file. If the file is missing, it calls
 * recheck, which asks PluginInfoManager to move the extension copy into place and then looks
 * again. If neither lookup gives a path, it shows a failure toast. Before handing off, the do*
 * helpers write uin extras into the caller's intent and store the resolved path in mApkFilePath,
 * so the PluginParams object passed in is changed by every launch.
 */
package com.tencent.bridge.plugin.ctrl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.tencent.bridge.R;
import com.tencent.mobileqq.pluginsdk.PluginManagerClient;
import com.tencent.mobileqq.pluginsdk.PluginManagerHelper;
import com.tencent.mobileqq.pluginsdk.PluginProxyActivity;
import com.tencent.mobileqq.pluginsdk.PluginProxyBroadcastReceiver;
import com.tencent.mobileqq.pluginsdk.PluginProxyService;
import com.tencent.mobileqq.pluginsdk.PluginUtils;
import com.tencent.mobileqq.pluginsdk.SplashDialogWrapper;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

import java.io.File;

/**
 * Stateless static helper with package visibility, so only classes in this package, such as
 * PluginGate, can call it.
 */
class PluginEngin {

    private static final String TAG = "PluginEngin";
    
    private static volatile PluginManagerClient sPluginManagerClient = null;
    
    private static PluginManagerHelper.OnPluginManagerLoadedListener sListener = null;

    
    /**
     * 启动插件Activity
     * 
     * @param contextActivity  context activity
     * @param pluginParams  PluginParams
     */
    public static void startPluginActivityForResut(Activity contextActivity, PluginParams pluginParams){
        // A null params object gets only the failure toast, and no intent is touched.
        if (pluginParams != null) {
            // The intent is retargeted at the proxy activity class before the file check, so the
            // caller's intent is changed even when the launch then fails.
            pluginParams.mIntent.setClass(contextActivity, pluginParams.mProxyActivityClass);
            File launchFile = PluginUtils.getInstalledPluginPath(
                    contextActivity.getApplicationContext(),
                    pluginParams.mPluginID);
            if (launchFile.exists()) { // 本地Launch(发布)文件存在

                doStartActivityForResult(contextActivity, pluginParams, launchFile.getAbsolutePath());
            } else { // 本地Launch文件已丢失，重装dloadex->launch
                // recheck returns an empty string rather than null on failure, so the isEmpty test
                // covers both the failed move and a file that is still absent.
                String launchPath = recheck(contextActivity, pluginParams);
                if (!TextUtils.isEmpty(launchPath)) {
                    doStartActivityForResult(contextActivity, pluginParams, launchPath);
                } else {
                    Toast.makeText(BaseApplication.getContext(),
                            R.string.plugin_launch_fail, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else {
            Toast.makeText(BaseApplication.getContext(),
                    R.string.plugin_launch_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Steps run in a fixed order: uin extras first, then the optional centred tip toast and splash
     * dialog, then mApkFilePath is set, and only then the proxy launch with the caller's request
     * code.
     */
    private static void doStartActivityForResult(Activity contextActivity, PluginParams pluginParams, String apkpath) {
        setUin(pluginParams);
        if (pluginParams.mProgressTips != null) {
            Toast toast = Toast.makeText(contextActivity, pluginParams.mProgressTips, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        if (pluginParams.mDialog != null) {
            // The wrapper is given the timeout and the dismiss-by-SDK flag from params, so the
            // splash can be closed by the SDK rather than by this method.
            SplashDialogWrapper splashDialogWrapper = new SplashDialogWrapper(contextActivity, pluginParams.mDialog,
                    pluginParams.mPluginName, pluginParams.mPluginID, pluginParams.mDialogDismissBySDK,
                    pluginParams.mTimeOut);
            splashDialogWrapper.show();
        }
        pluginParams.mApkFilePath = apkpath;
        pluginParams.mIntent.putExtra("pluginsdk_selfuin", pluginParams.mUin);
        // The guard means the log string is only built when colour-level logging is enabled.
        if(QLog.isColorLevel()){
            QLog.i(TAG, 2, "start plugin activity:"+pluginParams.mConponentName);
        }
        PluginProxyActivity.openActivityForResult(contextActivity, pluginParams.mPluginName, pluginParams.mPluginID,
                pluginParams.mApkFilePath, pluginParams.mConponentName, pluginParams.mIntent, pluginParams.mRequestCode);
    }
    
    /**
     * Gives a second chance when the installed file is gone. If PluginInfoManager reports a
     * successful move, the installed path is resolved again and must exist. For example, a failed
     * move, or a move after which the file is still missing, both return "".
     */
    private static String recheck(Context context, PluginParams ap) {
        boolean fileCheckOk = PluginInfoManager.getInstance().checkExtAndMoveToLaunch(ap.mPluginID);
        if (fileCheckOk) {
            File launchFile = PluginUtils.getInstalledPluginPath(
                    context.getApplicationContext(),
                    ap.mPluginID);
            if (launchFile.exists()) {
                return launchFile.getAbsolutePath();
            }
        }
        
        return "";
    }
    
    /**
     * Shows the launch-failure toast and then asks the installer to remove the plugin with this
     * id.
     */
    private static void uninstall(PluginParams ap) {
        Toast.makeText(BaseApplication.getContext(),
                R.string.plugin_launch_fail, Toast.LENGTH_LONG)
                .show();
        PluginInstaller.getInstance().unInstall(ap.mPluginID);
    }
    
    /**
     * startPluginBroadCast
     */
    public static void launchPluginBroadcast(Context context, PluginParams paramas) {
        // Follows the same check, recheck and toast sequence as the activity launcher, but ends in
        // a broadcast to the plugin's receiver.
        if (paramas != null) {
            File launchFile = PluginUtils.getInstalledPluginPath(
                    context.getApplicationContext(),
                    paramas.mPluginID);
            if (launchFile.exists()) { // 本地Launch(发布)文件存在
                doLaunchPluginBroadcast(context, paramas, launchFile.getAbsolutePath());
            } else { // 本地Launch文件已丢失，重装dloadex->launch
                String launchPath = recheck(context, paramas);
                if (!TextUtils.isEmpty(launchPath)) {
                    doLaunchPluginBroadcast(context, paramas, launchPath);
                } else {
                    Toast.makeText(BaseApplication.getContext(),
                            R.string.plugin_launch_fail, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else {
            Toast.makeText(BaseApplication.getContext(),
                    R.string.plugin_launch_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * start plugin service
     */
    public static void launchPluginService(Context context, PluginParams paramas) {
        // Follows the same check, recheck and toast sequence, but ends in starting or binding the
        // plugin's service.
        if (paramas != null) {
            File launchFile = PluginUtils.getInstalledPluginPath(
                    context.getApplicationContext(),
                    paramas.mPluginID);
            if (launchFile.exists()) { // 本地Launch(发布)文件存在
                doLaunchPluginService(context, paramas, launchFile.getAbsolutePath());
            } else { // 本地Launch文件已丢失，重装dloadex->launch
                String launchPath = recheck(context, paramas);
                if (!TextUtils.isEmpty(launchPath)) {
                    doLaunchPluginService(context, paramas, launchPath);
                } else {
                    Toast.makeText(BaseApplication.getContext(),
                            R.string.plugin_launch_fail, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else {
            Toast.makeText(BaseApplication.getContext(),
                    R.string.plugin_launch_fail, Toast.LENGTH_LONG).show();
        }
    }

    private static void doLaunchPluginService(Context context, PluginParams pp, String apkpath) {
        setUin(pp);
        pp.mApkFilePath = apkpath;
        // A ServiceConnection in params selects binding, which delivers the connection callbacks.
        // Without one, the service is only started.
        if (pp.mServiceConnection != null) {
            PluginProxyService.bindService(context, pp.mPluginName,
                    pp.mPluginID, pp.mApkFilePath, pp.mConponentName,
                    pp.mIntent, pp.mServiceConnection);
        } else {
            PluginProxyService.openService(context, pp.mPluginName, pp.mPluginID,
                    pp.mApkFilePath, pp.mConponentName, pp.mIntent);
        }
    }
    
    /**
     * Broadcast launch has no toast or splash. It only sets the uin extras and the path, then
     * sends through the proxy receiver.
     */
    private static void doLaunchPluginBroadcast(Context context, PluginParams pp, String apkpath) {
        setUin(pp);
        pp.mApkFilePath = apkpath;
        PluginProxyBroadcastReceiver.sendBroadcastReceiver(context, pp.mPluginName,
                pp.mPluginID, pp.mApkFilePath, pp.mConponentName, pp.mIntent);
    }
    

    /***
     * 若intent中没有uin则写入uin，并始终写入pluginsdk_selfuin
     * @param pp 插件参数
     */
    private static void setUin(PluginParams pp){
        // Worked cases: an intent with no "uin" and mUin "123" gains uin "123". An intent that
        // already has uin "456" keeps "456". In both cases pluginsdk_selfuin becomes mUin, even
        // when mUin is null or empty.
        if(pp != null){
            if (TextUtils.isEmpty(pp.mIntent.getStringExtra("uin"))
                    && !TextUtils.isEmpty(pp.mUin)) {
                pp.mIntent.putExtra("uin", pp.mUin);
            }
            pp.mIntent.putExtra("pluginsdk_selfuin", pp.mUin);
        }
    }
    
}
