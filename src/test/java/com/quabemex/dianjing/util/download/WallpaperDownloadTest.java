/*
 * Runs DownloadService and DownloadTask against the stub server for wallpaper urls and checks the
 * saved file, the ".download" temp file and the listener calls. startDownload() builds the service
 * and registers the listener for the url through the binder's DownTaskRegistry before it sends the
 * start intent. It then pumps the main looper until the first event arrives. The tests expect a
 * finished download to reach onStart and a failed one to reach onComplete, both with the url, and
 * the listener records these as "done" and "error". Every test builds a new url from
 * System.nanoTime(), so files from other tests or runs never collide.
 */
package com.quabemex.dianjing.util.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quabemex.dianjing.util.download.DownloadEvents.DownListener;
import com.quabemex.dianjing.util.download.DownloadEvents.DownTaskRegistry;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiStubServer;

/** DownloadService / DownloadTask as the wallpaper grid uses them (down_type 3, listener by url). */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDownloadTest {

    private static ApiStubServer server;
    private Application app;
    private String url;
    private final List<String> events = new ArrayList<String>();
    /**
     * Every onProgress value, in order of arrival.
     */
    private final List<Long> percents = new ArrayList<Long>();

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.startAndPoint();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DownloadPaths.ensureDownloadDir();
        // The stub server is expected to serve bytes for this path; serverBytes reads them to know
        // the expected content.
        url = server.baseUrl() + "/img/wall/2_" + System.nanoTime() + ",300,500.jpg";
    }

    /**
     * Fetches the url directly. This also counts as a request on the server, which is why the
     * cache test clears requests after calling it.
     */
    private byte[] serverBytes() throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static byte[] read(File f) throws Exception {
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    private static void write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    private final DownListener listener = new DownListener.DownListenerStub() {
        public void onStart(String u) { events.add("done " + u); }
        public void onProgress(long percent) { percents.add(percent); }
        public void onComplete(String msg) { events.add("error " + msg); }
    };

    /** Starts the service as VersionUtil.download does: listener set in the registry, then type 6. */
    private ServiceController<DownloadService> startDownload() throws Exception {
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // The listener is registered under the url before the start command, so the first outcome
        // cannot be missed.
        DownTaskRegistry registry = DownTaskRegistry.Stub.asInterface(service.get().onBind(new Intent()));
        registry.setListener(url, listener);
        Intent add = new Intent(app, DownloadService.class).setAction("com.dianjing.download")
                .putExtra("type", 6).putExtra("url", url).putExtra("Listener", true).putExtra("down_type", 3);
        service.withIntent(add).startCommand(0, 1);
        // Waits at most 400 × 20 ms = 8 s and stops at the first event. It returns even with no
        // event, and the assertions then fail.
        for (int i = 0; i < 400 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return service;
    }

    @Test
    public void interruptedDownloadResumesFromTheSavedPart() throws Exception {
        byte[] full = serverBytes();
        // For a picture of 1000 bytes, part is 500, and the temp file holds 500 zero bytes.
        int part = full.length / 2;
        // The saved part is marked (zeros), so the result shows which bytes came from the resumed request.
        File temp = new File(DownloadPaths.getFilePath(url) + ".download");
        write(temp, new byte[part]);

        startDownload();
        assertEquals(Arrays.asList("done " + url), events);
        byte[] got = read(new File(DownloadPaths.getFilePath(url)));
        assertEquals(full.length, got.length);
        // With 1000 bytes, bytes 0 to 499 must still be zero and bytes 500 to 999 must match the
        // server's. This shows that only the rest of the file was requested and the saved part was
        // kept.
        assertArrayEquals(new byte[part], Arrays.copyOfRange(got, 0, part));
        assertArrayEquals(Arrays.copyOfRange(full, part, full.length), Arrays.copyOfRange(got, part, got.length));
        // Once the download finishes, the temp file must be gone.
        assertFalse(temp.exists());
        assertEquals(Long.valueOf(100), percents.get(percents.size() - 1));
        // Progress counts the saved half, so even the first value is expected to be above 50; the
        // last must be 100.
        assertTrue(percents.get(0) > 50);
    }

    @Test
    public void missingPictureIsReportedAsAnErrorAndNotSaved() throws Exception {
        // The 404 applies only to this url's path, and the finally block removes it even on
        // failure. The class has no @After, so otherwise the canned answer would reach later
        // tests.
        server.respondWith(new URL(url).getPath(), 404, "{\"msg\":\"not found\"}");
        try {
            startDownload();
        } finally {
            server.clearResponses();
        }
        assertEquals(Arrays.asList("error " + url), events);
        // A failed download must leave no file at the target path.
        assertFalse(new File(DownloadPaths.getFilePath(url)).exists());
    }

    @Test
    public void alreadyDownloadedFileIsReportedWithoutAnotherRequest() throws Exception {
        File target = new File(DownloadPaths.getFilePath(url));
        write(target, serverBytes());
        // Cleared after serverBytes made its own request, so an empty list proves that the service
        // itself sent none.
        server.clearRequests();

        startDownload();
        assertEquals(Arrays.asList("done " + url), events);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void completeFileIsNotOverwrittenByTheEmptyTempFile() throws Exception {
        byte[] full = serverBytes();
        File target = new File(DownloadPaths.getFilePath(url));
        write(target, full);
        final List<String> result = new ArrayList<String>();
        // Runs a DownloadTask directly with its own OkHttpClient. The complete target already
        // exists and no temp file is present; the task is expected to finish without changing the
        // target.
        DownloadTask task = new DownloadTask(app, url, new OkHttpClient(), DownloadPaths.downloadDir,
                new BaseDownloadTaskListener() {
                    public void finishDownload(DownloadTask t) { result.add("finish"); }
                    public void errorDownload(DownloadTask t, Throwable e) { result.add("error " + e); }
                });
        // The task runs on the pool, and the loop idles the main looper so the callbacks posted
        // back to it are delivered.
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        for (int i = 0; i < 400 && result.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("finish"), result);
        assertArrayEquals(full, read(target));
        assertFalse(new File(target.getPath() + ".download").exists());
    }
}
