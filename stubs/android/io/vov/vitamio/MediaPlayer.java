// Stand-in for Vitamio's MediaPlayer (io.vov.vitamio.MediaPlayer) as the player callbacks hand it
// over: wraps the platform android.media.MediaPlayer of a VideoView, with Vitamio's listener
// interfaces.
package io.vov.vitamio;

import io.vov.vitamio.widget.VideoView;

public class MediaPlayer {
    private final android.media.MediaPlayer player;
    private final VideoView view;

    public MediaPlayer(android.media.MediaPlayer player, VideoView view) {
        this.player = player;
        this.view = view;
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /** Starts through the view, so it knows it is playing. */
    public void start() {
        view.start();
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    /** true when the error is handled. */
    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    /** 701 buffering starts, 702 buffering ends. */
    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }
}
