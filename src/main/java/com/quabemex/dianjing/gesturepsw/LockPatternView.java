/*
 * Custom view that turns touches on a 3×3 grid into an ordered list of cells and draws the dots
 * and the connecting path. A touch-down clears any old pattern, each move that lands inside an
 * unused dot's circle adds that cell, and lifting the finger hands a copy of the list to the
 * listener; a cancel ends the draw without reporting it. Callers then set the display mode and
 * call clearPattern, and the drawn grid and the pattern list must always be changed together.
 */
package com.quabemex.dianjing.gesturepsw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3 图案输入：按下后依次连过的点组成图案，抬起时交给监听者判断
 */
public class LockPatternView extends View {

	/** 正在绘制图案，外层的页面据此不抢触摸事件 */
	public static boolean isTouching = false;

	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	/** 图案中的一个点，每个位置只有一个对象 */
	public static class PatternCell {
		/**
		 * Filled once in the static block, so of() always returns the same instance for a position
		 * and list equality works by identity.
		 */
		private static final PatternCell[][] cells = new PatternCell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					cells[i][j] = new PatternCell(i, j);
				}
			}
		}
		final int row;
		final int column;

		private PatternCell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * No range check: a row or column outside 0-2 throws ArrayIndexOutOfBoundsException.
		 */
		public static PatternCell of(int row, int column) {
			return cells[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	public interface LockPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<PatternCell> pattern);

		void onPatternDetected(List<PatternCell> pattern);
	}

	private LockPatternListener listener;
	/**
	 * Cells in drawing order; there are at most nine, since each cell can be added only once.
	 */
	private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>(9);
	/**
	 * Mirror of pattern for quick used-cell checks; it is set in addCell and cleared only by
	 * clearPattern.
	 */
	private final boolean[][] drawn = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	/**
	 * When set, the path and the lit dots are hidden except in Wrong mode.
	 */
	private boolean inStealthMode = false;
	private boolean tactileFeedback = false;
	/**
	 * True from the first hit cell until the finger lifts; it decides whether a live line follows
	 * the finger and whether an up event reports a pattern.
	 */
	private boolean inProgress = false;
	private float lastX = -1, lastY = -1;
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	public void setOnPatternListener(LockPatternListener listener) {
		this.listener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	public void setInStealthMode(boolean inStealthMode) {
		this.inStealthMode = inStealthMode;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				drawn[i][j] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 正方形，边长取可用宽高中较小的
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int side = Math.min(w, h);
		// An unspecified side cannot bound the square, so the other side is used; e.g. width 600
		// inside a vertical scroll gives 600×600.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			side = w;
		} else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			side = h;
		}
		setMeasuredDimension(side, side);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	/** 触点落在某个点的圆内时返回该点 */
	private PatternCell cellAt(float x, float y) {
		// The hit circle is 35% of the smaller cell side, slightly larger than the 30% drawn ring,
		// so e.g. 200px cells accept touches up to 70px from a dot's centre.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j);
				float dy = y - centerY(i);
				if (dx * dx + dy * dy <= radius * radius) {
					return PatternCell.of(i, j);
				}
			}
		}
		return null;
	}

	private void addCell(PatternCell cell) {
		// 跨过中间点的直线连线把中间点也算进图案
		if (!pattern.isEmpty()) {
			PatternCell last = pattern.get(pattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// Both offsets must be 0 or ±2 for a middle cell to exist: e.g. (0,0) to (2,2) gives
			// middle (1,1), while (0,0) to (1,2) has none.
			if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
				PatternCell middle = PatternCell.of(last.row + dRow / 2, last.column + dColumn / 2);
				// A middle cell that is already used is skipped rather than added twice.
				if (!drawn[middle.row][middle.column]) {
					drawn[middle.row][middle.column] = true;
					pattern.add(middle);
				}
			}
		}
		drawn[cell.row][cell.column] = true;
		pattern.add(cell);
		if (tactileFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (listener != null) {
			// A fresh copy goes to the listener, so the listener cannot change the view's own
			// list.
			listener.onPatternCellAdded(new ArrayList<PatternCell>(pattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each touch starts a new pattern, even when the finger lands between dots.
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			// Static flag shared by all instances; it is set here and cleared on up or cancel.
			isTouching = true;
			PatternCell first = cellAt(x, y);
			if (first != null) {
				inProgress = true;
				if (listener != null) {
					listener.onPatternStart();
				}
				addCell(first);
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			PatternCell hit = cellAt(x, y);
			if (hit != null && !drawn[hit.row][hit.column]) {
				// A draw that began between dots starts when the finger reaches the first dot.
				if (!inProgress) {
					inProgress = true;
					if (listener != null) {
						listener.onPatternStart();
					}
				}
				addCell(hit);
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			// Reported only when at least one cell was hit; the pattern itself stays on screen
			// until the owner clears it or a new touch begins.
			boolean detected = inProgress && !pattern.isEmpty();
			inProgress = false;
			invalidate();
			if (detected && event.getAction() == MotionEvent.ACTION_UP && listener != null) {
				listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.WHITE;
		boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
		if (showPath && !pattern.isEmpty()) {
			Path path = new Path();
			for (int i = 0; i < pattern.size(); i++) {
				PatternCell cell = pattern.get(i);
				if (i == 0) {
					path.moveTo(centerX(cell.column), centerY(cell.row));
				} else {
					path.lineTo(centerX(cell.column), centerY(cell.row));
				}
			}
			if (inProgress) {
				path.lineTo(lastX, lastY);
			}
			pathPaint.setColor(color);
			pathPaint.setAlpha(160);
			canvas.drawPath(path, pathPaint);
		}
		float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// In stealth mode, used dots look unused, so nothing on screen reveals the
				// pattern.
				boolean on = drawn[i][j] && showPath;
				dotPaint.setColor(on ? color : Color.LTGRAY);
				dotPaint.setStyle(on ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
				// Used dots shrink to a filled centre a third of the ring radius.
				canvas.drawCircle(centerX(j), centerY(i), on ? radius / 3 : radius, dotPaint);
			}
		}
	}
}
