/*
 * Draws a lyric list as centered text rows spaced lyricHeight apart, with the current sentence at
 * the vertical center in its own paint. The index comes from the Lyric passed to setLyric, while
 * the rows come from setLyricList, so both must describe the same sentences. updatePosition only
 * stores the index; the caller must invalidate the view before the change is drawn.
 */
package com.quabemex.dianjing.util.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 歌词视图：当前句居中高亮，其余句按行高上下排列
 */
public class LyricView extends View {

    private Lyric lyric;
    private List<Lyric.Sentence> lyricList;
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lyricHeight = 60;
    /**
     * Volatile because updatePosition may write it off the UI thread while onDraw reads it; -1
     * means before the first sentence.
     */
    private volatile int currentIndex = -1;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(Color.GRAY);
        currentPaint.setColor(Color.WHITE);
    }

    public void setLyric(Lyric lyric) {
        this.lyric = lyric;
        currentIndex = -1;
    }

    public void setLyricList(List<Lyric.Sentence> list) {
        this.lyricList = list;
    }

    public void setNormalColor(int color) {
        normalPaint.setColor(color);
    }

    public void setCurrentColor(int color) {
        currentPaint.setColor(color);
    }

    public void setNormalTextSize(float size) {
        normalPaint.setTextSize(size);
    }

    public void setCurrentTextSize(float size) {
        currentPaint.setTextSize(size);
    }

    public void setTypeface(Typeface typeface) {
        normalPaint.setTypeface(typeface);
        currentPaint.setTypeface(typeface);
    }

    public void setLyricHeight(int height) {
        this.lyricHeight = height;
    }

    /** 按播放位置(毫秒)定位当前句；可在后台线程调用，重绘由调用方发起 */
    public void updatePosition(long time) {
        if (lyric != null) {
            currentIndex = lyric.getNowSentenceIndex(time);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lyricList == null || lyricList.isEmpty()) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Read once so the whole frame uses one index, even if updatePosition changes it during
        // the draw.
        int current = currentIndex;
        for (int i = 0; i < lyricList.size(); i++) {
            // Before the first sentence, rows are placed as if index 0 were current, but nothing
            // is highlighted. Example: with view height 600, lyricHeight 60 and current 3, row 0
            // sits at 300 - 180 = 120 and row 3 sits at 300.
            float y = centerY + (i - Math.max(current, 0)) * lyricHeight;
            // Skips rows more than one row height beyond the top or bottom edge.
            if (y < -lyricHeight || y > getHeight() + lyricHeight) {
                continue;
            }
            canvas.drawText(lyricList.get(i).content, centerX, y, i == current ? currentPaint : normalPaint);
        }
    }
}
