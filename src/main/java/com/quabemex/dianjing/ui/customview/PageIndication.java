/*
 * Row of dot images marking the selected page; setCountAndSelect rebuilds the row from scratch,
 * while setSelected only swaps the images on the existing dots.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;

/**
 * 圆点指示器。<br>
 * 
 */
public class PageIndication extends LinearLayout {
	private final int maxDots = 6;
	private int dotCount = 3;
	/**
	 * Zero-based; with the defaults of 3 dots and index 1, the middle dot is highlighted.
	 */
	private int selectedIndex = 1;
	private ImageView[] dots;

	private int normalDotRes = R.drawable.default_point;
	private int selectedDotRes = R.drawable.selected_point;

	public PageIndication(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDots();
	}

	/**
	 * Clears the layout first, so a rebuild never stacks a second set of dots.
	 */
	private void initDots() {
		removeAllViews();
		setGravity(Gravity.CENTER_VERTICAL);
		dots = new ImageView[dotCount];
		for (int i = 0; i < dotCount; i++) {
			ImageView dot = new ImageView(AppContext.context);
			LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dot.setLayoutParams(lp);
			dot.setPadding(6, 0, 6, 0);
			dots[i] = dot;
			if (i == selectedIndex) {
				dot.setImageResource(selectedDotRes);
			} else {
				dot.setImageResource(normalDotRes);
			}
			addView(dot);
		}
	}

	/**
	 * 设置圆点数量和默认选中图片
	 * @param count 圆点数量
	 * @param selected 默认选中位置（从1开始）
	 */
	public void setCountAndSelect(int count, int selected) {
		this.dotCount = count;
		// Converts the one-based argument: setCountAndSelect(4, 2) highlights the second dot,
		// index 1; only a count above 1 rebuilds the row.
		this.selectedIndex = selected - 1;
		if(count > 1){
			initDots();
		}
	}

	/**
	 * 设置选中位置
	 * @param position 选中位置（从0开始）
	 */
	public void setSelected(int position) {
		selectedIndex = position;
		// A position at or past dotCount is stored but changes no images.
		if(position < dotCount){
			for (int i = 0; i < dotCount; i++) {
				ImageView view = dots[i];
				if (i != position) {
					view.setImageResource(normalDotRes);
				} else {
					view.setImageResource(selectedDotRes);
				}
			}
		}
	}
}
