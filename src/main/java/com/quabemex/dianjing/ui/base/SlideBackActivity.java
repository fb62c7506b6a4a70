/*
 * Watches every touch at the activity level and turns a rightward drag that starts near the left
 * edge into a slide-back gesture. Once the drag counts as a slide, the children get a cancel, and
 * later moves either shift the content view or go to a SlidingListener. Releasing past a third of
 * the width ends the activity; anything else springs it back.
 */
package com.quabemex.dianjing.ui.base;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 从左边缘向右滑动关闭的Activity
 */
public abstract class SlideBackActivity extends FragmentActivity {

    public interface SlidingListener {
        void draging(float curx);

        void resotre(float curx);

        void finishing();
    }

    public interface SlideBackListener {
        void onSlideBackFinish();
    }

    /**
     * Width in pixels of the left strip where a slide may start. It stays 0 until setEdgeSize is
     * called, so until then only a down at x <= 0 qualifies.
     */
    private int edgeSize;
    private boolean swipeBackEnable = true;
    private SlidingListener slidingListener;
    private SlideBackListener slideBackListener;
    private float downX, downY;
    private boolean inEdge, sliding;

    public void setEdgeSize(int edgeSize) {
        this.edgeSize = edgeSize;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    public void setSlidingListener(SlidingListener listener) {
        slidingListener = listener;
    }

    public void setSlideBackFinishListener(SlideBackListener listener) {
        slideBackListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When sliding is disabled, touches pass straight through, but a slide already under way
        // still completes so the content is not left shifted.
        if (!swipeBackEnable && !sliding) {
            return super.dispatchTouchEvent(ev);
        }
        View content = findViewById(android.R.id.content);
        // dx is computed before the switch, so on ACTION_DOWN it uses the previous gesture's downX
        // and is ignored.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                inEdge = ev.getX() <= edgeSize;
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A slide starts only from the edge, after the finger passes the touch slop, and
                // only when the move is more horizontal than vertical. For example, dx 30 with dy
                // 10 qualifies when the slop is under 30.
                if (!sliding && inEdge && dx > ViewConfiguration.get(this).getScaledTouchSlop()
                        && dx > Math.abs(ev.getY() - downY)) {
                    sliding = true;
                    // The children receive a copy of this event as CANCEL, so a button or list
                    // under the finger drops its own press before the slide takes over.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    if (slidingListener != null) {
                        // Negative dx is clamped to 0, so dragging back past the start never moves
                        // the content left.
                        slidingListener.draging(Math.max(0, dx));
                    } else {
                        content.setX(Math.max(0, dx));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // Only an UP past a third of the content width finishes: on content 1080
                    // pixels wide, dx must exceed 360. A CANCEL always restores.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > content.getWidth() / 3) {
                        // The finish goes to the SlidingListener first, otherwise the
                        // SlideBackListener, otherwise plain finish(); only one of them runs.
                        if (slidingListener != null) {
                            slidingListener.finishing();
                        } else if (slideBackListener != null) {
                            slideBackListener.onSlideBackFinish();
                        } else {
                            finish();
                        }
                    } else if (slidingListener != null) {
                        // restore receives the unclamped dx, which can be negative.
                        slidingListener.resotre(dx);
                    } else {
                        content.setX(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
