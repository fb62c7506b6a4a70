/*
 * Tests the routing AppStart does for launcher and HOME intents by building it and reading which
 * activity it started. The first test follows the first-use flag from the guide to the main
 * screen. The second picks a test desktop through UnLockActivity's chooser and checks that HOME
 * then opens it. It also checks that while the lock window is shown, HOME starts nothing and the
 * desktop is recorded in LockScreenActivity.pendingIntentUri.
 */
package com.quabemex.dianjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.quabemex.dianjing.ui.GuideActivity;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.MainActivity;
import com.quabemex.dianjing.ui.UnLockActivity;
import com.quabemex.dianjing.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiStubServer;
import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs AppStart through setup and returns the component of the activity it started. It takes
     * that intent off the recorded queue and expects one to be there, since a null would throw.
     */
    private ComponentName launch(Intent intent) {
        Robolectric.buildActivity(AppStart.class, intent).setup();
        return shadowOf(app).getNextStartedActivity().getComponent();
    }

    @Test
    public void firstUseOpensTheGuideAndLaterTheMainScreen() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The first-use flag has not yet been set to false, so the launcher intent leads to the
        // guide.
        assertEquals(GuideActivity.class.getName(), launch(main).getClassName());
        assertTrue(AppStart.started);
        PreferenceStore.setBoolean(PreferenceStore.KEY_FIRST_USE, false);
        assertEquals(MainActivity.class.getName(), launch(main).getClassName());
    }

    @org.junit.BeforeClass
    public static void server() {
        ApiStubServer.startAndPoint();
    }

    @Test
    public void homeKeyGuideSavesTheDesktopThatHomeOpens() throws Exception {
        // Created first, so its constructor resets shared static state and registers
        // KeyGuardService's binder before anything is launched.
        LockTestHost host = new LockTestHost();
        PreferenceStore.setBoolean(PreferenceStore.KEY_FIRST_USE, false);
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Before a desktop is chosen, HOME goes the launcher's way
        assertEquals(MainActivity.class.getName(), launch(new Intent(homeIntent)).getClassName());

        ResolveInfo desk = new ResolveInfo();
        desk.activityInfo = new ActivityInfo();
        desk.activityInfo.packageName = "org.example.desk";
        desk.activityInfo.name = "org.example.desk.Home";
        desk.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        desk.activityInfo.applicationInfo.packageName = "org.example.desk";
        desk.activityInfo.applicationInfo.nonLocalizedLabel = "Desk";
        desk.nonLocalizedLabel = "Desk";
        // Registers one desktop for the HOME intent so the package manager lists it; its names and
        // label make up the value checked below.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(homeIntent, desk);

        UnLockActivity guide = Robolectric.buildActivity(UnLockActivity.class,
                new Intent(app, UnLockActivity.class).putExtra("from", "setting")).setup().get();
        guide.onClick(guide.findViewById(R.id.step3));
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Picks the last row of the chooser dialog's list, which should be the desktop registered
        // above.
        shadowOf(list).performItemClick(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The saved value is the package, class and label joined by #.
        assertEquals("org.example.desk#org.example.desk.Home#Desk",
                app.getSharedPreferences("default_desk", Context.MODE_PRIVATE).getString("default", ""));

        assertEquals(new ComponentName("org.example.desk", "org.example.desk.Home"), launch(new Intent(homeIntent)));

        // While the lock window shows, HOME keeps it up and opens the desktop only after the unlock
        StandOutWindow.show(app, LockScreenActivity.class, StandOutWindow.DEFAULT_ID);
        host.pump();
        // Drains the activities the lock window started, so the next check sees only what AppStart
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the lock window's own companion screen
        }
        Robolectric.buildActivity(AppStart.class, new Intent(homeIntent)).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(LockScreenActivity.pendingIntentUri.contains("org.example.desk/.Home"));
    }
}
