/*
 * Reuses the inherited in-app browser and sends every download the page starts to
 * MediaUtil.downloadUpdate.
 */
package com.quabemex.dianjing.ui.webView;

import android.os.Bundle;
import android.webkit.DownloadListener;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.util.MediaUtil;

/**
 * In-app browser (extra "url") whose downloads, the APKs the page offers, go to
 * MediaUtil.downloadUpdate with its progress notification.
 */
public class DownApkWebActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the url is passed on. User agent, content disposition, MIME type and length are
		// dropped, so every file the page offers is handled the same way.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				MediaUtil.downloadUpdate(DownApkWebActivity.this, url, getString(R.string.downloading));
			}
		});
	}
}
