/*
 * Checks when the bridge ends its own process and closes its screen. It drives the bridge only
 * through broadcasts, the activity lifecycle and a service start, with a fresh TestHost for each
 * test. setUp builds the host and tearDown closes it, so the HTTP server stops and any held
 * response is released. Kill checks go through killed(), which drains the main looper first,
 * because broadcast receivers and delayed work run there. The download case uses TestHost.held to
 * freeze a response halfway, so the screen can close while a download is still running.
 */
package com.tencent.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.tencent.bridge.activity.BridgeMainActivity;
import com.tencent.bridge.plugin.data.PluginDaoProvider;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RuntimeEventsTest {
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Runs everything queued on the paused main looper, including pending broadcast deliveries,
     * then asks Robolectric whether this process's own pid was killed.
     */
    private static boolean killed() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void exitBroadcastEndsProcessOnlyForType101() {
        // A bare exit intent and one with exit_type 100 must both leave the process alive; only
        // the value 101 is expected to end it.
        host.app.sendBroadcast(new Intent("com.tencent.process.exit"));
        host.app.sendBroadcast(new Intent("com.tencent.process.exit").putExtra("exit_type", 100));
        assertFalse(killed());
        host.app.sendBroadcast(new Intent("com.tencent.process.exit").putExtra("exit_type", 101));
        assertTrue(killed());
    }

    @Test
    public void pluginResumeBroadcastClosesScreen() throws Exception {
        host.catalog();
        BridgeMainActivity activity = host.open("demo").get();
        // Sent for the same id the screen was opened on; the screen is expected to finish and the
        // start to be logged under the ReportUtil tag.
        host.app.sendBroadcast(new Intent("bridge.plugin.onresume.broadcast").putExtra("pluginID", "demo"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("ReportUtil").toString().contains("start_third_plugin, pluginID: demo"));
    }

    @Test
    public void closingScreenEndsProcessWhenGateIsIdle() throws Exception {
        host.catalog();
        // The id is absent from the empty catalog, so the launch is expected to fail with exactly
        // one toast; that toast marks the attempt as over before the screen closes.
        ActivityController<BridgeMainActivity> screen = host.open("missing");
        TestHost.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        screen.pause().stop().destroy();
        assertTrue(killed());
    }

    @Test
    public void closingScreenWaitsForDownloadThenGateQuits() throws Exception {
        host.catalog(host.publish("held", TestHost.pluginZip("v1")));
        host.held = new CountDownLatch(1);
        ActivityController<BridgeMainActivity> screen = host.open("held");
        // Bytes in the download file mean the server has sent the first half and its handler is
        // blocked on the latch, so the screen is destroyed mid-download.
        TestHost.idleUntil(() -> PluginDaoProvider.getPluginDao().getPluginFile("plugin_download_ext", "held").length() > 0);
        screen.pause().stop().destroy();
        assertFalse(killed());

        host.held.countDown();
        TestHost.idleUntil(() -> PluginDaoProvider.getPluginDao().getPluginFile("plugin_install_ext", "held").exists());
        // This is looper time, not wall time: once the installed file appears, the process must
        // still be alive at 2 s and killed by 3 s, so the quit is expected to run on a delay
        // inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(killed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(killed());
    }

    @Test
    public void serviceHoldsRuntimeAndTakesStartCommand() {
        // startCommand(0, 1) passes no flags and start id 1; the service must hold the very
        // runtime object the host attached.
        BridgeMainService service = Robolectric.buildService(BridgeMainService.class, new Intent("start"))
                .create().startCommand(0, 1).get();
        assertSame(host.runtime, service.runtime);
    }
}
