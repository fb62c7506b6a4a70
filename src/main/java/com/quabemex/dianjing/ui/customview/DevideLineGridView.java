/*
 * Paints divider lines after the cells have drawn, so the lines sit on top, using each visible
 * child's bounds.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that draws thin lines between its cells: under every cell and right of every cell but
 * the last of a row. The lines are on unless setDrawDivider(false).
 */
public class DevideLineGridView extends GridView {

	private final Paint linePaint = new Paint();
	private boolean drawDivider = true;

	public DevideLineGridView(Context context) {
		this(context, null);
	}

	public DevideLineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A fixed light grey, one pixel wide.
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		linePaint.setStrokeWidth(1);
	}

	public void setDrawDivider(boolean drawDivider) {
		this.drawDivider = drawDivider;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!drawDivider || getChildCount() == 0) {
			return;
		}
		// Clamped to at least 1 so the modulo below can never divide by zero.
		int columns = Math.max(getNumColumns(), 1);
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
			// The adapter position, not the child index, decides the last column. With 3 columns
			// and the first visible position at 6, child 2 is position 8, and (6 + 2 + 1) % 3 is
			// 0, so it gets no right line.
			if ((getFirstVisiblePosition() + i + 1) % columns != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
			}
		}
	}
}
