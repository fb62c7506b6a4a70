// Stand-in for Vitamio's VideoView (io.vov.vitamio.widget.VideoView): the platform
// android.widget.VideoView under Vitamio's shrunk member names, handing Vitamio-style MediaPlayer
// objects to the listeners.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;
    public static final int VIDEO_LAYOUT_FIT_PARENT = 4;

    private MediaPlayer player;
    private android.media.MediaPlayer platformPlayer;
    private MediaPlayer.h preparedListener;
    private MediaPlayer.d completionListener;
    private MediaPlayer.e errorListener;
    private MediaPlayer.g infoListener;
    private MediaPlayer.b_2 bufferingListener;
    private MediaPlayer.i seekCompleteListener;
    private MediaController controller;
    private int videoLayout = VIDEO_LAYOUT_SCALE;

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

    /** setVideoLayout: one of the VIDEO_LAYOUT_ values; the ratio 0 keeps the video's own. */
    public void a(int layout, float aspectRatio) {
        videoLayout = layout;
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoLayout == VIDEO_LAYOUT_STRETCH || videoLayout == VIDEO_LAYOUT_ZOOM) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        } else {
            // The platform view fits the video into the space with its aspect kept.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (controller != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            controller.e();
        }
        return super.onTouchEvent(ev);
    }
}
