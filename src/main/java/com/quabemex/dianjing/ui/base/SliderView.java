/*
 * A frame that claims a rightward drag starting in its left third and reports it to an
 * OnSlideListener. Without a listener it never intercepts, and touches behave as in a plain
 * FrameLayout. onInterceptTouchEvent records the down point that onTouchEvent later measures from.
 */
package com.quabemex.dianjing.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 悬浮窗页面的外层，从左侧向右滑动关闭
 */
public class SliderView extends FrameLayout {

    public interface OnSlideListener {
        void draging(float dx);

        void finishing();

        void restore(float distance);
    }

    private OnSlideListener onSlideListener;
    private float downX, downY;
    private final int touchSlop;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is recorded but never claimed, so children still receive taps.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        float dx = ev.getX() - downX;
        // A MOVE is intercepted only when the down was in the left third (for example downX 200 on
        // a view 900 wide) and the finger has moved right past the slop by more than it moved
        // vertically.
        return onSlideListener != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && downX <= getWidth() / 3 && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onSlideListener == null) {
            return super.onTouchEvent(ev);
        }
        // Leftward movement counts as 0, so draging and restore never receive a negative distance.
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onSlideListener.draging(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An UP beyond a third of the width finishes; a CANCEL or a shorter drag restores.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3) {
                    onSlideListener.finishing();
                } else {
                    onSlideListener.restore(dx);
                }
                break;
        }
        return true;
    }
}
