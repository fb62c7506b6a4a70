/*
 * Checks the free-data sign-up reached from settings: a settings row opens FreeDataActivity, and a
 * malformed number is turned away with a toast. A valid number sends a request to /i.php, and its
 * answer leaves FreeDataStoreImpl reporting free status. The store's proxies are cleared first so
 * nothing saved earlier can make isFree true in advance. The test then polls the main looper until
 * the stored answer shows and checks the request's parameters.
 */
package com.quabemex.dianjing.ui.freeData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.SettingActivity;
import com.quabemex.freedatasdk.FreeDataStoreImpl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.ApiStubServer;

/** Free-data sign-up by phone number against the stand-in i.php. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFreeDataTest {

    /**
     * Shared by both tests; started once before the class runs.
     */
    private static ApiStubServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.startAndPoint();
    }

    @Test
    public void settingsRowOpensTheSignUp() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_settring_freeData).performClick();
        assertEquals(FreeDataActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongNumberIsRefusedAndARightOneStoresTheProxy() throws Exception {
        FreeDataActivity activity = Robolectric.buildActivity(FreeDataActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.phoneNumberEdit);
        FreeDataStoreImpl store = new FreeDataStoreImpl();
        // Starting from no stored proxies makes isFree false until this test's own request
        // succeeds.
        store.clearProxies(activity);

        phone.setText("12345");
        activity.findViewById(R.id.commit).performClick();
        // Five digits are refused with a toast, no request is answered, and the store stays
        // unchanged.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(store.isFree(activity));

        // Cleared so the awaited request is the one sent for the valid number.
        server.clearRequests();
        phone.setText("13812345678");
        activity.findViewById(R.id.commit).performClick();
        String asked = server.awaitRequest("/i.php", 5000);
        assertNotNull(asked);
        // Up to 250 rounds of 20 ms sleep plus a looper idle, ending once the proxy is stored.
        for (int i = 0; i < 250 && !store.isFree(activity); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(store.isFree(activity));
        Map<String, String> p = ApiStubServer.params(asked);
        // The request carries the fixed a value, the typed number as mobile, and channel 1.
        assertEquals("50233", p.get("a"));
        assertEquals("13812345678", p.get("mobile"));
        assertEquals("1", p.get("channel"));
    }
}
