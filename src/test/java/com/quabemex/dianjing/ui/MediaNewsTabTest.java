/*
 * Checks the news tab of MainActivity: the music icon follows play and stop broadcasts and opens
 * MusicActivity when tapped, and the audio and video channels fill their lists from the shared
 * test server. Each test builds its own MainActivity, which also starts MusicService. Channel data
 * arrives after setup, so the tests wait with the helpers imported from MediaMusicActivityTest.
 */
package com.quabemex.dianjing.ui;

import static com.quabemex.dianjing.ui.MediaMusicActivityTest.idleFor;
import static com.quabemex.dianjing.ui.MediaMusicActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.MusicService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.adapter.MusicAdapter;
import com.quabemex.dianjing.ui.adapter.VideoAdapter;
import com.quabemex.dianjing.ui.customview.MyMusicStateIcon;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** The audio and video channels of the news tab, and its music icon (play state, opens the player); MainActivity starts the music service. */
@RunWith(RobolectricTestRunner.class)
public class MediaNewsTabTest {

    @BeforeClass
    public static void startServer() {
        ApiStubServer.startAndPoint();
    }

    /**
     * Height of the icon's first bar, which the animation changes; an unchanged height means the
     * bars are still.
     */
    private static int barHeight(MyMusicStateIcon icon) {
        return ((ViewGroup) icon).getChildAt(0).getLayoutParams().height;
    }

    @Test
    public void iconAnimatesWhileMusicPlaysAndOpensThePlayer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        boolean musicServiceStarted = false;
        // Drains the activity's started services, noting whether MusicService was among them.
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            musicServiceStarted |= MusicService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(musicServiceStarted);

        MyMusicStateIcon icon = activity.findViewById(R.id.my_music_state_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // A stop broadcast first, so the recorded height is the resting one.
        activity.sendBroadcast(new Intent("com.dianjing.music.stop"));
        idleFor(10);
        int still = barHeight(icon);

        activity.sendBroadcast(new Intent("com.dianjing.music.replay"));
        waitFor(() -> barHeight(icon) != still); // the bars move on a 100 ms timer

        activity.sendBroadcast(new Intent("com.dianjing.music.stop"));
        idleFor(10);
        // Stopping brings the bar back to its resting height.
        assertEquals(still, barHeight(icon));

        idleFor(1100);
        icon.performClick();
        assertEquals(MusicActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Finds, among the pages the pager holds, the list whose adapter, unwrapped from the
     * HeaderViewListAdapter a list uses once it has headers, is of the given type; returns null
     * while that channel's page is not created.
     */
    private static ListView channelList(ViewPager pager, Class<?> adapterType) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.lv_left_news)).getRefreshableView();
            ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            if (adapterType.isInstance(adapter)) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void audioAndVideoTabsOfTheNewsPageListTheirItems() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_left_news_page);
        // Nine channel pages must be in the adapter; index 7 is the audio channel and 8 the video
        // channel.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 9);

        pager.setCurrentItem(7); // 音频
        waitFor(() -> channelList(pager, MusicAdapter.class) != null
                && channelList(pager, MusicAdapter.class).getAdapter().getCount() == 4);
        ListView albums = channelList(pager, MusicAdapter.class);
        // Position 1, the first album after the header, starts MusicActivity with musicIndex "0"
        // as a string extra.
        albums.performItemClick(null, 1, 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("0", player.getStringExtra("musicIndex"));

        pager.setCurrentItem(8); // 视频
        waitFor(() -> channelList(pager, VideoAdapter.class) != null
                && channelList(pager, VideoAdapter.class).getAdapter().getCount() == 21);
        // Showing the video channel sets AppContext.isVideoPage.
        assertTrue(AppContext.isVideoPage);
    }
}
