/*
 * Declares the plugin install operations exposed through RemotePluginManager.Stub. create returns
 * a PluginGate built on the given runtime as the implementation.
 */
package com.tencent.bridge.plugin.gate;

import android.app.Activity;

import com.tencent.bridge.BridgeRuntime;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.mobileqq.pluginsdk.OnPluginInstallListener;
import com.tencent.mobileqq.pluginsdk.RemotePluginManager;

public abstract class PluginInstaller extends RemotePluginManager.Stub {

    public static PluginInstaller create(BridgeRuntime runtime) {
        return new PluginGate(runtime);
    }

    public abstract void cancelInstall(String pluginId);

    public abstract void installPlugin(String pluginId, OnPluginInstallListener listener);

    public abstract void startInstall(Activity activity, PluginLaunchParams launchParams,
                                      PluginInfo pluginInfo, OnPluginInstallListener listener);
}
