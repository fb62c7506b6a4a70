/*
 * Keeps at most one adapter page as a child at a time. showPage destroys the current item,
 * instantiates the item at the wrapped position and, when asked, slides the newly added child up
 * from the bottom. A DataSetObserver rebuilds the same position when the data changes, and
 * scrollTask advances one page per interval while auto scrolling, rescheduling itself until
 * stopAutoScroll or detach.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Shows one page of a ViewPagerAdapter at a time; while auto scrolling, the next page slides in
 * from below every SCROLL_INTERVAL ms, after the last one the first comes again.
 */
public class VerticalViewPager extends FrameLayout {

	private static final long SCROLL_INTERVAL = 3000;

	private ViewPagerAdapter adapter;
	private int currentPosition;
	/**
	 * The object that instantiateItem returned, handed back to destroyItem; null while no page is
	 * shown.
	 */
	private Object currentItem;
	private boolean autoScroll;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Rebuilds the page at the current position; the observer is registered only while an
			// adapter is set.
			showPage(currentPosition, false);
		}
	};

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// With zero or one page there is nothing to rotate, but the task keeps rescheduling,
			// so pages added later start scrolling.
			if (adapter != null && adapter.getCount() > 1) {
				showPage(currentPosition + 1, true);
			}
			postDelayed(this, SCROLL_INTERVAL);
		}
	};

	public VerticalViewPager(Context context) {
		super(context);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ViewPagerAdapter adapter) {
		// The old adapter stops notifying and its page is destroyed before the new adapter is
		// stored.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
			removeCurrentPage();
		}
		this.adapter = adapter;
		currentPosition = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
			showPage(0, false);
		}
	}

	public void startAutoScroll() {
		// The guard stops repeated calls from queueing the task twice.
		if (!autoScroll) {
			autoScroll = true;
			postDelayed(scrollTask, SCROLL_INTERVAL);
		}
	}

	public void stopAutoScroll() {
		autoScroll = false;
		removeCallbacks(scrollTask);
	}

	private void removeCurrentPage() {
		if (currentItem != null) {
			adapter.destroyItem(this, currentPosition, currentItem);
			currentItem = null;
		}
	}

	private void showPage(int position, boolean animate) {
		removeCurrentPage();
		int count = adapter.getCount();
		// An empty adapter leaves no page shown and currentPosition unchanged.
		if (count == 0) {
			return;
		}
		// Wraps the index: with 4 pages, position 4 becomes 0.
		currentPosition = position % count;
		// Counting children before instantiation shows whether the adapter added a view; only then
		// is the last child animated.
		int childCount = getChildCount();
		adapter.startUpdate(this);
		currentItem = adapter.instantiateItem(this, currentPosition);
		adapter.finishUpdate(this);
		if (animate && getChildCount() > childCount) {
			// Starts one full own height below its place and ends in place, over 500 ms.
			Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			slideIn.setDuration(500);
			getChildAt(getChildCount() - 1).startAnimation(slideIn);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			// Removing first means the task is never queued twice when the view reattaches.
			removeCallbacks(scrollTask);
			postDelayed(scrollTask, SCROLL_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaching cancels the task but keeps autoScroll set, so reattaching resumes scrolling.
		removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
