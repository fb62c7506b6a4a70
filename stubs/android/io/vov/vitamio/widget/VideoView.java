// Stand-in for Vitamio's VideoView (io.vov.vitamio.widget.VideoView): the platform
// android.widget.VideoView under Vitamio's shrunk member names, handing Vitamio-style MediaPlayer
// objects to the listeners.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
    private MediaPlayer player;
    private android.media.MediaPlayer platformPlayer;
    private MediaPlayer.h preparedListener;
    private MediaPlayer.d completionListener;
    private MediaPlayer.e errorListener;
    private MediaPlayer.g infoListener;
    private MediaPlayer.b_2 bufferingListener;
    private MediaPlayer.i seekCompleteListener;
    private MediaController controller;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnPreparedListener(mp -> {
            MediaPlayer wrapped = wrap(mp);
            mp.setOnBufferingUpdateListener((m, percent) -> {
                if (bufferingListener != null) bufferingListener.a(wrap(m), percent);
            });
            mp.setOnSeekCompleteListener(m -> {
                if (seekCompleteListener != null) seekCompleteListener.b(wrap(m));
            });
            if (preparedListener != null) preparedListener.a(wrapped);
        });
        super.setOnCompletionListener(mp -> {
            if (completionListener != null) completionListener.c(wrap(mp));
        });
        super.setOnErrorListener((mp, what, extra) ->
                errorListener != null && errorListener.b(wrap(mp), what, extra));
        super.setOnInfoListener((mp, what, extra) ->
                infoListener != null && infoListener.a(wrap(mp), what, extra));
    }

    private MediaPlayer wrap(android.media.MediaPlayer mp) {
        if (player == null || mp != platformPlayer) {
            platformPlayer = mp;
            player = new MediaPlayer(mp, this);
        }
        return player;
    }

    /** start */
    public void a() {
        start();
    }

    /** pause */
    public void b() {
        pause();
    }

    /** stopPlayback */
    public void h() {
        stopPlayback();
    }

    /** seekTo */
    public void a(long msec) {
        seekTo((int) msec);
    }

    /** getCurrentPosition */
    public long d() {
        return getCurrentPosition();
    }

    /** isPlaying */
    public boolean e() {
        return isPlaying();
    }

    /** getDuration */
    public long f() {
        return getDuration();
    }

    /** setVideoPath */
    public void a(String path) {
        setVideoPath(path);
    }

    /** setVideoLayout: the callers pass scale (1) and fit-parent (4) with the video's own ratio (0),
     *  which the platform view's fit with its aspect kept serves. */
    public void a(int layout, float aspectRatio) {
        requestLayout();
    }

    /** setMediaController */
    public void a(MediaController controller) {
        this.controller = controller;
        controller.attach(this);
    }

    public void a(MediaPlayer.h listener) {
        preparedListener = listener;
    }

    public void a(MediaPlayer.d listener) {
        completionListener = listener;
    }

    public void a(MediaPlayer.e listener) {
        errorListener = listener;
    }

    public void a(MediaPlayer.g listener) {
        infoListener = listener;
    }

    public void a(MediaPlayer.b_2 listener) {
        bufferingListener = listener;
    }

    public void a(MediaPlayer.i listener) {
        seekCompleteListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (controller != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            controller.e();
        }
        return super.onTouchEvent(ev);
    }
}
