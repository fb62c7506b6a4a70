// Stand-in for Vitamio's VideoView (io.vov.vitamio.widget.VideoView): the platform
// android.widget.VideoView, handing Vitamio-style MediaPlayer objects to Vitamio's listeners.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
    private MediaPlayer player;
    private android.media.MediaPlayer platformPlayer;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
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
                if (bufferingListener != null) bufferingListener.onBufferingUpdate(wrap(m), percent);
            });
            mp.setOnSeekCompleteListener(m -> {
                if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(wrap(m));
            });
            if (preparedListener != null) preparedListener.onPrepared(wrapped);
        });
        super.setOnCompletionListener(mp -> {
            if (completionListener != null) completionListener.onCompletion(wrap(mp));
        });
        super.setOnErrorListener((mp, what, extra) ->
                errorListener != null && errorListener.onError(wrap(mp), what, extra));
        super.setOnInfoListener((mp, what, extra) ->
                infoListener != null && infoListener.onInfo(wrap(mp), what, extra));
    }

    private MediaPlayer wrap(android.media.MediaPlayer mp) {
        if (player == null || mp != platformPlayer) {
            platformPlayer = mp;
            player = new MediaPlayer(mp, this);
        }
        return player;
    }

    /** The callers pass scale (1) and fit-parent (4) with the video's own ratio (0), which the
     *  platform view's fit with its aspect kept serves. */
    public void setVideoLayout(int layout, float aspectRatio) {
        requestLayout();
    }

    public void setMediaController(MediaController controller) {
        this.controller = controller;
        controller.attach(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (controller != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            controller.show();
        }
        return super.onTouchEvent(ev);
    }
}
