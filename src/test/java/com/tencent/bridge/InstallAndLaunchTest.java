/*
 * End-to-end Robolectric test against a TestHost that serves plugin zips and a catalog and records
 * each request path. The single test opens the same plugin three times. The first open downloads
 * and installs it, and the second launches the installed copy without downloading again. The third
 * open follows the publishing of a newer zip: it launches the old copy, then the new one, after
 * exactly one more download.
 */
package com.tencent.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.bridge.activity.BridgeMainActivity;
import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.mobileqq.pluginsdk.PluginBaseInfoHelper;
import com.tencent.mobileqq.pluginsdk.PluginProxyActivity;
import com.tencent.mobileqq.pluginsdk.PluginStatic;
import com.tencent.mobileqq.pluginsdk.PluginUtils;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InstallAndLaunchTest {
    /**
     * Created by the test itself and closed after it in tearDown.
     */
    private TestHost host;

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Waits until the activity has started something for a result, then takes that intent, so
     * consecutive calls return consecutive launches.
     */
    private static Intent nextLaunch(BridgeMainActivity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        TestHost.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult().intent;
    }

    private long downloads() {
        // Counts the requests the host received whose path starts with the zip path.
        return host.requests.stream().filter(r -> r.startsWith("/demo.zip")).count();
    }

    @Test
    public void installsMissingPluginLaunchesItAgainAndUpdatesOutdatedOne() throws Exception {
        host = new TestHost();
        host.catalog(host.publish("demo", TestHost.pluginZip("v1")));
        BridgeMainActivity activity = host.open("demo").get();

        Intent launched = nextLaunch(activity);
        File installed = PluginUtils.getInstalledPluginPath(host.app, "demo");
        assertEquals(PluginProxyActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals("demo", launched.getStringExtra(PluginProxyActivity.EXTRA_PLUGIN_ID));
        assertEquals(installed.getAbsolutePath(), launched.getStringExtra(PluginProxyActivity.EXTRA_INSTALL_PATH));
        assertEquals("com.example.demo.MainActivity", launched.getStringExtra(PluginProxyActivity.EXTRA_LAUNCH_ACTIVITY));
        // The native library must have been extracted into the plugin's lib folder.
        assertTrue(new File(PluginUtils.getPluginLibPath(host.app, "demo"), "libdemo.so").exists());
        File cfg = PluginUtils.getPluginCfgFile(PluginUtils.getPluginInstallDir(host.app), "demo");
        // State 4 is read back from the config file on disk, not from memory.
        assertEquals(4, ((PluginInfo) PluginBaseInfoHelper.createFromFile(cfg, PluginInfo.class)).mState);
        // Advances five seconds of fake time, after which the first activity must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());

        // Installed: launched again without a download.
        long before = downloads();
        BridgeMainActivity second = host.open("demo").get();
        assertEquals(installed.getAbsolutePath(), nextLaunch(second).getStringExtra(PluginProxyActivity.EXTRA_INSTALL_PATH));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // An unchanged count proves the second open used the installed copy.
        assertEquals(before, downloads());
        // The list's answer after the launch opens it once more (see the README); drop that launch.
        while (shadowOf(second).getNextStartedActivityForResult() != null) {
        }

        // Outdated: the installed version opens, then the new list replaces it and opens the new one.
        byte[] v2 = TestHost.pluginZip("version two");
        // Publishing different bytes under the same id changes the catalog entry, so the installed
        // copy is outdated.
        host.catalog(host.publish("demo", v2));
        BridgeMainActivity third = host.open("demo").get();
        nextLaunch(third);
        nextLaunch(third);
        // Exactly one extra download for the update.
        assertEquals(before + 1, downloads());
        // The installed file's md5 must match v2, so the replacement wrote the new bytes.
        assertEquals(TestHost.md5(v2), PluginStatic.encodeFile(installed.getPath()));
    }
}
