package com.quabemex.dianjing.ui.customview.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that, once startAutoScroll() is called, turns to the next page every interval ms,
 * from the last page back to the first.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 3000;
	private boolean autoScroll;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		autoScroll = true;
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	/** Milliseconds between page turns; applies from the next turn. */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			removeCallbacks(scrollTask);
			postDelayed(scrollTask, interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
