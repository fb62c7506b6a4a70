/*
 * Hosts one web page inside a pull-to-refresh wrapper. onCreate wires the views, WebView settings
 * and both clients, then calls load. Progress reaches the view through the chrome client, and the
 * page client also hides the loading box when a page finishes. Subclasses supply the URL and the
 * layout, and may widen getMode to allow pulls. A pull reloads the current page rather than
 * calling load again.
 */
package com.quabemex.dianjing.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshWebView;
import com.quabemex.dianjing.util.LogUtil;

/**
 * Activity showing one web page. The subclass's layout (getLayoutResId) holds a
 * PullToRefreshWebView "webview", the title "iv_base_webview_title", the loading box "jindu"
 * with its percentage "progress_loading", and may hold a return button
 * "iv_base_webview_return". onCreate binds them and calls load(), which opens getPageUrl().
 * A pull (as getMode allows) reloads the page.
 */
public abstract class BaseWebviewActivity extends BaseActivity {

	protected WebView mWebView;
	protected TextView iv_base_webview_title;
	protected TextView progress_loading;
	protected View jindu;
	/** The "from" extra of the subclass: which part of the app opened the page. */
	protected String isfrom;

	private PullToRefreshWebView pullToRefreshWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());
		pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.webview);
		// All web work goes through the inner WebView held by the wrapper; the wrapper itself only
		// handles the pull gesture.
		mWebView = pullToRefreshWebView.getRefreshableView();
		iv_base_webview_title = (TextView) findViewById(R.id.iv_base_webview_title);
		progress_loading = (TextView) findViewById(R.id.progress_loading);
		jindu = findViewById(R.id.jindu);
		// The return button is optional: a layout without it gives null here and simply gets no
		// click handler.
		View returnView = findViewById(R.id.iv_base_webview_return);
		if (returnView != null) {
			returnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		WebSettings settings = mWebView.getSettings();
		// These settings let page scripts run and use DOM storage, and wide viewport plus overview
		// mode fit the page to the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new PageClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Shows the raw percentage, so 42 becomes the text "42". At 100 the box is hidden;
				// onPageFinished also hides it, so either path clears it.
				progress_loading.setText(newProgress + "");
				if (newProgress >= 100) {
					jindu.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		// The mode must be set before any pull. With the default DISABLED, the refresh listener
		// below never fires.
		pullToRefreshWebView.setMode(getMode());
		pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				// A pull reloads whatever page the WebView shows now, which can differ from
				// getPageUrl() after navigation. The loading box is not shown again for it.
				mWebView.reload();
			}
		});
		// load runs last so every view and client above is in place before the first request.
		load();
	}

	/** Which pulls reload the page; none unless a subclass says otherwise. */
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	/** Opens getPageUrl() with the loading box shown. */
	protected void load() {
		// The box is shown and reset to "0" before each request, because an earlier load left it
		// hidden.
		jindu.setVisibility(View.VISIBLE);
		progress_loading.setText("0");
		String url = getPageUrl();
		LogUtil.debug("BaseWebviewActivity", "load " + url);
		mWebView.loadUrl(url);
	}

	protected abstract String getPageUrl();

	protected abstract int getLayoutResId();

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's own history and leaves the activity only when there is
		// nothing left to go back to.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onScreenOn() {
	}

	@Override
	protected void onScreenOff() {
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the superclass tears down and must not be used after
		// this.
		mWebView.destroy();
		super.onDestroy();
	}

	/** Keeps web links in this view; other schemes (tel:, market:, ...) go to the system. */
	private class PageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load http and https itself. Any other scheme is
			// handed to an ACTION_VIEW Intent, and returning true stops the WebView from trying
			// it.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				return false;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				LogUtil.debug("BaseWebviewActivity", "no app for " + url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			jindu.setVisibility(View.GONE);
			// Ends the pull spinner once a reloaded page finishes. Plain loads are not refreshing,
			// so the check skips them.
			if (pullToRefreshWebView.isRefreshing()) {
				pullToRefreshWebView.onRefreshComplete();
			}
			super.onPageFinished(view, url);
		}
	}
}
