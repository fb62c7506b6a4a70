/*
 * Robolectric tests of the main activity against the shared local stub server: starting the lock
 * services, bottom tab switching, layout of the news channel bar, back and screen-off handling,
 * and choosing a picked image as the lock wallpaper. Each test builds a new activity through
 * setup(). Tests either drain Robolectric's queues of started services and activities or run the
 * main looper until asynchronous work shows up.
 */
package com.quabemex.dianjing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quabemex.dianjing.ui.MediaMusicActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.MusicService;
import com.quabemex.dianjing.LockScreenService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.lockScreen.KeyGuardService;
import com.quabemex.dianjing.ui.customview.MainPageContainer;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.util.PreferenceStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import stubserver.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void server() {
        // The returned server is not kept; these tests only need the API pointed at it.
        ApiStubServer.startAndPoint();
    }

    @Before
    public void start() {
        // setup() runs the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @Test
    public void startsTheLockServicesAndSwitchesTabs() {
        Set<String> started = new HashSet<String>();
        Intent service;
        // Drains the queue of started services, so each service counts once however often it was
        // started.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(KeyGuardService.class.getName()));
        assertTrue(started.contains(LockScreenService.class.getName()));
        assertTrue(started.contains(MusicService.class.getName()));

        MainPageContainer pages = (MainPageContainer) main.findViewById(R.id.page_container);
        int marked = app.getResources().getColor(R.color.color_icon_btnbg_h);
        // The shangjia, shezhi and xinwen tabs select pages 1, 2 and 0. The selected tab's text
        // takes the marked color, and the tab selected before it loses it.
        main.findViewById(R.id.shangjia).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertEquals(marked, ((TextView) main.findViewById(R.id.shangjia_BtnText)).getCurrentTextColor());
        main.findViewById(R.id.shezhi).performClick();
        assertEquals(2, pages.getCurrentItem());
        assertEquals(marked, ((TextView) main.findViewById(R.id.shezhi_BtnText)).getCurrentTextColor());
        assertFalse(marked == ((TextView) main.findViewById(R.id.shangjia_BtnText)).getCurrentTextColor());
        main.findViewById(R.id.xinwen).performClick();
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void newsTabsReachFromTheLeftEdgeToTheMusicIconAndATapShowsThatChannel() throws Exception {
        View indicator = main.findViewById(R.id.indicator);
        View icon = main.findViewById(R.id.my_music_state_icon);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) indicator).getChildAt(0);
        // waitFor comes from MediaMusicActivityTest. The channel bar is only measured once the
        // category load has filled it with more than one tab.
        waitFor(() -> indicator.getVisibility() == View.VISIBLE && tabs.getChildCount() > 1);
        // the logo and the edit button the bar anchors on are hidden in MainActivity
        assertEquals(0, indicator.getLeft());
        // The bar spans from the left edge to the music icon, and the icon sits at the right edge
        // of its parent.
        assertEquals(icon.getLeft(), indicator.getRight());
        assertEquals(((View) icon.getParent()).getWidth(), icon.getRight());

        TextView second = (TextView) tabs.getChildAt(1);
        assertEquals("娱乐", second.getText().toString());
        second.performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_left_news_page);
        assertEquals(1, pager.getCurrentItem());
        // The second channel's list must show this title at its position 1, read through
        // firstTitles.
        waitFor(() -> firstTitles(pager).contains("新片首映礼在京举行"));
    }

    /**
     * Collects the title at adapter position 1 from every list the pager has created; lists with
     * no adapter or with one item or fewer are skipped.
     */
    private static Set<String> firstTitles(ViewPager pager) {
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.lv_left_news)).getRefreshableView();
            if (list.getAdapter() != null && list.getAdapter().getCount() > 1) {
                titles.add(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_left_title)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void secondBackExitsAndScreenOffFinishes() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only arms the exit and does not finish the activity; a second press
        // does.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        app.sendBroadcast(new Intent("dianjing.intent.action.SCREEN_OFF"));
        // Runs the broadcast delivery queued on the main looper before the finishing state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.get().isFinishing());

        // Once finished, neither the activity nor its life page hears the shared location client.
        controller.destroy();
        again.destroy();
        // "before" is a sentinel value: if any destroyed component still listened to the location
        // client, the new fix would overwrite AppContext.province.
        AppContext.province = "before";
        System.setProperty(LocationClient.LOCATION_PROPERTY, "广东省,深圳市,南山区");
        try {
            AppContext.instance.locationClient.stop();
            AppContext.instance.locationClient.start();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("before", AppContext.province);
        } finally {
            // Cleared in finally so the faked location cannot leak into later tests.
            System.clearProperty(LocationClient.LOCATION_PROPERTY);
        }
    }

    @Test
    public void pickedImageBecomesTheLockWallpaper() throws Exception {
        main.showWallpaperMenu();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.bt_photochoosertask).performClick();
        // The photo-chooser button starts an activity for result, and its intent is needed to
        // deliver the result back.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;

        File photo = new File(app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A real 60x80 PNG is written because the wallpaper code reads the picked file.
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Polls up to 100 times at 20 ms (about 2 s) for the changeWallpaper broadcast, running
        // the main looper each time so work posted back from the background can finish.
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(b -> "dianjing.intent.action.changeWallpaper".equals(b.getAction())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String saved = PreferenceStore.getString("wallpaperFilePath");
        assertTrue(saved, new File(saved).exists());
        // The saved path must point to an existing file, and the wallpaper source must read "3".
        assertEquals("3", PreferenceStore.getIsLocalAndHttp(app));
    }
}
