/*
 * Covers installing and removing plug-ins that are already on disk. place writes a plug-in zip and
 * its record into a folder the way a finished download or move leaves them, with the real digest,
 * so no network step is involved. One test goes through PluginGate while Robolectric's
 * ActivityManager reports the plug-in's process as running. The other calls PluginFileInstaller
 * directly with a null listener and then uninstalls.
 */
package com.tencent.bridge.plugin.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.bridge.TestHost;
import com.tencent.bridge.plugin.data.PluginDao;
import com.tencent.bridge.plugin.data.PluginDaoProvider;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.mobileqq.pluginsdk.OnPluginInstallListener;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginInstallerTest {
    private TestHost host;
    /**
     * Store for plug-in files and records, addressed by folder name and id.
     */
    private final PluginDao dao = PluginDaoProvider.getPluginDao();

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Puts the plug-in's file and record into the folder, as a finished download or move does. */
    private PluginInfo place(String subDir, String id) throws Exception {
        byte[] body = TestHost.pluginZip(id);
        // Built with the zip's true digest and length, so the record matches the file written
        // next.
        PluginInfo info = PluginInfo.create(id, id, TestHost.md5(body), host.url("/" + id + ".zip"), "1.0", body.length);
        // One process name per plug-in, ending in ":" plus the id; the first test reports a
        // running process with this name.
        info.mProcesses = new String[] {"com.tencent.bridge:" + id};
        Files.write(dao.getPluginFile(subDir, id).toPath(), body);
        dao.savePluginInfo(info, subDir);
        return info;
    }

    @Test
    public void installWhilePluginProcessRunsReportsFinish() throws Exception {
        place("plugin_download_ext", "run");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.tencent.bridge:run";
        // Robolectric's ActivityManager now lists the plug-in's process as running.
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        List<String> events = new CopyOnWriteArrayList<>();
        PluginGate gate = (PluginGate) host.runtime.getPluginManager();

        gate.installPlugin("run", new OnPluginInstallListener() {
            public void onInstallBegin(String pluginId) {
            }

            public void onInstallDownloadProgress(String pluginId, int offset, int total) {
            }

            public void onInstallError(String pluginId, int errorCode) {
                events.add("error " + errorCode);
            }

            public void onInstallFinish(String pluginId) {
                events.add("finish " + pluginId);
            }
        });
        // Install is expected to end with a finish and no error even though the process is
        // running, and the gate then tracks nothing, so isQuit is true.
        TestHost.idleUntil(() -> !events.isEmpty());
        assertEquals(List.of("finish run"), events);
        assertTrue(gate.isQuit());
    }

    @Test
    public void installWithoutListenerSavesStateAndUninstallDropsRecord() throws Exception {
        // The record goes into both the install folder and the list folder, so the test can check
        // that uninstalling drops only the first.
        dao.savePluginInfo(place("plugin_install_ext", "solo"), "plugin_info_ext");
        PluginFileInstaller installer = PluginFileInstaller.getInstance();

        installer.installPlugin("solo", null);
        // With a null listener the installer still stores the record's state; 4 is the value the
        // test expects.
        assertEquals(4, installer.getInstalledPlugin("solo").mState);
        assertTrue(installer.isPluginInstalled("solo"));

        installer.uninstallPlugin("solo");
        assertNull(dao.getPluginInfo("plugin_install_ext", "solo"));
        assertNotNull(dao.getPluginInfo("plugin_info_ext", "solo"));
    }
}
