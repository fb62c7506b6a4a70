/*
 * Exercises AppUpdater's version check and MediaUtil's APK download against the stub API server,
 * using a plain Activity whose only content is a bare View passed to the check. The helper check()
 * makes one version request and waits until the server receives it. It then pumps the main looper
 * until the callback records a result in found or error, or until a toast appears; the tests read
 * those fields afterwards. Stub responses are cleared after each test, so the first test sees the
 * server's default answer, while the second sets each answer before calling check().
 */
package com.quabemex.dianjing.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quabemex.dianjing.util.download.DownloadPaths;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import stubserver.ApiStubServer;

/** The version check against /appversions/ and the APK download with its notification. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateTest {

    /**
     * Shared by both tests and started once before either of them.
     */
    private static ApiStubServer server;
    private Activity activity;
    private View view;
    /**
     * Holds the URL, intro and version name from onNewVersion, in that order; found[0] stays null
     * when no version is offered.
     */
    private final String[] found = new String[3];
    /**
     * Holds the exception passed to onError, or null when onError was not called.
     */
    private Exception error;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.startAndPoint();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new View(activity);
        activity.setContentView(view);
        // Each test starts with a uid and an "atok" token stored in PreferenceStore.
        PreferenceStore.setUid(activity, "u-update");
        PreferenceStore.setString("atok", "token");
    }

    @After
    public void tearDown() {
        // Removes the responses a test set, so the next test gets the server's defaults.
        server.clearResponses();
    }

    @Test
    public void newerVersionIsOfferedAndItsApkDownloadedAndOpened() throws Exception {
        check();
        assertNotNull("no new version offered", found[0]);
        String url = found[0];
        // Deletes any APK left by an earlier run, so the size and checksum assertions reflect this
        // download.
        new File(DownloadPaths.getFilePath(url)).delete();

        MediaUtil.downloadUpdate(activity, url, found[2]);
        Intent install = null;
        // Polls up to 250 times at 20 ms each, about 5 s, until the installer intent has been
        // captured and a non-empty value is stored under the APK's file name.
        for (int i = 0; i < 250 && (install == null || PreferenceStore.getString(fileName(url)).isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so it is only called until one
            // is captured.
            if (install == null) {
                install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        assertNotNull("installer not opened", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(DownloadPaths.getFilePath(url));
        assertTrue(apk.isFile() && apk.length() > 0);
        // The value stored under the file name must equal the MD5 of the downloaded file.
        assertEquals(FileHashUtil.getFileMd5(apk.getPath()), PreferenceStore.getString(fileName(url)));
        // The installer reads the package through the app's provider, with a read grant.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver must give the same bytes as the file on disk.
        try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void sameVersionOrMissingAnswerSaysLatest() throws Exception {
        // This answer carries version code 13 and name V2.2.0; the test expects no offer and the
        // latest-version toast.
        server.respondWith("/appversions/", 200, "{\"url\":\"http://x/a.apk\",\"ver\":\"13\",\"intro\":\"i\",\"vname\":\"V2.2.0\"}");
        check();
        assertNull(found[0]);
        assertEquals(activity.getString(com.quabemex.dianjing.R.string.latestversion), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A 404 is expected to be treated the same as having no newer version.
        server.respondWith("/appversions/", 404, "{}");
        check();
        assertNull(found[0]);
        assertEquals(activity.getString(com.quabemex.dianjing.R.string.latestversion), ShadowToast.getTextOfLatestToast());

        server.respondWith("/appversions/", 500, "{}");
        check();
        // A 500 is expected to show a fixed server-error toast instead.
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());

        server.respondWith("/appversions/", 200, "not json");
        check();
        // A 200 response whose body is not JSON is expected to reach onError with the parse
        // exception.
        assertTrue(error instanceof JSONException);
    }

    private void check() throws InterruptedException {
        found[0] = null;
        error = null;
        ShadowToast.reset();
        // A one-element array, so the anonymous callback can set the flag.
        final boolean[] done = new boolean[1];
        // Cleared so that awaitRequest matches only the request made by this call.
        server.clearRequests();
        AppUpdater.checkAppVersion(view, true, 2, new AppUpdater.UpdateCallback() {
            @Override
            public void onNewVersion(String url, String intro, String vname) {
                found[0] = url;
                found[1] = intro;
                found[2] = vname;
                done[0] = true;
            }

            @Override
            public void onError(Exception e) {
                error = e;
                done[0] = true;
            }
        }, activity);
        assertNotNull(server.awaitRequest("/appversions/", 5000));
        // Runs up to 100 rounds of 20 ms, about 2 s, and stops early on a callback or on any
        // toast. The tests expect a toast rather than a callback for the latest-version and
        // server-error answers.
        for (int i = 0; i < 100 && !done[0] && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Gives the key under which the test expects the download's MD5 in PreferenceStore;
     * FileNameUtil derives it from the URL.
     */
    private static String fileName(String url) {
        return com.quabemex.dianjing.FileNameUtil.getFileName(url);
    }
}
