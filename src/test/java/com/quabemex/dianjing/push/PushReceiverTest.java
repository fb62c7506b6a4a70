/*
 * Sends JPush notification-opened broadcasts carrying JSON extras and checks where each one leads.
 * With AppStart.started false, empty extras open MainActivity and open_url opens WebActivity with
 * the url. With it true, open_url starts the WebNewsDetialPage service instead, and open_left
 * sends a PAGE_SWITCH broadcast. Each send is followed by an idle so the receiver runs.
 */
package com.quabemex.dianjing.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quabemex.dianjing.AppStart;
import com.quabemex.dianjing.ui.MainActivity;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.ui.webView.WebNewsDetialPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void open(String extras) {
        // setPackage limits delivery to the app's own receivers.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachPushTypeRoutesAsTheCodeSays() {
        AppStart.started = false;
        open("{}");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        open("{\"action\":\"open_url\",\"url\":\"http://127.0.0.1/page/a\"}");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page/a", web.getStringExtra("url"));

        // Flipping this static flag is what moves open_url from an activity to the window service.
        AppStart.started = true;
        open("{\"action\":\"open_url\",\"url\":\"http://127.0.0.1/page/b\"}");
        Intent window = shadowOf(app).getNextStartedService();
        assertEquals(WebNewsDetialPage.class.getName(), window.getComponent().getClassName());

        open("{\"action\":\"open_left\"}");
        // The recorded broadcasts include the push intents themselves, so they are filtered by
        // action.
        assertNotNull(shadowOf(app).getBroadcastIntents().stream()
                .filter(b -> "dianjing.intent.action.PAGE_SWITCH".equals(b.getAction())).findFirst().orElse(null));
    }
}
