/*
 * Draws the 26 letters in equal slots down the view and turns touches into letter picks. selected
 * is the highlighted index, or -1 for none. A touch moves it and calls the listener, and lifting
 * or canceling clears it and hides the middle TextView.
 */
package com.quabemex.dianjing.ui.searchcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的 A-Z 字母条。按住或滑过一个字母时回调 onLetterSelected，并在中间的 TextView 显示该字母，
 * 松手后隐藏。
 */
public class MyLetterSortView extends View {
	static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface LetterSelectListener {
		void onLetterSelected(String letter);
	}

	private LetterSelectListener listener;
	private TextView midLetterView;
	private int selected = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterSortView(Context context) {
		super(context);
	}

	public MyLetterSortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textView) {
		this.midLetterView = textView;
	}

	public void setOnLetterSelectListener(LetterSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal slice of the height. With a height of 520, slot is 20, the
		// text size is at most 16, and C (index 2) has its baseline at 56.
		float slot = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(slot * 0.8f, getWidth() * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == selected ? Color.RED : Color.DKGRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + slot * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps the touch height to a slot: y 130 on a 520 px view gives 6.5, which is truncated to
		// 6, the letter G.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Only a change of letter fires the callback, so dragging within one slot reports it
			// once; out-of-range indexes are ignored.
			if (index != selected && index >= 0 && index < LETTERS.length) {
				selected = index;
				if (listener != null) {
					listener.onLetterSelected(LETTERS[index]);
				}
				if (midLetterView != null) {
					midLetterView.setText(LETTERS[index]);
					midLetterView.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selected = -1;
			if (midLetterView != null) {
				midLetterView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		}
		// Consuming every event keeps the following move and up events coming to this view.
		return true;
	}
}
