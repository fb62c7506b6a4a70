/*
 * Drives the video channel list page and the video detail activity under Robolectric, against a
 * local API server started once for the class. The list test builds a bare host activity and
 * mounts a LeftVideoPage into it. It loads data, then clicks a row's play, share and container
 * controls and checks the inline player, the share dialog and the detail intent. The detail tests
 * launch VideoActivity with a videoId extra and cover auto play on Wi-Fi, the loading cover after
 * a server failure, and the play, full-screen, rotate, back and share flow. AppContext flags are
 * static and shared across tests, so every test that sets one also resets it.
 */
package com.quabemex.dianjing.ui;

import static com.quabemex.dianjing.ui.MediaMusicActivityTest.idleFor;
import static com.quabemex.dianjing.ui.MediaMusicActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.ui.page.leftpage.LeftVideoPage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import io.vov.vitamio.widget.VideoView;
import stubserver.ApiStubServer;

/** The video channel list (inline play, share, open detail) and the video detail screen. */
@RunWith(RobolectricTestRunner.class)
public class MediaVideoTest {

    /**
     * Shared by every test in the class and never stopped here. A canned response set with
     * respondWith therefore has to be cleared before the test that set it ends.
     */
    private static ApiStubServer server;

    @BeforeClass
    public static void startServer() {
        // Runs before any test, so page loads reach this server. The assertions also build
        // expected media paths from its baseUrl.
        server = ApiStubServer.startAndPoint();
    }

    @After
    public void leaveTheVideoChannel() {
        // isVideoPage is static and outlives the test, so it is reset here to keep the first
        // test's setting out of the others in the same JVM.
        AppContext.isVideoPage = false;
    }

