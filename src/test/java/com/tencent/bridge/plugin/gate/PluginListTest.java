/*
 * Checks how the plug-in list is fetched and stored: catalog writes the file that the content-list
 * answer returns, and PluginUpdater or the gate turns it into PluginInfo entries. requestList
 * starts one fetch and waits for its callback, whose outcome lands in update and list. The tests
 * cover the gate's view of the list, skipping an entry with an empty digest, and a missing catalog
 * file leaving stored infos unchanged.
 */
package com.tencent.bridge.plugin.gate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.bridge.TestHost;
import com.tencent.bridge.plugin.data.PluginDaoProvider;
import com.tencent.bridge.plugin.data.PluginInfo;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginListTest {
    private TestHost host;
    /**
     * Set from the callback, possibly off the test thread, hence atomic.
     */
    private final AtomicReference<String> update = new AtomicReference<>();
    private final AtomicReference<Map> list = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void requestList() throws InterruptedException {
        new PluginUpdater(host.app, (ok, map) -> {
            // The map is set before the outcome, so once idleUntil sees update, list is already
            // readable.
            list.set(map);
            update.set(ok ? "updated" : "failed");
        }).requestContentList();
        TestHost.idleUntil(() -> update.get() != null);
    }

    @Test
    public void gateAnswersFromListAndStoresIt() throws Exception {
        host.catalog(host.publish("demo", TestHost.pluginZip("v1")));
        PluginGate gate = (PluginGate) host.runtime.getPluginManager();
        // Asks the gate for an id the catalog lacks; the test then waits until the gate can answer
        // for "demo".
        gate.installPlugin("absent", null);
        TestHost.idleUntil(() -> gate.queryPlugin("demo") != null);

        PluginInfo info = (PluginInfo) gate.queryPlugin("demo");
        assertArrayEquals(new String[] {"com.tencent.bridge:demo"}, info.mProcesses);
        assertFalse(gate.isPlugininstalled("demo"));
        assertTrue(gate.isQuit()); // "absent" is not in the list, so it is no longer tracked
        // The updater's lookup with TimedAccessPolicy(0) is expected to return a record equal to
        // the gate's.
        assertEquals(info, new PluginUpdater(host.app, null).getPluginInfo("demo", new TimedAccessPolicy(0)));
        // A successful fetch is expected to leave a positive UpdateTime in the shared preferences.
        assertTrue(host.app.getSharedPreferences("mobileQQ", Context.MODE_MULTI_PROCESS).getInt("UpdateTime", 0) > 0);
    }

    @Test
    public void entryWithoutMd5IsSkippedAndOthersKept() throws Exception {
        // The entry has an empty md5 and length 10, for an id that is not served.
        host.catalog(host.entry("nomd5", "", 10), host.publish("good", TestHost.pluginZip("v1")));
        requestList();
        assertEquals("updated", update.get());
        assertEquals(1, list.get().size());
        assertTrue(list.get().containsKey("good"));
    }

    @Test
    public void missingCatalogIsFailedUpdateAndStoresNothing() throws Exception {
        // Snapshot taken before the fetch. catalog is never called, so the file named by the
        // property does not exist, and the fetch must fail without touching the stored infos.
        Map stored = PluginDaoProvider.getPluginDao().getAllPluginInfos("plugin_info_ext");
        requestList();
        assertEquals("failed", update.get());
        assertNull(list.get());
        assertEquals(stored, PluginDaoProvider.getPluginDao().getAllPluginInfos("plugin_info_ext"));
    }
}
