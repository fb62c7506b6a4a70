/*
 * Covers settings as an activity and as a floating window service, the about screen, the feedback
 * form and the full-screen ad, using Robolectric and a shared API server. Preferences are written
 * through PreferenceStore before screens are built and read back after clicks, so the store is the
 * state shared by test and app. Steps that talk to the server are followed by loops that sleep
 * briefly and idle the main looper until the response's effect shows or a round limit runs out.
 * Started activities and services are read back from Robolectric's shadows in the order they were
 * started.
 */
package com.quabemex.dianjing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.util.PreferenceStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import stubserver.ApiStubServer;

/** Settings as an activity, about, feedback and the full-screen ad. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private static ApiStubServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.startAndPoint();
    }

    @Test
    public void settingActivityShowsSavedTogglesAndItsRowsOpenScreens() {
        // Saved as false before the activity is built, so the toggle shows it. The wallpaper
        // toggle has nothing saved and still shows checked.
        PreferenceStore.setBoolean("advertising", false);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((ToggleButton) activity.findViewById(R.id.advertising_togbtn)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.wallpaper_togbtn)).isChecked());
        ((ToggleButton) activity.findViewById(R.id.wallpaper_togbtn)).performClick();
        // The click saves false. Reading with a default of true means an unsaved value could not
        // pass this check.
        assertFalse(PreferenceStore.getBooleanWithDefault("automatic_wallpaper", true));

        activity.findViewById(R.id.rl_settring_feedback).performClick();
        // getNextStartedActivity pops one start per call, so each row is checked right after its
        // own click.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_setting_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View exit = activity.findViewById(R.id.exit);
        assertTrue(exit instanceof RelativeLayout);
        exit.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the exit. Idling runs the posted work so the preference and
        // the service starts are recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceStore.getBoolean("close_self"));
        // Both starts carry exit=true; the one Intent is reused, so what stays recorded is its last form.
        java.util.List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        // Exactly two service starts; the first carries the exit flag and the second the type 7.
        assertEquals(2, started.size());
        assertTrue(started.get(0).getBooleanExtra("exit", false));
        assertEquals(7, started.get(1).getIntExtra("type", 0));
    }

    @Test
    public void settingWindowRowsOpenTheirWindows() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Under Robolectric, show() only records a service start. The intent is taken and the
        // service is created and given startCommand by hand so that its window 0 exists.
        wei.mark.standout.StandOutWindow.show(app, SettingPage.class, 0);
        Intent show = shadowOf(app).getNextStartedService();
        SettingPage page = Robolectric.buildService(SettingPage.class, show).create().startCommand(0, 1).get();
        View window = page.getWindow(0);
        assertTrue(window.findViewById(R.id.exit) instanceof RelativeLayout);
        // The window shows the same version name as the about screen.
        assertEquals("V2.2.0", ((TextView) window.findViewById(R.id.version_text)).getText().toString());

        window.findViewById(R.id.rl_setting_about).performClick();
        // In the window, rows start other window services instead of activities.
        assertEquals(AboutUsPage.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        window.findViewById(R.id.rl_settring_feedback).performClick();
        Intent showFeedback = shadowOf(app).getNextStartedService();
        // The feedback show intent is kept so FeedbackPage can be built from it at the end.
        assertEquals(FeedbackPage.class.getName(), showFeedback.getComponent().getClassName());

        // The window checks for updates without a callback: the answer is only remembered.
        PreferenceStore.setUid(app, "u-window");
        PreferenceStore.setString("atok", "token");
        // serverversion is seeded with 1 so the loop below can tell when the server's answer has
        // been stored.
        PreferenceStore.setString("serverversion", "1");
        server.clearRequests();
        window.findViewById(R.id.rl_setting_update).performClick();
        assertNotNull(server.awaitRequest("/appversions/", 5000));
        // Up to 250 rounds of 20 ms; it stops as soon as the stored version changes.
        for (int i = 0; i < 250 && "1".equals(PreferenceStore.getString("serverversion")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(Integer.parseInt(PreferenceStore.getString("serverversion")) > 13);

        // The feedback window's buttons reach the page through android:onClick as well.
        FeedbackPage feedback = Robolectric.buildService(FeedbackPage.class, showFeedback).create().startCommand(0, 1).get();
        // With nothing typed, submit shows the same toast as the activity form.
        feedback.getWindow(0).findViewById(R.id.submit_btn).performClick();
        assertEquals(feedback.getString(R.string.feedbackInputContent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionName() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V2.2.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.iv_about_return).performClick();
        // The return icon finishes the screen.
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackReturnShowsItsWordAndATapOnTheWordReachesIt() {
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Idling lets layout run, so widths and positions are real numbers below.
        shadowOf(Looper.getMainLooper()).idle();
        View back = form.findViewById(R.id.iv_feedback_return);
        // The word is the return icon's sibling at index 1 in the same parent.
        TextView word = (TextView) ((ViewGroup) back.getParent()).getChildAt(1);
        assertEquals("返回", word.getText().toString());
        assertEquals(back.getWidth(), word.getWidth());
        // Equal width, left and top put the word directly over the icon.
        assertTrue(word.getWidth() > 0 && word.getLeft() == back.getLeft() && word.getTop() == back.getTop());

        int[] at = new int[2];
        word.getLocationInWindow(at);
        View decor = form.getWindow().getDecorView();
        // Down and up are sent through the decor view at a point 4 px inside the word's corner, so
        // the touch goes to whatever view lies on top there. That proves a tap on the word reaches
        // the return action.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 4, at[1] + 4, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 4, at[1] + 4, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void feedbackIsRefusedWhenEmptyKeptWhenTheServerRefusesAndPostedWhenFilled() throws Exception {
        // The uid and token are in place before the form is built, since the post below must carry
        // the uid.
        PreferenceStore.setUid(RuntimeEnvironment.getApplication(), "u-feedback");
        PreferenceStore.setString("atok", "token");
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = (EditText) form.findViewById(R.id.et_feedbackText);
        EditText email = (EditText) form.findViewById(R.id.et_feedbackyouxiang);
        View submit = form.findViewById(R.id.submit_btn);

        // Checks run in order: content, then a missing email, then the email format. Each failing
        // check shows its own toast and stops the submit.
        submit.performClick();
        assertEquals(form.getString(R.string.feedbackInputContent), ShadowToast.getTextOfLatestToast());
        content.setText("锁屏很好用");
        submit.performClick();
        assertEquals(form.getString(R.string.feedbackEmailMiss), ShadowToast.getTextOfLatestToast());
        email.setText("not-an-address");
        submit.performClick();
        assertEquals(form.getString(R.string.feedbackEmailError), ShadowToast.getTextOfLatestToast());
        // A domain with no dot is refused and a dotted one accepted.
        assertFalse(form.isValidEmail("a@b"));
        assertTrue(form.isValidEmail("user.name@mail.example.com"));

        email.setText("user@mail.example.com");
        // a refusal from the server keeps the form open with its text
        server.respondWith("/feedbacks/", 500, "{\"msg\":\"fail\"}");
        submit.performClick();
        assertNotNull(server.awaitRequest("/feedbacks/", 5000));
        // A fixed 25 rounds let the refused response arrive; nothing visible changes that could be
        // waited on.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.clearResponses();
        assertFalse(form.isFinishing());
        assertEquals("锁屏很好用", content.getText().toString());

        // Cleared so the request awaited next is the second post.
        server.clearRequests();
        submit.performClick();
        String posted = server.awaitRequest("/feedbacks/", 5000);
        assertNotNull(posted);
        Map<String, String> p = ApiStubServer.params(posted);
        // The post carries the text as ctxt, the email, and the uid saved above.
        assertEquals("锁屏很好用", p.get("ctxt"));
        assertEquals("user@mail.example.com", p.get("email"));
        assertEquals("u-feedback", p.get("uid"));
        // Up to 250 rounds, ending once the success path finishes the form.
        for (int i = 0; i < 250 && !form.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(form.getString(R.string.feedbackSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void adShowsThreeSecondsAndOpensItsLinkOnTap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra("pic", server.baseUrl() + "/img/640x960/ad.png")
                .putExtra("url", "http://ad.example/landing");
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        // The ad image is the first child of the content root. Clicking it opens WebActivity with
        // the url extra but leaves the ad open.
        View image = ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        image.performClick();
        Intent open = shadowOf(ad).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://ad.example/landing", open.getStringExtra("url"));
        assertFalse(ad.isFinishing());
        // Advancing the looper three seconds fires the delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ad.isFinishing());
    }
}
