/*
 * Starts a plugin activity through PluginProxyActivity once an installed copy of the plugin is
 * found, and otherwise shows a launch-failure toast. launch first checks the installed plugin
 * directory and then asks PluginInfoManager. startPluginActivity fills the uin extras, shows an
 * optional title toast and splash dialog, and stores the path on the params before opening the
 * activity for a result.
 */
package com.tencent.bridge.plugin.gate;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.tencent.bridge.R;
import com.tencent.mobileqq.pluginsdk.PluginProxyActivity;
import com.tencent.mobileqq.pluginsdk.PluginUtils;
import com.tencent.mobileqq.pluginsdk.SplashDialogWrapper;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

import java.io.File;

class PluginLauncher {

    /**
     * Returns an empty string unless PluginInfoManager moves the installed plugin into its launch
     * location and it exists there.
     */
    private static String resolveInstalledPath(Context context, PluginLaunchParams params) {
        // Checks the same directory that launch() tests first, but only when isInstalled reports
        // the plugin. Any other case returns the empty string, which launch() treats as failure.
        if (PluginInfoManager.getInstance().isInstalled(params.pluginId)) {
            File dir = PluginUtils.getInstalledPluginPath(
                    context.getApplicationContext(), params.pluginId);
            if (dir.exists()) {
                return dir.getAbsolutePath();
            }
        }
        return "";
    }

    public static void launch(Activity activity, PluginLaunchParams params) {
        // Null params fail at once with the launch-failure toast.
        if (params == null) {
            Toast.makeText(BaseApplication.getContext(), R.string.plugin_launch_fail, Toast.LENGTH_LONG).show();
            return;
        }

        // The target class is set before the path lookup, and it stays set even when the launch
        // fails.
        params.intent.setClass(activity, params.activityClass);
        File apkDir = PluginUtils.getInstalledPluginPath(activity.getApplicationContext(), params.pluginId);
        if (apkDir.exists()) {
            startPluginActivity(activity, params, apkDir.getAbsolutePath());
            return;
        }

        String installPath = resolveInstalledPath(activity, params);
        if (!TextUtils.isEmpty(installPath)) {
            startPluginActivity(activity, params, installPath);
            return;
        }

        Toast.makeText(BaseApplication.getContext(), R.string.plugin_launch_fail, Toast.LENGTH_LONG).show();
    }

    private static void startPluginActivity(Activity activity, PluginLaunchParams params, String installPath) {
        attachSelfUin(params);
        if (params.title != null) {
            Toast toast = Toast.makeText(activity, params.title, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // The splash dialog is shown only when params carry one, and it uses the params' apk path,
        // auto-start flag and timeout.
        if (params.dialog != null) {
            new SplashDialogWrapper(activity, params.dialog, params.apkPath, params.pluginId, params.autoStart, params.timeoutMillis).show();
        }

        // installPath must be stored on params before openActivityForResult, which receives it
        // from there.
        params.installPath = installPath;
        params.intent.putExtra("pluginsdk_selfuin", params.targetName);
        if (QLog.isColorLevel()) {
            QLog.i("PluginEngin", 2, "start plugin activity:" + params.className);
        }
        PluginProxyActivity.openActivityForResult(activity, params.apkPath, params.pluginId, params.installPath,
                params.className, params.intent, params.requestId);
    }

    /**
     * An existing uin extra is kept, and only an empty one is filled from targetName.
     * pluginsdk_selfuin is always set to targetName, which may be null.
     */
    private static void attachSelfUin(PluginLaunchParams params) {
        if (params == null) {
            return;
        }
        String uin = params.intent.getStringExtra("uin");
        if (TextUtils.isEmpty(uin) && !TextUtils.isEmpty(params.targetName)) {
            params.intent.putExtra("uin", params.targetName);
        }
        params.intent.putExtra("pluginsdk_selfuin", params.targetName);
    }
}
