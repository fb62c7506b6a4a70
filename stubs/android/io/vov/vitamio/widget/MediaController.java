// Stand-in for Vitamio's MediaController as this app builds it (io.vov.vitamio.widget.MediaController
// with the (Context, boolean, View container, Activity) constructor): a play/pause and full-screen
// bar at the bottom of the container. The full-screen button sends "com.dianjing.goto_fullscreen" /
// "com.dianjing.outof_fullscreen", which the activity answers with setFullscreen(boolean).
package io.vov.vitamio.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MediaController extends FrameLayout {
    private static final long SHOW_MILLIS = 3000;

    private final Activity activity;
    private final TextView playButton;
    private final TextView fullscreenButton;
    private VideoView videoView;
    private boolean fullscreen;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.INVISIBLE);
        }
    };

    public MediaController(Context context, boolean fromActivity, View container, Activity activity) {
        super(context);
        this.activity = activity;
        setBackgroundColor(0x99000000);
        // This bar has only a play/pause button and a full-screen button, and it is added straight
        // into the container; Vitamio's MediaController also has a seek bar and time labels.
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        playButton = button(context, bar);
        fullscreenButton = button(context, bar);
        addView(bar);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                }
                show();
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fullscreen ? "com.dianjing.outof_fullscreen" : "com.dianjing.goto_fullscreen");
                intent.setPackage(MediaController.this.activity.getPackageName());
                MediaController.this.activity.sendBroadcast(intent);
            }
        });
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout) container).addView(this, lp);
        } else if (container instanceof FrameLayout) {
            ((FrameLayout) container).addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        setFullscreen(false);
    }

    private static TextView button(Context context, LinearLayout bar) {
        TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setPadding(24, 16, 24, 16);
        bar.addView(button);
        return button;
    }

    void attach(VideoView videoView) {
        this.videoView = videoView;
    }

    /** Sets the full-screen state the button offers to leave or enter. */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        fullscreenButton.setText(fullscreen ? "退出全屏" : "全屏");
    }

    /** Shows the bar for a few seconds. */
    public void show() {
        playButton.setText(videoView != null && videoView.isPlaying() ? "暂停" : "播放");
        setVisibility(View.VISIBLE);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_MILLIS);
    }
}
