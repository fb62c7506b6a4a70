/*
 * Drives the static MusicService through broadcasts and reads its static state after each one: the
 * playing and prepared flags, the current index and title, and AppConfig.playState. Setup fills
 * AppContext.musicList with three tracks, resets currentIndex and only then creates the service.
 * Every broadcast is followed by idling the main looper, because the receivers run there. The
 * player, queue and index are static and outlive a test, so setup resets the queue and teardown
 * resets the player.
 */
package com.quabemex.dianjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.quabemex.dianjing.bean.MusicBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Background playback: the service's answer to each music broadcast, headset, calls and audio focus. */
@RunWith(RobolectricTestRunner.class)
public class MediaMusicServiceTest {

    private Context app;
    private MusicService service;

    /**
     * Builds the bean through fastjson from the keys title, summary and musicurl, the way parsed
     * JSON would fill it; index i gives the title "track" plus i, which the tests assert on.
     */
    private static MusicBean track(int i) {
        com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject();
        o.put("title", "track" + i);
        o.put("summary", "singer");
        o.put("musicurl", "http://127.0.0.1/media/audio_" + i + ".wav");
        return o.toJavaObject(MusicBean.class);
    }

    @Before
    public void startService() {
        // The shadow player needs media info for a source before it can prepare; this gives every
        // URL a 180000 ms duration and a 0 ms preparation delay, so any track prepares as soon as
        // the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        app = RuntimeEnvironment.getApplication();
        List<MusicBean> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            list.add(track(i));
        }
        // The queue and index are static and survive earlier tests, so both are reset before the
        // service is built.
        AppContext.musicList = list;
        MusicService.currentIndex = 0;
        // setupService runs onCreate and onStartCommand, so the service is ready for the
        // broadcasts the tests send.
        service = Robolectric.setupService(MusicService.class);
    }

    @After
    public void stopPlayback() {
        // the player is static: leave nothing playing for later tests
        if (MusicService.mediaPlayer != null) {
            MusicService.mediaPlayer.reset();
        }
    }

    private void send(Intent intent) {
        // sendBroadcast only queues delivery; idling the main looper runs the receivers, so the
        // assertions see their effect.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(int index) {
        MusicService.currentIndex = index;
        // The bean travels under the extra key PageNewsBean, and currentIndex is set first so that
        // it matches the track sent.
        send(new Intent(MusicService.ACTION_START).putExtra("PageNewsBean", AppContext.musicList.get(index)));
    }

    @Test
    public void startPlaysTheTrackAndPlayTogglesPauseAndResume() {
        start(1);
        assertTrue(MusicService.isPlaying());
        assertTrue(MusicService.isPrepared());
        assertEquals("track1", MusicService.getCurrentTitle());
        // The assertions pin playState at 100010 while a track plays and 100011 once it is paused
        // or stopped.
        assertEquals(100010, AppConfig.playState);

        // ACTION_PLAY toggles: the first send pauses, and the second resumes the same track.
        send(new Intent(MusicService.ACTION_PLAY));
        assertFalse(MusicService.isPlaying());
        assertEquals(100011, AppConfig.playState);

        send(new Intent(MusicService.ACTION_PLAY));
        assertTrue(MusicService.isPlaying());
        assertEquals(100010, AppConfig.playState);

        send(new Intent(MusicService.ACTION_STOP));
        assertEquals(100011, AppConfig.playState);
    }

    @Test
    public void upAndDownWrapAroundTheQueueEnds() {
        // Worked trace over 3 tracks: DOWN from 2 wraps to 0, UP from 0 wraps to 2, UP from 2 goes
        // to 1, and DOWN from 1 goes back to 2.
        start(2);
        send(new Intent(MusicService.ACTION_DOWN));
        assertEquals(0, MusicService.currentIndex);
        assertEquals("track0", MusicService.currentMusic.getTitle());
        assertTrue(MusicService.isPlaying());

        send(new Intent(MusicService.ACTION_UP));
        assertEquals(2, MusicService.currentIndex);
        assertEquals("track2", MusicService.currentMusic.getTitle());

        send(new Intent(MusicService.ACTION_UP));
        assertEquals(1, MusicService.currentIndex);
        send(new Intent(MusicService.ACTION_DOWN));
        assertEquals(2, MusicService.currentIndex);

        // with no songs at all, up at the first index stays there
        AppContext.musicList = new ArrayList<>();
        MusicService.currentIndex = 0;
        send(new Intent(MusicService.ACTION_UP));
        assertEquals(0, MusicService.currentIndex);
    }

    @Test
    public void aFinishedTrackMovesToTheNextOne() {
        start(0);
        // Calls the completion listener the service set on the static player, as if track 0 had
        // ended; the idle then lets the service move on to index 1 and play it.
        shadowOf(MusicService.mediaPlayer).invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MusicService.currentIndex);
        assertTrue(MusicService.isPlaying());
    }

    @Test
    public void headsetUnplugPausesPlayback() {
        start(0);
        // In a headset-plug broadcast, state 0 is the unplugged case.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(MusicService.isPlaying());
    }

    @Test
    public void aCallPausesAndItsEndResumes() {
        start(0);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow TelephonyManager tells the registered listeners about each state change; the
        // idle after each change lets the service react, pausing on RINGING and resuming on IDLE.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicService.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicService.isPlaying());
    }

    @Test
    public void transientFocusLossPausesOrDucksAndGainResumesAtFullVolume() {
        start(0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // assertSame proves the service is its own focus listener, so the test calls
        // onAudioFocusChange directly rather than going through AudioManager.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
        assertSame(service, listener);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking drops the left volume to 0.1 with no idle needed, and the track keeps playing; a
        // later GAIN restores 1.0.
        assertEquals(0.1f, shadowOf(MusicService.mediaPlayer).getLeftVolume(), 0.001f);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(MusicService.isPlaying());
        assertEquals(1f, shadowOf(MusicService.mediaPlayer).getLeftVolume(), 0.001f);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // The pause on a transient loss and the resume on the next GAIN show only after the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicService.isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicService.isPlaying());
    }

    @Test
    public void withoutNetworkStartIsRefused() {
        // With no active network, ACTION_START is refused: nothing plays and playState stays at
        // 100011.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(0);
        assertFalse(MusicService.isPlaying());
        assertEquals(100011, AppConfig.playState);
    }
}
