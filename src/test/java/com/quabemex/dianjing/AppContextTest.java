/*
 * Checks the application built from the manifest under Robolectric. One test checks that startup
 * fills the static fields and services other code reads. The other checks that registration
 * followed by an action report reaches a stub API server. The server is started once and kept in a
 * static field, so the second test can clear its recorded requests and wait for new ones.
 */
package com.quabemex.dianjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.util.LocalUserStore;
import com.quabemex.dianjing.util.PreferenceStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    private static ApiStubServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.startAndPoint();
    }

    @Test
    public void applicationFromManifestSetsWhatCallersRead() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.context);
        assertSame(app, AppContext.appContext);
        assertSame(app, AppContext.instance);
        assertNotNull(AppContext.applicationContext);
        assertNotNull(app.locationClient);
        assertNotNull(AppContext.wallpaperDrawable);
        assertTrue(AppConfig.screenWidth > 0 && AppConfig.screenHeight > 0);
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void registrationThenBeaconReachTheServer() throws Exception {
        // Clears recorded requests and the stored user, so the run starts with no user and
        // awaitRequest only sees this test's requests.
        server.clearRequests();
        LocalUserStore.clearUser();
        ApiClient.registerOrLogin(AppContext.instance);
        assertNotNull(server.awaitRequest("/profiles/", 20000));
        // Waits up to 1000 rounds of 20 ms, about 20 s, for a token to appear; the uid check runs
        // whether or not one came.
        for (int i = 0; i < 1000 && PreferenceStore.getString("atok").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(!PreferenceStore.getUid(AppContext.instance).isEmpty());
        ApiClient.reportAction(AppContext.instance, 14049, "start", "");
        String beacon = server.awaitRequest("/beacons/", 20000);
        assertNotNull(beacon);
        assertEquals("14049", ApiStubServer.params(beacon).get("bid"));
    }
}
