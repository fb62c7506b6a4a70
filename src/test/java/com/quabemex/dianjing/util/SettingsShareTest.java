/*
 * Opens ShareHelper's dialog on a bare activity and clicks each share target in turn, reading the
 * toast each click leaves. shareTo resets the toast record, shows a secondary-type dialog, clicks
 * the target, idles the main looper and requires the dialog to close. The test then shows a
 * default-type dialog and checks that cancel_btn dismisses it.
 */
package com.quabemex.dianjing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.quabemex.dianjing.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiStubServer;

/** The share dialog: every target goes through its SDK stand-in, which finds no app installed. */
@RunWith(RobolectricTestRunner.class)
public class SettingsShareTest {

    @BeforeClass
    public static void startServer() {
        // The server object is not kept; only the effects of starting and pointing it are needed.
        ApiStubServer.startAndPoint();
    }

    @Test
    public void eachTargetReportsTheAppIsNotInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper helper = new ShareHelper(activity);

        // The first target's toast is a literal string, and the other three come from resources,
        // with two targets sharing one hint.
        assertEquals("异常", shareTo(helper, R.id.qqtext));
        assertEquals(activity.getString(R.string.weixinsdk_demo_support_api_level_hint), shareTo(helper, R.id.weixintext));
        assertEquals(activity.getString(R.string.weixinsdk_demo_support_api_level_hint), shareTo(helper, R.id.pengyouquantext));
        assertEquals(activity.getString(R.string.weibosdk_demo_support_api_level_hint), shareTo(helper, R.id.weibotext));

        helper.showShareDialog("标题", "", "http://news.example/1", "点睛", "1", ShareHelper.SHARE_TYPE_DEFAULT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    private static String shareTo(ShareHelper helper, int target) {
        // Resetting first means the text read at the end belongs to this click only.
        ShadowToast.reset();
        helper.showShareDialog("标题", "", "http://news.example/1", "点睛", "1", ShareHelper.SHARE_TYPE_SECONDARY);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(target).performClick();
        // Idling lets anything the click posted to the main looper run before the dialog and toast
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }
}
