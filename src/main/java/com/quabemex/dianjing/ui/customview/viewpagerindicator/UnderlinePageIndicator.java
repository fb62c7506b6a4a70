/*
 * Draws one filled rectangle whose width is the content width divided by the page count, and whose
 * left edge moves with currentPage plus the scroll fraction. setViewPager makes this view the
 * pager's only page-change listener and reads the starting page. onPageScrolled and onPageSelected
 * update the two fields and invalidate the view to redraw it.
 */
package com.quabemex.dianjing.ui.customview.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar under a ViewPager: the view's width is split into one part per page and the part of the
 * current page is filled, following the finger while the pager scrolls.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private int currentPage;
	private float positionOffset;

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#33B5E5"));
	}

	public void setViewPager(ViewPager pager) {
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = pager;
		pager.setOnPageChangeListener(this);
		currentPage = pager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		// With no pages nothing is drawn, which also avoids dividing by zero.
		if (count == 0) {
			return;
		}
		// For example, a width of 300 with no padding and 3 pages gives 100. At page 1 with offset
		// 0.5, left is 150, so the bar spans 150..250.
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		this.positionOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		// Once a page is selected, the bar snaps to that page's slot.
		positionOffset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
