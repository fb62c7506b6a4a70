package com.quabemex.dianjing.ui.customview.pulltorefresh;

/**
 * The labels a pull-to-refresh header or footer shows.
 */
public interface ILoadingLayout {

	/** Shown while pulling, before the pull is far enough to refresh. */
	void setPullLabel(CharSequence pullLabel);

	/** Shown while refreshing. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Shown once the pull is far enough that letting go refreshes. */
	void setReleaseLabel(CharSequence releaseLabel);
}