    @Test
    public void videoChannelPlaysInlineSharesAndOpensTheDetail() throws Exception {
        // Set before the page is built and loaded; leaveTheVideoChannel clears it afterwards.
        AppContext.isVideoPage = true;
        // A plain Activity is enough as a host because the page supplies its whole view tree
        // through createView.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Category video = JSON.parseObject("{\"id\":9,\"name\":\"视频\"}", Category.class);
        LeftVideoPage page = new LeftVideoPage(host, video, new DisplayImageOptions.Builder().build());
        host.setContentView(page.createView());
        page.loadData();
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.lv_left_news)).getRefreshableView();
        // Waits for 21 adapter entries; with the header at position 0, that leaves 20 videos. It
        // also waits for at least two laid-out children, so that the child fetched below is a real
        // row and not only the header.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21 && list.getChildCount() > 1);
        // adapter position 1 (after the pull-to-refresh header) holds the first video
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        // A filled title shows the row was bound from the server's list and not only inflated.
        assertTrue(((TextView) row.findViewById(R.id.tv_video_title)).getText().length() > 0);

        idleFor(600); // past ClickUtil's double-click window
        row.findViewById(R.id.iv_video_play).performClick();
        ViewGroup container = row.findViewById(R.id.rl_video_container);
        // Play puts exactly one child, the VideoView, into this row's container.
        assertEquals(1, container.getChildCount());
        VideoView player = (VideoView) container.getChildAt(0);
        // The expected path is the server's base URL plus the id 9000 of the first listed video,
        // the same id the detail intent must carry below.
        assertEquals(server.baseUrl() + "/media/video_9000.mp4", ((ShadowVideoView) shadowOf(player)).getVideoPath());

        row.findViewById(R.id.iv_video_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // pauseVideo takes the player out of the container, as the child count of zero confirms. A
        // tap on the now empty container then opens the detail screen.
        page.pauseVideo();
        assertEquals(0, container.getChildCount());
        container.performClick();
        // getNextStartedActivity pops the earliest recorded start, so this is the start the
        // container tap made.
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9000", detail.getStringExtra("videoId"));
    }

    @Test
    public void videoDetailPlaysByItselfOnWifiWithAutoPlayOn() throws Exception {
        // The finally block resets this flag and also autoPlayVideo, which the page turns on, so
        // later tests start with auto play off.
        AppContext.isWifi = true;
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Category video = JSON.parseObject("{\"id\":9,\"name\":\"视频\"}", Category.class);
            LeftVideoPage page = new LeftVideoPage(host, video, new DisplayImageOptions.Builder().build());
            host.setContentView(page.createView());
            page.loadData();
            waitFor(() -> AppContext.autoPlayVideo); // the list decides by Wi-Fi and auto_play
            // Stops list playback before the detail screen is built on its own.
            page.pauseVideo();
            // Besides the id, the intent carries a resume position of 5000.
            Intent intent = new Intent(AppContext.context, VideoActivity.class)
                    .putExtra("videoId", "9003").putExtra("currVideoPlayPosition", 5000);
            VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
            VideoView player = activity.findViewById(R.id.videoview);
            waitFor(() -> ((ShadowVideoView) shadowOf(player)).getVideoPath() != null); // no tap on play
            // A visible progress bar shows playback started with no tap on play.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_progress_container).getVisibility());
        } finally {
            AppContext.isWifi = false;
            AppContext.autoPlayVideo = false;
        }
    }

    @Test
    public void videoDetailTheServerRefusesDropsItsLoadingCover() throws Exception {
        // Every /service/newdetail request gets a 500 until clearResponses runs in finally, so the
        // failure cannot reach later tests on the shared server.
        server.respondWith("/service/newdetail", 500, "{\"result\":\"fail\"}");
        try {
            Intent intent = new Intent(AppContext.context, VideoActivity.class).putExtra("videoId", "9003");
            VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
            // Waiting for the detail request means the cover check below follows a refused
            // response, not one that has not been sent yet.
            assertNotNull(server.awaitRequest("/service/newdetail", 5000));
            waitFor(() -> activity.findViewById(R.id.cover).getVisibility() == View.GONE);
        } finally {
            server.clearResponses();
        }
    }

    @Test
    public void videoDetailLoadsPlaysGoesFullScreenRotatesAndShares() throws Exception {
        // Every source reports a duration of 60000 and a preparation delay of 0, so the shadow
        // player has a known length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(AppContext.context, VideoActivity.class)
                .putExtra("videoId", "9003").putExtra("videoUrl", "dianjingurl://127.0.0.1/page/video/9003");
        // The controller is kept, not just the activity, because configurationChange needs it
        // later.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.tv_video_title);
        // The title is only filled once the detail response is bound, so this wait also waits out
        // the network load.
        waitFor(() -> title.getText().length() > 0);
        String up = ((TextView) activity.findViewById(R.id.tv_up)).getText().toString();
        assertTrue(up.contains("报道") && !up.contains("<")); // plain text, no HTML tags
        // The lower text starts with a line break before its source label.
        assertTrue(((TextView) activity.findViewById(R.id.tv_down)).getText().toString().startsWith("\n来源"));
        assertEquals(View.GONE, activity.findViewById(R.id.cover).getVisibility());

        activity.findViewById(R.id.iv_play).performClick();
        VideoView player = activity.findViewById(R.id.videoview);
        ShadowVideoView shadowPlayer = shadowOf(player);
        // The play tap points the player at the file for id 9003 on the server.
        assertEquals(server.baseUrl() + "/media/video_9003.mp4", shadowPlayer.getVideoPath());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_progress_container).getVisibility());

        // The prepared callback is fired by hand with a player whose shadow reports 640x360.
        // Afterwards the view is in START state and the cover image is hidden.
        android.media.MediaPlayer mp = new android.media.MediaPlayer();
        ReflectionHelpers.setField(shadowOf(mp), "videoWidth", 640);
        ReflectionHelpers.setField(shadowOf(mp), "videoHeight", 360);
        shadowPlayer.getOnPreparedListener().onPrepared(mp);
        assertEquals(ShadowVideoView.START, shadowPlayer.getCurrentVideoState());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_cover).getVisibility());

        // Full screen is asked for by broadcast. idleFor(10) lets the main looper deliver it to
        // the activity before the checks.
        activity.sendBroadcast(new Intent("com.dianjing.goto_fullscreen"));
        idleFor(10);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.top_back_title_bar).getVisibility());

        // Copies the current configuration and changes only the orientation, so every other field
        // stays as it was.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // In landscape the video container is as wide as AppConfig.screenHeight.
        assertEquals(AppConfig.screenHeight, activity.findViewById(R.id.rl_root_video_container).getLayoutParams().width);

        // In full screen, back returns to portrait and brings back the title bar instead of
        // finishing the activity.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_back_title_bar).getVisibility());

        activity.findViewById(R.id.news_fenxiang_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
