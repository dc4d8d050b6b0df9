/*
 * Public, mutable settings for launching a plugin activity through PluginLauncher; PluginGate
 * reads pluginId.
 */
package com.tencent.bridge.plugin.gate;

import android.app.Dialog;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PluginLaunchParams {

	public int flags = 0;
	public int requestId = -1;
	public boolean autoStart = true;
	public int timeoutMillis = 10000;
    public String pluginId;
    public String pluginName;
    public String className;
    public String targetName;
    
    public String title;
    public String apkPath;
    public String installPath;
    public Dialog dialog;
    public Intent intent;
	public Class activityClass;
	public List extras = new ArrayList();
	
	/**
	 * Only flags is set here; requestId stays -1, autoStart true, timeoutMillis 10000 and extras
	 * empty.
	 */
	public PluginLaunchParams(int flags) {
		this.flags = flags;
	}
}
