/*
 * Reduces AbsListView scroll-state changes to two callbacks. The idle state maps to
 * onScrollFinished, and both touch scrolling and flinging map to onScrolling.
 */
package com.quabemex.dianjing.ui.customview;

import android.widget.AbsListView;

/**
 * Tells its listener when a list or grid starts scrolling and when it comes to rest.
 */
public class AutoLoadScrollListener implements AbsListView.OnScrollListener {

	public interface AutoLoadStateListener {
		void onScrolling();

		void onScrollFinished();
	}

	/**
	 * Must not be null, because every state change calls it without a check.
	 */
	private final AutoLoadStateListener stateListener;

	public AutoLoadScrollListener(AutoLoadStateListener stateListener) {
		this.stateListener = stateListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			stateListener.onScrollFinished();
		} else {
			stateListener.onScrolling();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
