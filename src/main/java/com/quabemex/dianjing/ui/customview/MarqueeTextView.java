/*
 * TextView that scrolls its own text horizontally by posting itself as a Runnable. Each run shifts
 * the text 3 px and posts itself again after 20 ms. Once the scroll passes the text width, the
 * offset jumps to minus the view width so the text comes back in from the right. The text width is
 * measured on the first draw after a pause or reset.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯效果的TextView
 */
public class MarqueeTextView extends TextView implements Runnable {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int scrollOffset;
    private int textWidth;
    /**
     * 标识文字滚动是否暂停
     */
    private boolean paused = false;
    /**
     * 标识是否测量过
     */
    private boolean measured = false;

    @Override
    public void run() {
        // 3 px every 20 ms is about 150 px per second.
        scrollOffset += 3;    //值越大,X轴移动速度越快
        scrollTo(scrollOffset, 0);  //移动文字

        // The pause check comes after the shift, so a paused run snaps back to 0 and does not post
        // itself again.
        if (paused) {
            scrollTo(0, 0);
            return;
        }

        // Example: text 300 px wide and view 200 px wide. When the scroll reaches 300 the offset
        // becomes -200, and the next run scrolls to -197, starting from the right edge.
        if (getScrollX() >= textWidth) {
            scrollOffset = -this.getWidth();
        }

        postDelayed(this, 20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width is measured during drawing so the current text and paint are used; pauseScroll and
        // resetScroll clear the flag so new text is measured again.
        if (!measured) {
            measureText();
            measured = true;
        }
    }

    //测量文字的宽度
    private void measureText() {
        Paint paint = getPaint();
        String str = getText().toString();
        textWidth = (int) (paint.measureText(str));
    }

    public void startScroll() {
        paused = false;

        // Removing first stops repeated startScroll calls from stacking runnables, which would
        // multiply the speed.
        removeCallbacks(this);
        post(this);
    }

    public void pauseScroll() {
        measured = false;
        paused = true;

        removeCallbacks(this);
    }

    public void resetScroll() {
        measured = false;
        // Restarts from the left edge instead of continuing from the old offset.
        scrollOffset = 0;

        startScroll();
    }
}
