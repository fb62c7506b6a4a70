/*
 * Moves the full-screen video view a web page offers into the video container and hides the rest
 * of the activity, then reverses this when the page or the app ends full screen.
 * isVideoFullscreen, videoView and videoViewCallback are set together in onShowCustomView and
 * cleared together in onHideCustomView. The optional toggled callback hears each switch after the
 * views have changed.
 */
package com.quabemex.dianjing.ui.media;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that shows an HTML5 video full screen: the video view the page hands over goes
 * into videoLayout while nonVideoLayout is hidden, and comes back out on onHideCustomView().
 * The web view argument names the page's view; the client itself does not need it.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private final View activityNonVideoView;
	private final ViewGroup activityVideoView;
	private final View loadingView;

	private boolean isVideoFullscreen;
	private View videoView;
	private CustomViewCallback videoViewCallback;
	private ToggledFullscreenCallback toggledFullscreenCallback;

	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
			View loadingView, VideoEnabledWebView webView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
	}

	public boolean isVideoFullscreen() {
		return isVideoFullscreen;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		this.toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (isVideoFullscreen) {
			// A second request during full screen is refused by telling its callback at once that
			// it was hidden, so the first video stays.
			callback.onCustomViewHidden();
			return;
		}
		isVideoFullscreen = true;
		videoView = view;
		videoViewCallback = callback;
		activityNonVideoView.setVisibility(View.INVISIBLE);
		// The video fills the container, which is shown only after it holds the view.
		activityVideoView.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);
		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		// Does nothing unless a video is showing, so repeated hide calls are harmless.
		if (!isVideoFullscreen) {
			return;
		}
		isVideoFullscreen = false;
		activityVideoView.removeView(videoView);
		activityVideoView.setVisibility(View.INVISIBLE);
		activityNonVideoView.setVisibility(View.VISIBLE);
		videoView = null;
		// The page is told that its view is gone only after the activity layout has been restored.
		if (videoViewCallback != null) {
			videoViewCallback.onCustomViewHidden();
			videoViewCallback = null;
		}
		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		// Without a given loading view, this falls back to WebChromeClient's default, which is
		// null.
		return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
	}
}
