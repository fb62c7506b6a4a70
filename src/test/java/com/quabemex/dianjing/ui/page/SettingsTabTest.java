/*
 * Drives the settings page inside a Robolectric activity and checks what each control leaves
 * behind. Toggles must write booleans to PreferenceStore, and a freshly built page must read them
 * back. Each row's click is read back as the intent recorded by the host activity's shadow. The
 * exit confirmation is checked through the two service intents the Host subclass records. The
 * update row must send a request to the stub server, whose reply is posted back and shows a
 * dialog. setUp builds a new Host and page for every test, while the server is started once for
 * the class and shared by all tests.
 */
package com.quabemex.dianjing.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quabemex.dianjing.LockScreenService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.gesturepsw.PasswordOptionsActivity;
import com.quabemex.dianjing.ui.AboutActivity;
import com.quabemex.dianjing.ui.FeedbackActivity;
import com.quabemex.dianjing.ui.MainActivity;
import com.quabemex.dianjing.ui.UnLockActivity;
import com.quabemex.dianjing.ui.customview.MainPageContainer;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.download.DownloadService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiStubServer;

/** The settings tab (SettingPage2) as MainPageContainer builds it inside an activity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * Started once by startAndPoint for the whole class; awaitRequest and params read back the
     * requests it recorded.
     */
    private static ApiStubServer server;
    private Activity host;
    private SettingPage2 page;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.startAndPoint();
    }

    @Before
    public void setUp() {
        // Host is used rather than a plain Activity so that every startService call is recorded in
        // its started list.
        host = Robolectric.buildActivity(Host.class).setup().get();
        page = new SettingPage2(host);
        host.setContentView(page);
        // onResume runs only after the page is the host's content view, and before any test clicks
        // it.
        page.onResume();
    }

    @Test
    public void togglesSaveTheirStateAndShowItWhenBuiltAgain() {
        // ids and keys are parallel arrays: index i's toggle is expected to store under keys[i],
        // e.g. index 1 pairs updata_togbtn with "updata".
        int[] ids = {R.id.wallpaper_togbtn, R.id.updata_togbtn, R.id.advertising_togbtn, R.id.auto_play_togbtn};
        String[] keys = {"automatic_wallpaper", "updata", "advertising", "auto_play"};
        for (int i = 0; i < ids.length; i++) {
            ToggleButton toggle = (ToggleButton) page.findViewById(ids[i]);
            // Each toggle must start checked; after the click the key is read with default true,
            // so a key that was never written fails the assertion.
            assertTrue(keys[i], toggle.isChecked());
            toggle.performClick();
            assertFalse(keys[i], PreferenceStore.getBooleanWithDefault(keys[i], true));
        }
        // A second page built on the same host gets no onResume, so its unchecked toggles show
        // that the stored values are read when the page is constructed.
        SettingPage2 again = new SettingPage2(host);
        for (int id : ids) {
            assertFalse(((ToggleButton) again.findViewById(id)).isChecked());
        }
        ((ToggleButton) again.findViewById(R.id.updata_togbtn)).performClick();
        // Read with default false, so only a real write of true passes; together with the loop
        // this shows the toggle stores both states.
        assertTrue(PreferenceStore.getBooleanWithDefault("updata", false));
    }

    @Test
    public void rowsOpenTheirScreens() {
        // Each click pops the next intent from the shadow's queue. A row that started no activity
        // would make getComponent fail on null, and one that started two would shift every later
        // check.
        assertEquals(FeedbackActivity.class.getName(), click(R.id.rl_settring_feedback).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(R.id.rl_setting_about).getComponent().getClassName());
        assertEquals(PasswordOptionsActivity.class.getName(), click(R.id.rl_settring_gespsw).getComponent().getClassName());
        Intent unlock = click(R.id.isfirst);
        assertEquals(UnLockActivity.class.getName(), unlock.getComponent().getClassName());
        // The unlock screen receives "setting" in its "from" extra when opened from this row.
        assertEquals("setting", unlock.getStringExtra("from"));
        Intent faq = click(R.id.rl_settring_problems);
        // The FAQ row opens WebActivity and passes the page address in the "url" extra.
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("http://faq.example", faq.getStringExtra("url"));
        Intent system = click(R.id.rl_settring_unlock);
        // This row leaves the app for the system's lock settings, which are identified here only
        // by class name.
        assertEquals("com.android.settings.ChooseLockGeneric", system.getComponent().getClassName());
        // After resume, the status text beside the lock row must equal the app's no string.
        assertEquals(((TextView) page.findViewById(R.id.jiesuo_setting_text)).getText().toString(),
                host.getString(R.string.no));
    }

    @Test
    public void inTheMainScreenTheCustomWallpaperRowOpensItsPhotoMenu() {
        // A whole MainActivity is built so that the tab is the instance MainPageContainer created,
        // not one constructed directly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking shezhi switches to the settings tab; page index 2 of the container is then cast
        // to SettingPage2.
        main.findViewById(R.id.shezhi).performClick();
        SettingPage2 tab = (SettingPage2) ((MainPageContainer) main.findViewById(R.id.page_container)).getPage(2);
        tab.findViewById(R.id.rl_settring_custom_wallpaper).performClick();
        // The menu is taken from the application shadow's latest popup window and must contain the
        // photo chooser button.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertNotNull(menu.getContentView().findViewById(R.id.bt_photochoosertask));
    }

    @Test
    public void exitStopsTheLockAndDownloadServices() {
        // The exit click only shows a confirmation dialog; nothing is stored or started until
        // submit_btn is clicked below.
        page.findViewById(R.id.exit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.isExitdianjing),
                ((TextView) dialog.getWindow().findViewById(R.id.step3_text_dialog)).getText().toString());
        dialog.getWindow().findViewById(R.id.submit_btn).performClick();

        // Confirming stores close_self as true and a positive offlinelimittime.
        assertTrue(PreferenceStore.getBoolean("close_self"));
        assertTrue(PreferenceStore.getLong("offlinelimittime") > 0);
        List<Intent> started = ((Host) host).started;
        // Exactly two starts, checked by index: the lock screen service with exit set to true
        // first, then DownloadService with its action and type 7.
        assertEquals(2, started.size());
        Intent lock = started.get(0);
        assertEquals(LockScreenService.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("exit", false));
        Intent download = started.get(1);
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("com.dianjing.download", download.getAction());
        assertEquals(7, download.getIntExtra("type", 0));
    }

    @Test
    public void updateCheckShowsTheNewVersionDialog() throws Exception {
        // A uid and an access token are stored before the click; the request below is then checked
        // for its ver and pkg parameters.
        PreferenceStore.setUid(host, "u-settings");
        PreferenceStore.setString("atok", "token");
        page.findViewById(R.id.rl_setting_update).performClick();

        // The reply arrives off the main thread, so awaitDialog keeps idling the main looper until
        // the dialog shows.
        AlertDialog dialog = awaitDialog();
        assertNotNull("no update dialog", dialog);
        assertEquals("版本更新", ((TextView) dialog.getWindow().findViewById(R.id.tv_dialog_title_text)).getText().toString());
        assertFalse(((TextView) dialog.getWindow().findViewById(R.id.step3_text_dialog)).getText().toString().isEmpty());
        // Waits for the recorded request to /appversions/, passing 1000 as the stub's wait limit;
        // params splits its query into name/value pairs.
        String asked = server.awaitRequest("/appversions/", 1000);
        assertEquals("13", ApiStubServer.params(asked).get("ver"));
        assertEquals("com.quabemex.dianjing", ApiStubServer.params(asked).get("pkg"));
        // The version the server reported is stored as a string under serverversion and must parse
        // above the 13 that was sent.
        assertTrue(Integer.parseInt(PreferenceStore.getString("serverversion")) > 13);
    }

    /** Keeps a copy of each service intent, as the system does: the page reuses one Intent. */
    public static class Host extends Activity {
        /**
         * Intents in start order; exitStopsTheLockAndDownloadServices reads them by index 0 and 1.
         */
        final List<Intent> started = new ArrayList<Intent>();

        @Override
        public ComponentName startService(Intent service) {
            started.add(new Intent(service));
            return super.startService(service);
        }
    }

    /**
     * Clicks the view with this id on the setUp page and returns the next activity intent the
     * host's shadow recorded, or null if none was started.
     */
    private Intent click(int id) {
        page.findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    /** The reply comes on an OkHttp thread and is posted to the main looper. */
    static AlertDialog awaitDialog() throws InterruptedException {
        // 250 rounds with a 20 ms sleep give about 250 × 20 = 5000 ms before giving up; each round
        // idles the main looper first so that posted replies run.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog that exists but is not showing keeps the loop going.
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(20);
        }
        // Returning null lets the caller fail with its own "no update dialog" message.
        return null;
    }
}
