/*
 * Robolectric tests of failed launches through TestHost. assertFailsAndCloses opens an id, waits
 * for the given toast count, and checks that the toast shows the launch-failure text. It also
 * checks that the activity finishes without starting anything and that the plugin is not
 * installed. The second test holds a download in mid-transfer with a latch, cancels the install,
 * and checks that the partial file and its download record are gone.
 */
package com.tencent.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.tencent.bridge.activity.BridgeMainActivity;
import com.tencent.bridge.plugin.data.PluginDaoProvider;
import com.tencent.bridge.plugin.gate.PluginInstaller;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchFailureTest {
    private TestHost host;

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * toasts is the running total within one test, because ShadowToast's count grows with each
     * failing open.
     */
    private void assertFailsAndCloses(String id, int toasts) throws Exception {
        BridgeMainActivity activity = host.open(id).get();
        TestHost.idleUntil(() -> ShadowToast.shownToastCount() == toasts);
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.qqtoast_msg);
        assertEquals(host.app.getString(R.string.plugin_launch_fail), message.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(host.runtime.getPluginManager().isPlugininstalled(id));
    }

    @Test
    public void missingIdWrongMd5AndWrongLengthEndInFailureToast() throws Exception {
        host = new TestHost();
        byte[] body = TestHost.pluginZip("v1");
        host.files.put("/bad.zip", body);
        host.files.put("/long.zip", body);
        // Three failure cases: "missing" has no catalog entry, "bad" lists the md5 of a different
        // zip, and "long" lists one byte more than the host serves.
        host.catalog(host.publish("other", body), host.entry("bad", TestHost.md5(TestHost.pluginZip("v2")), body.length),
                host.entry("long", TestHost.md5(body), body.length + 1));

        // The first, second and third failures must each add exactly one toast.
        assertFailsAndCloses("missing", 1);
        assertFailsAndCloses("bad", 2);
        assertFailsAndCloses("long", 3);
    }

    @Test
    public void cancelInstallWhileDownloadingLeavesNoDownload() throws Exception {
        host = new TestHost();
        host.catalog(host.publish("held", TestHost.pluginZip("v1")));
        // The latch makes the host hold the download until it is counted down.
        host.held = new CountDownLatch(1);
        host.open("held");
        // Waits until some bytes have reached the download file, so the cancel lands mid-transfer.
        TestHost.idleUntil(() -> PluginDaoProvider.getPluginDao().getPluginFile("plugin_download_ext", "held").length() > 0);

        PluginInstaller gate = host.runtime.getPluginManager();
        // cancelInstall runs while the transfer is still held; only then is the latch released.
        gate.cancelInstall("held");
        host.held.countDown();
        // A real sleep gives the download thread time to finish its cleanup, and the idle then
        // runs any work posted to the main thread.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PluginDaoProvider.getPluginDao().getPluginFile("plugin_download_ext", "held").exists());
        assertNull(PluginDaoProvider.getPluginDao().getPluginInfo("plugin_download_ext", "held"));
    }
}
