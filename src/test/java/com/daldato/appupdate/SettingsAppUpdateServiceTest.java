/*
 * Drives the update flow end to end under Robolectric against a stub API server. A boot broadcast
 * must schedule an alarm, and the intent that alarm would fire must lead AppUpdateService to send
 * a NEW_UPDATE broadcast. The test does the system's part: it pulls the saved intent out of the
 * alarm's PendingIntent and starts the service with it.
 */
package com.daldato.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quabemex.dianjing.util.PreferenceStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.ApiStubServer;

/** The update library: boot schedules a check, the service's check announces a new version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAppUpdateServiceTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class, before any test runs.
        ApiStubServer.startAndPoint();
    }

    @Test
    public void bootSchedulesTheCheckAndTheCheckAnnouncesTheNewVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new PowerOnReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AppUpdateService.CHECK_UPDATE_ACTION, scheduled.getAction());

        // A user id and a token go into PreferenceStore before the service starts, so its check
        // runs with them present.
        PreferenceStore.setUid(app, "u-appupdate");
        PreferenceStore.setString("atok", "token");
        Robolectric.buildService(AppUpdateService.class, scheduled).create().startCommand(0, 1);
        Intent announced = null;
        // Polls for up to 250 rounds of 20 ms, about 5 s. Each round idles the main looper so work
        // posted to it runs before the recorded broadcasts are scanned.
        for (int i = 0; i < 250 && announced == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.daldato.appupdate.intent.NEW_UPDATE".equals(sent.getAction())) {
                    announced = sent;
                }
            }
        }
        assertNotNull("no NEW_UPDATE broadcast", announced);
        assertTrue(announced.getIntExtra("new_vc", 0) > 13);
        assertTrue(announced.getBundleExtra("update-extras").getString("url").endsWith(".apk"));
    }
}
