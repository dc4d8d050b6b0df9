/*
 * Gathers everything the bridge talks to in one object: the attached runtime, the catalog file
 * whose path it puts in the bridge.catalog system property, and a local HTTP server that serves
 * byte arrays from files by request path. The server sends a full response in two halves, so a
 * test can cut a body short (truncated) or freeze it midway (held). A Range request gets the rest
 * of the body, and every request is logged in requests. Tests fill files and the catalog through
 * publish, entry and catalog, open the screen with open and wait with idleUntil; close must run
 * afterwards.
 */
package com.tencent.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.bridge.activity.BridgeMainActivity;
import com.tencent.mobileqq.pluginsdk.PluginStatic;
import com.tencent.qphone.base.util.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part in the tests: the runtime, the plug-in list, and an HTTP server on 127.0.0.1. */
public class TestHost {
    /**
     * Robolectric's application object, cast to the base class the runtime is attached to.
     */
    public final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    public final BridgeRuntime runtime = new BridgeRuntime();
    /**
     * Body per request path, such as "/demo.zip"; concurrent because handler threads read it while
     * tests add to it.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Each entry is the path, plus a space and the Range header when one was sent, e.g. "/r.zip
     * bytes=150-"; guarded by synchronizing on the list, since handlers run on pool threads.
     */
    public final List<String> requests = new ArrayList<>();
    /**
     * Paths whose response is dropped after the first half; concurrent for the same reason as
     * files.
     */
    public final Set<String> truncated = ConcurrentHashMap.newKeySet();
    /** While set, the second half of each body waits for it. */
    public volatile CountDownLatch held;
    public final HttpServer server;

    public TestHost() throws IOException {
        // Port 0 lets the system pick a free port; url reads back the port chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String range = exchange.getRequestHeaders().getFirst("Range");
            synchronized (requests) {
                requests.add(path + (range == null ? "" : " " + range));
            }
            byte[] body = files.get(path);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (range != null) {
                // Keeps only the digits of the header, so "bytes=150-" gives 150; for a 300-byte
                // body the answer is 206 with "bytes 150-299/300" and the last 150 bytes.
                int from = Integer.parseInt(range.replaceAll("\\D", ""));
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                exchange.sendResponseHeaders(206, body.length - from);
                exchange.getResponseBody().write(body, from, body.length - from);
            } else {
                // Announces the full length but first writes only length/2 bytes, e.g. 150 of 301,
                // and flushes them, so the client holds a partial file while the rest is withheld.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                if (truncated.contains(path)) {
                    exchange.close(); // cuts the connection short of the announced length
                    return;
                }
                // Reads the volatile field once, so a test replacing it meanwhile doesn't change
                // which latch this response waits on; the wait ends on countDown or after 10 s,
                // whichever comes first.
                CountDownLatch latch = held;
                if (latch != null) {
                    try {
                        latch.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // The second part is length minus half, 151 bytes for 301, so odd lengths still
                // add up to the whole body.
                exchange.getResponseBody().write(body, body.length / 2, body.length - body.length / 2);
            }
            exchange.close();
        });
        // A cached pool gives each request its own thread, so one held response does not block the
        // others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // The catalog path is shared with the content-list answer, which reads this file; the file
        // exists only after catalog has been called.
        System.setProperty("bridge.catalog", new File(app.getCacheDir(), "catalog.json").getPath());
        runtime.attach(app, "10001");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves the file and writes its catalog entry, so the list names it with its md5 and length. */
    public String publish(String id, byte[] body) throws IOException {
        // Keyed by "/<id>.zip", the same path that entry puts in the url.
        files.put("/" + id + ".zip", body);
        return entry(id, md5(body), body.length);
    }

    /**
     * The digest PluginStatic.encodeFile gives for the bytes; it goes through a temp file because
     * the call takes a path.
     */
    public static String md5(byte[] body) throws IOException {
        File tmp = File.createTempFile("plugin", ".zip");
        Files.write(tmp.toPath(), body);
        return PluginStatic.encodeFile(tmp.getPath());
    }

    /**
     * Builds one catalog JSON object; for id "demo" the url is this server's "/demo.zip", the name
     * is "demo.apk" and the process name ends in ":demo". Values are pasted in without escaping,
     * so an id must not contain quotes.
     */
    public String entry(String id, String md5, long length) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + id + ".apk\",\"md5\":\"" + md5 + "\",\"url\":\"" + url("/" + id + ".zip")
                + "\",\"version\":\"1.0\",\"length\":" + length + ",\"process\":\"com.tencent.bridge:" + id + "\"}";
    }

    /**
     * Overwrites the catalog with the given entries under "resource"; with no arguments the list
     * is empty, so every id is unknown.
     */
    public void catalog(String... entries) throws IOException {
        Files.write(new File(System.getProperty("bridge.catalog")).toPath(),
                ("{\"resource\":[" + String.join(",", entries) + "]}").getBytes("UTF-8"));
    }

    /**
     * Different content strings give different bytes and so different digests, which lets tests
     * tell versions apart.
     */
    public static byte[] pluginZip(String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(content.getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("lib/x86/libdemo.so"));
            zip.write(("so of " + content).getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    /** Opens the screen as the host does, for the plug-in with this id. */
    public ActivityController<BridgeMainActivity> open(String id) {
        Intent intent = new Intent(app, BridgeMainActivity.class).putExtra("distPluginName", id)
                .putExtra("distParamsString", "{\"mPluginID\":\"" + id + "\",\"mPluginName\":\"" + id + ".apk\","
                        + "\"mConponentName\":\"com.example.demo.MainActivity\","
                        + "\"mProxyActivityClass\":\"com.tencent.mobileqq.pluginsdk.PluginProxyActivity\",\"mRequestCode\":7}");
        ActivityController<BridgeMainActivity> controller = Robolectric.buildActivity(BridgeMainActivity.class, intent);
        // IInit is called on the bare instance before create(), so it runs before any lifecycle
        // callback.
        controller.get().IInit(id, null, null, null, null, false, 0);
        return controller.create().start().resume();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Uses a wall-clock deadline. A condition that is already true returns at once without
        // idling the looper. Each pass drains the main looper, then sleeps 10 ms so download and
        // server threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public void close() {
        // Releases any handler still waiting on the latch before stopping, so no response stays
        // blocked for up to 10 s; stop(0) does not wait for open exchanges.
        if (held != null) {
            held.countDown();
        }
        server.stop(0);
    }
}
