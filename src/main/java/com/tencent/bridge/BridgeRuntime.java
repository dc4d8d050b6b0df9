/*
 * Plugin runtime that publishes itself as a static singleton in onCreate and decides when its
 * process kills itself. QuittingTasks are held weakly in a map keyed by hash code. quitTask
 * removes one, then kills the process at once if the task forces it, or otherwise only when no
 * remaining task is still alive and unfinished. A receiver for the process-exit broadcast kills
 * the process directly. The class also creates the PluginInstaller lazily and checks whether a
 * plugin's processes are running.
 */
package com.tencent.bridge;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tencent.bridge.activity.ExitBroadcastReceiver;
import com.tencent.bridge.net.BridgeRequestSender;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.bridge.plugin.gate.PluginInstaller;
import com.tencent.mobileqq.pluginsdk.PluginRuntime;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BridgeRuntime extends PluginRuntime {
	/**
	 * Assigned in onCreate. getInstance and getPluginManager rely on it, so both need onCreate to
	 * have run first.
	 */
	public static BridgeRuntime instance;
	private ExitBroadcastReceiver exitReceiver = new ExitBroadcastReceiver() {
		@Override
		protected void onExit() {
			exitProcess("QQ low memory, quit!");
			registerQuittingTask(this);
		}
	};
	private PluginInstaller pluginManager;
	/**
	 * Maps a hash-code string to a WeakReference to a QuittingTask. A task that is collected
	 * without unregistering is dropped by checkQuitTasks.
	 */
	private HashMap tasks = new HashMap();

	public static BridgeRuntime getInstance() {
		return instance;
	}

	// Drops finished tasks and kills the process once no registered task is still running.
	private void checkQuitTasks() {
		BridgeLog.logWarning("BridgeInterface", "checkTasks.");
		boolean allQuit = true;
		Iterator iterator = this.tasks.entrySet().iterator();
		while (iterator.hasNext()) {
			WeakReference reference = (WeakReference) ((Map.Entry) iterator.next()).getValue();
			if (reference == null)
				continue;
			QuittingTask task = (QuittingTask) reference.get();
			if ((task == null) || (task.isQuit())) {
				BridgeLog.logWarning("BridgeInterface", "Task " + task + " is invalid. remove it!");
				try {
					iterator.remove();
				} catch (Exception exception) {
					BridgeLog.logError("BridgeInterface", "remove task fail.", exception);
				}
				continue;
			}
			BridgeLog.logWarning("BridgeInterface", "Task " + task + " not quit,wait!");
			allQuit = false;
			// One live, unfinished task is enough to keep the process alive. The scan stops there,
			// so entries after it are not pruned this round.
			break;
		}
		if (allQuit)
			exitProcess("No tasks, quit!");
	}

	private void exitProcess(String reason) {
		BridgeLog.logWarning("BridgeInterface", reason);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public PluginInstaller getPluginManager() {
		if (this.pluginManager == null)
			this.pluginManager = PluginInstaller.create(instance);
		return this.pluginManager;
	}

	public void registerQuittingTask(QuittingTask task) {
		BridgeLog.logWarning("BridgeInterface", "registerQuittingTask:" + task);
		if (task != null) {
			// Tasks with the same hashCode share one key. Registering an unequal task under that
			// hash replaces the earlier entry, while an equal task leaves the entry as it is.
			String key = "" + task.hashCode();
			WeakReference reference = (WeakReference) this.tasks.get(key);
			if (reference != null) {
				if (!task.equals(reference.get())) {
					this.tasks.put(key, new WeakReference(task));
				}
				return;
			}
			this.tasks.put(key, new WeakReference(task));
		}
	}

	public boolean isProcessRunning(PluginInfo info) {
		if ((info != null) && (info.mProcesses != null) && (info.mProcesses.length != 0)) {
			List processes = ((ActivityManager) instance.getApplication()
					.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
			if ((processes != null) && (!processes.isEmpty())) {
				int count = processes.size();
				for (int i = 0; i < count; i++) {
					ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo) processes
							.get(i);
					String[] processNames = info.mProcesses;
					for (int j = 0; j < processNames.length; j++) {
						// Matches, ignoring case, any running app process named like one of the
						// plugin's declared processes. A plugin with no declared processes counts
						// as not running.
						if (processNames[j].equalsIgnoreCase(processInfo.processName))
							return true;
					}
				}
			}
		}
		return false;
	}

	public void unregisterQuittingTask(QuittingTask task) {
		BridgeLog.logWarning("BridgeInterface", "unregisterQuittingTask:" + task);
		if (task != null) {
			String key = "" + task.hashCode();
			WeakReference reference = (WeakReference) this.tasks.get(key);
			// Removes the entry only when it holds an equal task, so a different task sharing the
			// hash key stays registered.
			if ((reference != null) && (task.equals(reference.get())))
				this.tasks.remove(key);
		}
	}

	public void quitTask(QuittingTask task) {
		BridgeLog.logWarning("BridgeInterface", "quitTask:" + task);
		unregisterQuittingTask(task);
		// task must be non-null here: the unregister step tolerates null, but forceToQuit is then
		// called on it directly.
		if (task.forceToQuit())
			exitProcess("forceToQuit!");
		else
			checkQuitTasks();
	}

	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		BridgeRequestSender.getInstance().setRuntime(this);
		IntentFilter filter = new IntentFilter(
				"com.tencent.process.exit");
		getApplication().registerReceiver(this.exitReceiver, filter);
		super.onCreate(savedInstanceState);
		BridgeLog.logDebug("BridgeInterface", "onCreate");
	}

	protected void onDestroy() {
		BridgeLog.logDebug("BridgeInterface", "onDestroy");
		getApplication().unregisterReceiver(this.exitReceiver);
		super.onDestroy();
	}
}
