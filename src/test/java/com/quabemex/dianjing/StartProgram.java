/*
 * Starts the API server and points the app at it, then launches AppStart with a launcher intent.
 * Robolectric records started activities without launching them, so the code builds each recorded
 * one itself. show waits about three seconds of wall time while idling the looper, so that network
 * replies land, and then prints every visible non-empty text in the window tree. The guide's steps
 * are clicked in order, and the MainActivity intents left in the queue are shown as well.
 */
package com.quabemex.dianjing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/**
 * The start (README): plays the Android host. Starts the API stand-in, launches AppStart as the launcher does
 * and prints what the first screens show. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        ApiStubServer server = ApiStubServer.startAndPoint();
        System.out.println("API stand-in at " + server.baseUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), AppStart.class.getName());
        Robolectric.buildActivity(AppStart.class, launch).setup();
        // AppStart's first recorded start is taken as the guide and built here; the step ids
        // clicked next belong to its layout.
        Activity guide = show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A first-time user goes through the guide's steps, which leads on to the main screen
        for (int id : new int[] {R.id.guide_step1, R.id.guide_step2, R.id.guide_step_success}) {
            guide.findViewById(id).performClick();
        }
        Intent next;
        // Drains every intent the clicks queued; only those whose class name ends in MainActivity
        // are built and printed, and the rest are dropped.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith("MainActivity")) {
                show(next);
            }
        }
        server.stop();
    }

    private static Activity show(Intent intent) throws Exception {
        // The class is resolved from the intent's component name, so any target can be built with
        // that same intent and its extras.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // 30 rounds of a 100 ms sleep followed by an idle give background requests about 3 s to
        // reply and post their results to the main looper.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("=== " + cls.getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        return activity;
    }

    private static void print(View view, String indent) {
        // a word sized only by its control (style ControlWord) has no size while the control is gone
        if (view.getVisibility() != View.VISIBLE || view.getLayoutParams() != null
                && view.getLayoutParams().width == 0 && view.isLaidOut() && view.getWidth() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Indentation grows only under views that have an id, so anonymous wrapper layouts
                // add no depth.
                print(group.getChildAt(i), indent + (view.getId() == View.NO_ID ? "" : "  "));
            }
        }
    }
}
