package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bullet comments (danmaku) over the article. Each addDanmu text goes into one of maxRows rows.
 * Mode 4 shows it fixed and centred in the rows counted from the bottom, mode 5 from the top,
 * for FIXED_SHOW_MS each; any other mode scrolls it from the right edge to the left, speed
 * pixels per 100 ms, in the row that has the most free room.
 */
public class danmuview extends View {

	private static final int MODE_BOTTOM = 4;
	private static final int MODE_TOP = 5;
	private static final long FIXED_SHOW_MS = 4000;

	private static class Danmu {
		String text;
		int color;
		int row;
		boolean fixed;
		boolean fromBottom;
		float x;
		float width;
		long shownAt;
	}

	private final List<Danmu> danmus = new ArrayList<Danmu>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textColor = Color.WHITE;
	private int speed = 10;
	private int maxRows = 3;
	private int danmuMode = 1;
	private long lastFrameTime;

	public danmuview(Context context) {
		this(context, null);
	}

	public danmuview(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics()));
	}

	/** Pixels a scrolling comment moves in 100 ms. */
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/** Colour of the comments added from now on. */
	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = Math.max(maxRows, 1);
	}

	/** Text size in pixels. */
	public void setTextSize(int size) {
		paint.setTextSize(size);
		invalidate();
	}

	public void setDanmuMode(int mode) {
		this.danmuMode = mode;
	}

	public void clear() {
		danmus.clear();
		invalidate();
	}

	public void addDanmu(String text) {
		Danmu danmu = new Danmu();
		danmu.text = text;
		danmu.color = textColor;
		danmu.width = paint.measureText(text);
		danmu.shownAt = SystemClock.uptimeMillis();
		danmu.fixed = danmuMode == MODE_BOTTOM || danmuMode == MODE_TOP;
		danmu.fromBottom = danmuMode == MODE_BOTTOM;
		danmu.row = danmu.fixed ? freeFixedRow(danmu.fromBottom) : freeScrollRow();
		danmu.x = Float.NaN; // placed at the right edge when first drawn
		if (danmus.isEmpty()) {
			lastFrameTime = SystemClock.uptimeMillis();
		}
		danmus.add(danmu);
		invalidate();
	}

	/** The row whose last scrolling comment ends furthest left. */
	private int freeScrollRow() {
		float[] rowEnds = new float[maxRows];
		for (Danmu danmu : danmus) {
			if (!danmu.fixed && danmu.row < maxRows) {
				float end = Float.isNaN(danmu.x) ? getWidth() + danmu.width : danmu.x + danmu.width;
				rowEnds[danmu.row] = Math.max(rowEnds[danmu.row], end);
			}
		}
		int best = 0;
		for (int row = 1; row < maxRows; row++) {
			if (rowEnds[row] < rowEnds[best]) {
				best = row;
			}
		}
		return best;
	}

	/** The first row without a fixed comment on the same side, or the row of the oldest one. */
	private int freeFixedRow(boolean fromBottom) {
		boolean[] used = new boolean[maxRows];
		Danmu oldest = null;
		for (Danmu danmu : danmus) {
			if (danmu.fixed && danmu.fromBottom == fromBottom && danmu.row < maxRows) {
				used[danmu.row] = true;
				if (oldest == null) {
					oldest = danmu;
				}
			}
		}
		for (int row = 0; row < maxRows; row++) {
			if (!used[row]) {
				return row;
			}
		}
		danmus.remove(oldest);
		return oldest.row;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		float step = speed * Math.min(now - lastFrameTime, 100) / 100f;
		lastFrameTime = now;
		float rowHeight = paint.getTextSize() * 1.4f;
		Iterator<Danmu> iterator = danmus.iterator();
		while (iterator.hasNext()) {
			Danmu danmu = iterator.next();
			float x;
			if (danmu.fixed) {
				if (now - danmu.shownAt > FIXED_SHOW_MS) {
					iterator.remove();
					continue;
				}
				x = (getWidth() - danmu.width) / 2;
			} else {
				danmu.x = Float.isNaN(danmu.x) ? getWidth() : danmu.x - step;
				if (danmu.x + danmu.width < 0) {
					iterator.remove();
					continue;
				}
				x = danmu.x;
			}
			float y = danmu.fromBottom && danmu.fixed
					? getHeight() - danmu.row * rowHeight - paint.descent()
					: (danmu.row + 1) * rowHeight - paint.descent();
			paint.setColor(danmu.color);
			canvas.drawText(danmu.text, x, y, paint);
		}
		if (!danmus.isEmpty()) {
			postInvalidateOnAnimation();
		}
	}
}
