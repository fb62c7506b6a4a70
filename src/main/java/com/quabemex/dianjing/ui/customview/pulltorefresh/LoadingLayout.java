package com.quabemex.dianjing.ui.customview.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabemex.dianjing.R;

/**
 * Header or footer of a PullToRefreshBase: a spinner (only while refreshing) and a label that
 * follows the pull state.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ProgressBar progressBar;
	private final TextView labelView;
	private CharSequence pullLabel;
	private CharSequence refreshingLabel;
	private CharSequence releaseLabel;

	public LoadingLayout(Context context, boolean start) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		addView(progressBar);
		labelView = new TextView(context);
		labelView.setPadding(16, 0, 16, 0);
		addView(labelView);
		pullLabel = context.getString(start ? R.string.ptr_down_refresh_text : R.string.ptr_up_to_getmore_text);
		refreshingLabel = context.getString(start ? R.string.ptr_refreshing_text : R.string.ptr_loading_more_text);
		releaseLabel = context.getString(start ? R.string.ptr_release_to_refresh_text : R.string.ptr_release_to_getmore_text);
		reset();
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
		if (progressBar.getVisibility() != View.VISIBLE) {
			labelView.setText(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
		if (progressBar.getVisibility() == View.VISIBLE) {
			labelView.setText(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	void pullToRefresh() {
		labelView.setText(pullLabel);
	}

	void releaseToRefresh() {
		labelView.setText(releaseLabel);
	}

	void refreshing() {
		progressBar.setVisibility(View.VISIBLE);
		labelView.setText(refreshingLabel);
	}

	void reset() {
		progressBar.setVisibility(View.GONE);
		labelView.setText(pullLabel);
	}
}
