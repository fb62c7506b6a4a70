// Stand-in for Vitamio's MediaPlayer (io.vov.vitamio.MediaPlayer) as the player callbacks hand it
// over: wraps the platform android.media.MediaPlayer of a VideoView. The inner interfaces are the
// shrunk listener names: b_2 buffering, d completion, e error, g info, h prepared, i seek complete.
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

    /** start, through the view so it knows it is playing. */
    public void a() {
        view.a();
    }

    /** OnBufferingUpdateListener */
    public interface b_2 {
        void a(MediaPlayer mp, int percent);
    }

    /** OnCompletionListener */
    public interface d {
        void c(MediaPlayer mp);
    }

    /** OnErrorListener: true when the error is handled. */
    public interface e {
        boolean b(MediaPlayer mp, int what, int extra);
    }

    /** OnInfoListener (701 buffering starts, 702 buffering ends). */
    public interface g {
        boolean a(MediaPlayer mp, int what, int extra);
    }

    /** OnPreparedListener */
    public interface h {
        void a(MediaPlayer mp);
    }

    /** OnSeekCompleteListener */
    public interface i {
        void b(MediaPlayer mp);
    }
}
