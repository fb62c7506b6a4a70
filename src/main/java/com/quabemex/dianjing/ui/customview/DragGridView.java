/*
 * A long press captures a picture of the cell, the finger's offset inside it and its position,
 * then tells the adapter to hide that cell. onTouchEvent then moves the data as the finger crosses
 * cells, and dispatchDraw paints the picture under the finger. touchX and touchY are refreshed on
 * every touch event, and startDrag reads them, so the offset comes from the last touch before the
 * long press fired.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid whose cells are reordered by long-pressing one and dragging it over the others. The
 * adapter (a DragGridAdapter) moves the data and hides the cell being dragged while a picture
 * of it follows the finger. Blank slots (setDeletePositions) cannot be picked up.
 */
public class DragGridView extends GridView {

	public interface DragGridAdapter {
		void moveItem(int oldPosition, int newPosition);

		void hideItem(int hidePosition);
	}

	private final Paint dragPaint = new Paint();
	/**
	 * The reference is replaced by setDeletePositions, so later changes to the caller's list are
	 * seen here.
	 */
	private List<Integer> deletePositions = new ArrayList<Integer>();
	/**
	 * INVALID_POSITION means no drag is in progress; onTouchEvent checks it to decide whether to
	 * handle the event itself.
	 */
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	private float touchX;
	private float touchY;
	private float offsetX;
	private float offsetY;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The floating picture is drawn at alpha 200 of 255, so it is slightly see-through.
		dragPaint.setAlpha(200);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(position, view);
			}
		});
	}

	/** Positions of blank slots; they stay where they are until something is dropped on them. */
	public void setDeletePositions(List<Integer> deletePositions) {
		this.deletePositions = deletePositions;
	}

	private boolean startDrag(int position, View view) {
		// Refuses when the adapter cannot move items, when the slot is blank, or when the view has
		// no size, since createBitmap rejects a zero width or height.
		if (!(getAdapter() instanceof DragGridAdapter) || deletePositions.contains(position)
				|| view.getWidth() == 0 || view.getHeight() == 0) {
			return false;
		}
		dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		// Keeps the finger's offset inside the cell so the picture does not jump. A touch at (130,
		// 90) on a cell at (100, 50) gives (30, 40).
		offsetX = touchX - view.getLeft();
		offsetY = touchY - view.getTop();
		dragPosition = position;
		((DragGridAdapter) getAdapter()).hideItem(position);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(event);
		}
		DragGridAdapter adapter = (DragGridAdapter) getAdapter();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// When the finger is over another cell, the adapter moves the data there and the
			// hidden slot follows, so the gap always stays under the finger.
			int target = pointToPosition((int) touchX, (int) touchY);
			if (target != INVALID_POSITION && target != dragPosition) {
				adapter.moveItem(dragPosition, target);
				dragPosition = target;
				adapter.hideItem(target);
			}
			// Redraws on every move so the picture follows the finger even when no swap happens.
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			dragBitmap = null;
			// Passing INVALID_POSITION tells the adapter to stop hiding any cell.
			adapter.hideItem(INVALID_POSITION);
			invalidate();
			break;
		}
		// Returns true during a drag so the grid's own scrolling and click handling never see
		// these events.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// Drawn after the children so the picture stays above them.
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
		}
	}
}
