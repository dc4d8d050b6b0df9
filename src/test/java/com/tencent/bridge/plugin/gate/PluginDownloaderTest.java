/*
 * Exercises PluginDownloader, and the library Downloader it builds on, against the TestHost
 * server, which each test steers through files, truncated and held. Callbacks arrive on download
 * threads, so events and results are copy-on-write lists and each test waits with idleUntil until
 * the expected count appears. The first three tests go through requestDownload and
 * DownloadCallback and check the file in the download folder. The last two use a Downloader from
 * DownloaderFactory directly with their own listener, covering a queued cancel, the synchronous
 * form and resume turned off.
 */
package com.tencent.bridge.plugin.gate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.component.network.DownloaderFactory;
import com.qq.component.network.downloader.DownloadResult;
import com.qq.component.network.downloader.Downloader;
import com.tencent.bridge.TestHost;
import com.tencent.bridge.plugin.data.PluginDaoProvider;
import com.tencent.bridge.plugin.data.PluginInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginDownloaderTest {
    private TestHost host;
    private PluginDownloader downloader;
    /**
     * Records each callback as text, e.g. "finished true a" or "cancelled held", so tests can
     * compare exact sequences.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onCancelled(String pluginId) {
            events.add("cancelled " + pluginId);
        }

        @Override
        public void onFinished(boolean success, String pluginId) {
            events.add("finished " + success + " " + pluginId);
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        downloader = new PluginDownloader(host.runtime);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The length is the served body's size, and the url points at "/<id>.zip" on the test server.
     */
    private PluginInfo info(String id, byte[] body) {
        return PluginInfo.create(id, id, "md5", host.url("/" + id + ".zip"), "1.0", body.length);
    }

    /**
     * The file that PluginDownloader is expected to fill with a plug-in's bytes.
     */
    private File downloaded(String id) {
        return PluginDaoProvider.getPluginDao().getPluginFile("plugin_download_ext", id);
    }

    @Test
    public void downloadsIntoDownloadFolderOrReportsFailure() throws Exception {
        byte[] body = TestHost.pluginZip("v1");
        host.files.put("/a.zip", body);
        assertTrue(downloader.requestDownload(info("a", body), callback));
        // Nothing is served at "/gone.zip", so the server answers 404 and this request is expected
        // to finish with false.
        assertTrue(downloader.requestDownload(info("gone", body), callback));
        TestHost.idleUntil(() -> events.size() == 2);

        assertTrue(events.contains("finished true a"));
        assertTrue(events.contains("finished false gone"));
        assertArrayEquals(body, Files.readAllBytes(downloaded("a").toPath()));
    }

    @Test
    public void cancelWhileBodyIsHeldBackReportsOnlyCancel() throws Exception {
        byte[] body = TestHost.pluginZip("v1");
        host.files.put("/held.zip", body);
        host.held = new CountDownLatch(1);
        downloader.requestDownload(info("held", body), callback);
        // A non-empty file means the first half has been written and the server is now waiting on
        // the latch.
        TestHost.idleUntil(() -> downloaded("held").length() > 0);

        downloader.cancelDownload("held");
        host.held.countDown();
        // Gives a download thread that kept going after the cancel time to write and report before
        // the checks.
        Thread.sleep(300);
        TestHost.idleUntil(() -> true);
        // Only the cancel may be reported, and the file must stop at the first half, e.g. 150
        // bytes of a 300-byte body.
        assertEquals(List.of("cancelled held"), events);
        assertEquals(body.length / 2, downloaded("held").length());
    }

    @Test
    public void resumesStoppedDownloadWithRange() throws Exception {
        byte[] body = TestHost.pluginZip("resumed");
        host.files.put("/r.zip", body);
        // The server closes the connection after half the body, so the first try fails and leaves
        // length/2 bytes on disk.
        host.truncated.add("/r.zip");
        downloader.requestDownload(info("r", body), callback);
        TestHost.idleUntil(() -> events.size() == 1);
        assertEquals("finished false r", events.get(0));
        assertEquals(body.length / 2, downloaded("r").length());

        host.truncated.clear();
        // Same id again: the test expects a request with Range "bytes=<half>-" and the whole body
        // once the served rest is appended.
        downloader.requestDownload(info("r", body), callback);
        TestHost.idleUntil(() -> events.size() == 2);
        assertEquals("finished true r", events.get(1));
        assertTrue(host.requests.contains("/r.zip bytes=" + body.length / 2 + "-"));
        assertArrayEquals(body, Files.readAllBytes(downloaded("r").toPath()));
    }

    /**
     * Filled by the listener below, with "success <status>" or "failure".
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final com.qq.component.network.downloader.DownloadListener listener = new com.qq.component.network.downloader.DownloadListener() {
        public void onStart(String url) {
        }

        public void onSuccess(String url, DownloadResult result) {
            results.add("success " + result.getStatus().getValue());
        }

        public void onProgress(String url, long downloaded, float percent) {
        }

        public void onFailure(String url, DownloadResult result) {
            results.add("failure");
        }
    };

    @Test
    public void queuedCancelNeverTouchesFileAndSyncFormWaits() throws Exception {
        host.files.put("/q.zip", TestHost.pluginZip("queued"));
        List<Runnable> queue = new CopyOnWriteArrayList<>();
        Downloader library = DownloaderFactory.getDownloader("queued");
        // Tasks are collected instead of run, so the cancel below reaches a download that has not
        // started.
        library.setExecutor(queue::add);
        File target = new File(host.app.getCacheDir(), "q");
        library.download(host.url("/q.zip"), target.getPath(), listener);
        library.cancel(host.url("/q.zip"), listener);
        // Running the queued task after the cancel must neither create the target nor call the
        // listener.
        queue.remove(0).run();
        assertFalse(target.exists());
        assertTrue(results.isEmpty());

        // With the executor set to null, the four-argument form with true is expected to finish
        // before returning, so the success with status 200 is already recorded when the check
        // runs.
        library.setExecutor(null);
        assertTrue(library.download(host.url("/q.zip"), new String[] {target.getPath()}, true, listener));
        assertEquals(List.of("success 200"), results);
    }

    @Test
    public void withResumeOffEveryTryStartsFromNothing() throws Exception {
        byte[] body = TestHost.pluginZip("plain");
        host.files.put("/p.zip", body);
        host.truncated.add("/p.zip");
        Downloader plain = DownloaderFactory.getDownloader("plain");
        // With resume off, the partial file from the failed try must not lead to a Range request;
        // the second try fetches the whole body, and the file ends up equal to it.
        plain.enableResume(false);
        File target = new File(host.app.getCacheDir(), "p");
        plain.download(host.url("/p.zip"), target.getPath(), listener);
        TestHost.idleUntil(() -> results.size() == 1);
        host.truncated.clear();
        plain.download(host.url("/p.zip"), target.getPath(), listener);
        TestHost.idleUntil(() -> results.size() == 2);

        assertEquals(List.of("failure", "success 200"), results);
        assertFalse(host.requests.toString().contains("bytes="));
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
    }
}
