/*
 * Plugin-runtime application object that stores itself as a process-wide singleton on creation,
 * starts the network service and registers a process-exit broadcast receiver. It builds its plugin
 * gate lazily on first request. It also keeps a table of quitting tasks held by weak references.
 * Tasks register, unregister and report completion through quitTask, which either kills the
 * process at once or scans the table and kills it once no live, unfinished task remains. A
 * plugin's process check compares its declared process names with the processes currently running.
 */
package com.tencent.bridge;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tencent.bridge.activity.ExitBroadcastReceiver;
import com.tencent.bridge.net.BridgeSSOService;
import com.tencent.bridge.plugin.ctrl.IPluginGate;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.mobileqq.pluginsdk.PluginRuntime;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BridgeInterface extends PluginRuntime {
    public static final String TAG = "BridgeInterface";

    /**
     * Set in onCreate and read by getApp and getPluginGate; it stays null until onCreate has run,
     * so callers such as LoadPluginHandlerThread need the runtime created first.
     */
    public static BridgeInterface sApplication;

    private IPluginGate sPluginGate;

    /**
     * Registered for the exit broadcast in onCreate; its exitTask kills the current process.
     */
    private ExitBroadcastReceiver mExitReceiver = new ExitBroadcastReceiver() {
        @Override
        protected void exitTask() {
            killMyProcess("QQ low memory, quit!");
            registerQuittingTask(this);
        }

        @Override
        public String toString() {
            return "ExitReceiver";
        }

    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Assigned before the init calls below so that getApp already returns this instance while
        // they run.
        sApplication = this;

        BridgeSSOService.getInstance().initApp(BridgeInterface.this);
        IntentFilter filter = new IntentFilter("com.tencent.process.exit");
        getApplication().registerReceiver(mExitReceiver, filter);
        super.onCreate(savedInstanceState);
        MyLog.d(TAG, "onCreate");
    }

    @Override
    protected void onDestroy() {
        MyLog.d(TAG, "onDestroy");
        // Pairs with the registration in onCreate; the same receiver instance must be passed for
        // the unregister to match.
        getApplication().unregisterReceiver(mExitReceiver);
        super.onDestroy();
    }

    public IPluginGate getPluginGate() {
        // Created from sApplication on the first call, then the cached gate is returned on every
        // later call.
        if (sPluginGate == null) {
            sPluginGate = IPluginGate.createGate(sApplication);
        }
        return sPluginGate;
    }

    public static BridgeInterface getApp() {
        return sApplication;
    }

    /**
     * 判断插件的组件所在进程是否存在，不会新建进程<br />
     */
    public boolean isPluginProcessExist(PluginInfo info) {

        boolean ret = false;

        // A null info, a null process array or an empty one all yield false without querying the
        // system.
        if ((info == null) || (info.mProcesses == null) || (info.mProcesses.length == 0)) {
            return ret;
        }

        ActivityManager am = (ActivityManager) sApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        // A null or empty list from the system means no plugin process can match.
        if ((processList == null) || (processList.isEmpty())) {
            return ret;
        }

        int size = processList.size();
        // Each running process name is compared case-insensitively with every process the plugin
        // declares, and the first hit returns true; e.g. a declared "a" matches a running "A".
        for (int i = 0; i < size; ++i) {
            ActivityManager.RunningAppProcessInfo processInfo = processList.get(i);
            for (String process : info.mProcesses) {
                if (process.equalsIgnoreCase(processInfo.processName)) {
                    return true;
                }
            }
        }

        return ret;
    }

    /**
     * Keyed by the decimal string of each task's hashCode; the weak references let a task be
     * collected without unregistering, and checkTasks then treats the cleared entry as finished.
     */
    private final HashMap<String, WeakReference<QuittingTask>> mQuittingTask = new HashMap<String, WeakReference<QuittingTask>>();

    public void registerQuittingTask(QuittingTask t) {
        MyLog.w(TAG, "registerQuittingTask:" + t);
        if (t == null) {
            return;
        }
        // For a task whose hashCode is 42 the key is "42"; a different task with the same hash
        // overwrites that entry rather than adding a second one.
        String hashCode = "" + t.hashCode();
        WeakReference<QuittingTask> task_ref = mQuittingTask.get(hashCode);

        if (task_ref != null) {
            QuittingTask task = task_ref.get();
            // If the stored referent was collected, get returns null and equals fails, so the
            // stale entry is replaced by t.
            if (t.equals(task)) {// task存在,且两维hashCode相同=== 认为该任务没改变
                return;
            } else {// 不相等的情况,认为是新的任务====直接替换
                WeakReference<QuittingTask> ref = new WeakReference<QuittingTask>(t);
                mQuittingTask.put(hashCode + "", ref);
            }
        } else {// 以前无任务,直接插入
            WeakReference<QuittingTask> ref = new WeakReference<QuittingTask>(t);
            mQuittingTask.put(hashCode + "", ref);
        }
    }

    /**
     * 取消一个等待退出的任务
     * @param t
     */
    public void unregisterQuittingTask(QuittingTask t) {
        MyLog.w(TAG, "unregisterQuittingTask:" + t);
        if (t == null) {
            return;
        }
        String hashCode = "" + t.hashCode();
        WeakReference<QuittingTask> task_ref = mQuittingTask.get(hashCode);
        if (task_ref != null) {
            QuittingTask task = task_ref.get();
            // Removal happens only when the stored referent equals t; an entry whose referent was
            // collected, or that belongs to another task with the same hash, stays in the map.
            if (t.equals(task)) {// task存在,且两维hashCode相同=== 认为该任务要退出,从map中remove
                mQuittingTask.remove(hashCode);
            }
        }
    }

    /**
     * 任务已经完成，尝试将此任务请出任务表后，开始逐个检查任务状态
     */
    public void quitTask(QuittingTask t) {
        MyLog.w(TAG, "quitTask:" + t);
        // Removing the finished task first keeps checkTasks from waiting on it; t must be
        // non-null, since forceToQuit is called on it directly.
        unregisterQuittingTask(t);
        if (t.forceToQuit()) {
            killMyProcess("forceToQuit!");
        } else {
            checkTasks();
        }
    }

    /**
     * 逐个检查任务状态：是否已经退出
     */
    private void checkTasks() {
        MyLog.w(TAG, "checkTasks.");
        Iterator<Map.Entry<String, WeakReference<QuittingTask>>> iter = mQuittingTask.entrySet().iterator();
        // Starts true, so an empty table kills the process at once.
        boolean allFinished = true;
        while (iter.hasNext()) {
            Map.Entry<String, WeakReference<QuittingTask>> entry = iter.next();
            WeakReference<QuittingTask> task_ref = entry.getValue();
            if (task_ref == null) {
                continue;
            }

            QuittingTask task = task_ref.get();
            // 该任务将要退出了,所以从任务列表里合法的去除
            if ((task == null || task.isQuit())) {
                MyLog.w(TAG, "Task " + task + " is invalid. remove it!");
                try {
                    iter.remove();
                } catch (Exception e) {
                    MyLog.e(TAG, "remove task fail.", e);
                }
            } else {
                MyLog.w(TAG, "Task " + task + " not quit,wait!");
                allFinished = false;
                // The first live, unfinished task stops the scan, so later entries are neither
                // checked nor pruned until a later call.
                break;
            }
        }

        if (allFinished) {
            killMyProcess("No tasks, quit!");
        }

    }

    private void killMyProcess(final String msg) {
        MyLog.w(TAG, msg);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Work that can delay process exit: forceToQuit decides in quitTask whether to kill
     * immediately, and isQuit tells checkTasks whether the task may be pruned.
     */
    public interface QuittingTask {
        public boolean forceToQuit();

        public boolean isQuit();
    }

}
