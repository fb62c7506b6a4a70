/*
 * Drives MusicActivity and MusicService against the shared test server, with Robolectric's shadow
 * media player reporting every track as 180000 ms long. MusicService, AppContext and AppConfig
 * keep the queue, index and player in static fields, so setup resets them and starts the service
 * before each test, and the player is reset after it. waitFor and idleFor are the polling helpers
 * that other UI tests in this package import. albumIntent obtains a real album from the server by
 * tapping a row of the audio channel's list.
 */
package com.quabemex.dianjing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.MusicService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.AlbumBean;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.bean.MusicBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quabemex.dianjing.ui.adapter.MusicListAdapter;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.ui.page.leftpage.LeftNewsPage;
import com.quabemex.dianjing.ui.fragment.DiskFragment;
import com.quabemex.dianjing.ui.fragment.LyricFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSeekBar;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.ApiStubServer;

/** The music player screen: album queue, popup, controls, seek, disk/lyric view, first-run fetch. */
@RunWith(RobolectricTestRunner.class)
public class MediaMusicActivityTest {

    private static ApiStubServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.startAndPoint();
    }

    @Before
    public void startMusicService() {
        // Every data source is 180000 ms long and prepares with no delay; the seek check below
        // relies on this duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Static state survives between tests; these lines reset it to no list, no loads, no
        // selected index and no current track.
        AppContext.musicList = null;
        AppConfig.musicLoadCount = 0;
        AppConfig.musicIndex = -1;
        MusicService.currentIndex = 0;
        MusicService.currentMusic = null;
        // as MainActivity.onCreate starts it
        Robolectric.setupService(MusicService.class);
    }

    @After
    public void stopPlayback() {
        // the player is static: leave nothing playing for later tests
        if (MusicService.mediaPlayer != null) {
            MusicService.mediaPlayer.reset();
        }
    }

    /**
     * Each round runs 20 ms of main-looper time and sleeps 20 ms of real time, so delayed
     * main-thread posts and work on other threads both progress; after 400 rounds, about 8 s, the
     * final check fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idleFor(20);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Moves the main looper's clock forward by the given time, running the tasks that fall due.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The intent the audio channel's album list starts for a tapped album row. */
    static Intent albumIntent(int row) throws InterruptedException {
        // A bare activity hosts the page; category 8 is the audio channel, whose rows start the
        // player.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Category audio = JSON.parseObject("{\"id\":8,\"name\":\"音频\"}", Category.class);
        LeftNewsPage page = new LeftNewsPage(host, audio, new DisplayImageOptions.Builder().build());
        host.setContentView(page.createView());
        page.loadData();
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.lv_left_news)).getRefreshableView();
        // Needs the header plus at least row+1 items: row 1 waits for a count of 3 and taps
        // position 2.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row + 1);
        // row 0 of the list is the pull-to-refresh header
        list.performItemClick(null, row + 1, row + 1);
        // The page starts the player itself, and the started intent is returned for the caller to
        // launch.
        return shadowOf(host).getNextStartedActivity();
    }

    private static String text(MusicActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void albumQueuePlaysFromThePopupWithControlsSeekAndLyrics() throws Exception {
        Intent intent = albumIntent(1);
        AlbumBean album = intent.getParcelableExtra("AlbumBean");
        // The intent carries the tapped album as AlbumBean; launching with it queues that album's
        // tracks.
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
        // 600 ms lets the activity show the first track and open the queue popup.
        idleFor(600);
        assertEquals(album.getMusic().get(0).getTitle(), text(activity, R.id.tv_music_name));
        assertEquals(album.getSinger(), text(activity, R.id.tv_singer));

        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView queue = popup.getContentView().findViewById(R.id.lv_music_special);
        int size = album.getMusic().size();
        assertEquals(size, queue.getAdapter().getCount());
        // The popup title counts the tracks, e.g. 播放队列(2首) for the two-track album.
        assertEquals("播放队列(" + size + "首)", ((TextView) popup.getContentView().findViewById(R.id.tv_pop_music_title)).getText().toString());

        // Tapping queue row 1 plays track 1, closes the popup and stores the index in AppConfig.
        queue.performItemClick(null, 1, 1);
        idleFor(100);
        assertTrue(MusicService.isPlaying());
        assertEquals(1, MusicService.currentIndex);
        assertEquals(album.getMusic().get(1).getTitle(), text(activity, R.id.tv_music_name));
        assertFalse(popup.isShowing());
        assertEquals(1, AppConfig.musicIndex);

        LyricFragment lyrics = (LyricFragment) activity.getSupportFragmentManager().findFragmentById(R.id.lyric_fragment);
        // Lyrics load asynchronously; the first lyric line holds the track title.
        waitFor(() -> lyrics.lyric != null);
        assertEquals(album.getMusic().get(1).getTitle(), lyrics.lyric.list.get(0).content);

        // The play button toggles: the first click pauses, the second resumes.
        activity.findViewById(R.id.ib_music_play).performClick();
        idleFor(100);
        assertFalse(MusicService.isPlaying());
        activity.findViewById(R.id.ib_music_play).performClick();
        idleFor(100);
        assertTrue(MusicService.isPlaying());

        SeekBar seekBar = activity.findViewById(R.id.setting_view_bright_seekbar);
        // Calls the listener the activity set on the seek bar as a user drag would: start,
        // progress 50, stop.
        SeekBar.OnSeekBarChangeListener seek = ((ShadowSeekBar) shadowOf(seekBar)).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        seek.onProgressChanged(seekBar, 50, true);
        seek.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 50 lands at 90000 ms, half the 180000 ms duration set in startMusicService.
        assertEquals(90000, MusicService.mediaPlayer.getCurrentPosition());

        activity.findViewById(R.id.ib_music_down).performClick();
        idleFor(100);
        // the album has two tracks: next after the last one wraps to the first
        assertEquals(0, MusicService.currentIndex);
        assertEquals(album.getMusic().get(0).getTitle(), text(activity, R.id.tv_music_name));

        // The disk fragment shows at first with lyrics hidden; the lyric button swaps them, and
        // 400 ms gives each swap time to finish.
        DiskFragment disk = (DiskFragment) activity.getSupportFragmentManager().findFragmentById(R.id.disk_fragment);
        assertFalse(disk.isHidden());
        assertTrue(lyrics.isHidden());
        activity.findViewById(R.id.ib_lyric).performClick();
        idleFor(400);
        assertTrue(disk.isHidden());
        assertFalse(lyrics.isHidden());
        activity.findViewById(R.id.ib_lyric).performClick();
        idleFor(400);
        assertFalse(disk.isHidden());
    }

    @Test
    public void firstOpenWithoutAnAlbumFetchesTheAudioChannel() throws Exception {
        // No AlbumBean extra, so the activity fetches the audio channel itself and fills
        // AppContext.musicList from it.
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class,
                new Intent(AppContext.context, MusicActivity.class)).setup().get();
        waitFor(() -> AppContext.musicList != null);
        idleFor(600);
        // Three tracks come back, the first is shown, the queue popup opens and the load counter
        // reaches 1.
        assertEquals(3, AppContext.musicList.size());
        assertEquals(AppContext.musicList.get(0).getTitle(), text(activity, R.id.tv_music_name));
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(1, AppConfig.musicLoadCount);
        // the first-run tip stub was inflated (a ViewStub leaves the tree when inflated)
        assertNull(activity.findViewById(R.id.vs_first_tv));
    }

    @Test
    public void aQueueRowWithoutATitleIsDrawn() {
        // Only summary is set, so the title is null; getView must still return a row.
        MusicBean untitled = JSON.parseObject("{\"summary\":\"singer\"}", MusicBean.class);
        MusicListAdapter queue = new MusicListAdapter(Collections.singletonList(untitled), AppContext.context);
        assertNotNull(queue.getView(0, null, new ListView(AppContext.context)));
    }

    @Test
    public void firstOpenWithNoChannelsFromTheServerAsksForThemOnce() throws Exception {
        // An empty channel list from the server; the override is cleared in finally because the
        // server is shared by the class.
        server.respondWith("/service/newscategory", 200, "{\"msg\":\"success\",\"size\":0,\"categorys\":[]}");
        try {
            // Requests are cleared so the count below covers only this activity.
            server.clearRequests();
            Robolectric.buildActivity(MusicActivity.class, new Intent(AppContext.context, MusicActivity.class)).setup();
            assertNotNull(server.awaitRequest("/service/newscategory", 5000));
            // Real sleep and looper time give a repeated request the chance to be sent; a count of
            // exactly one means the empty answer is not asked for again.
            Thread.sleep(300);
            idleFor(300);
            assertEquals(1, server.requests().stream().filter(r -> r.startsWith("/service/newscategory")).count());
        } finally {
            server.clearResponses();
        }
    }
}
