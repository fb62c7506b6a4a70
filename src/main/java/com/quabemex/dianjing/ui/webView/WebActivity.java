/*
 * Serves as the general in-app browser on top of BaseWebviewActivity. load() sets the title from
 * the "from" code before the base class loads the page, and getPageUrl() supplies the address.
 */
package com.quabemex.dianjing.ui.webView;

import android.net.Uri;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.base.BaseWebviewActivity;

/**
 * In-app browser. The address is the intent's data, or else its "url" extra; the "from" extra
 * ("0" settings / FAQ, "1" news, "2" life) picks the title.
 */
public class WebActivity extends BaseWebviewActivity {

	@Override
	protected void load() {
		isfrom = getIntent().getStringExtra("from");
		// Any other or missing code leaves the title as the layout sets it.
		if ("0".equals(isfrom)) {
			iv_base_webview_title.setText(R.string.dianjingQuestion);
		} else if ("1".equals(isfrom)) {
			iv_base_webview_title.setText(R.string.dianjingNews);
		} else if ("2".equals(isfrom)) {
			iv_base_webview_title.setText(R.string.dianjingLife);
		}
		super.load();
	}

	@Override
	protected String getPageUrl() {
		// Intent data wins, so a link opened with a URI ignores any "url" extra.
		Uri data = getIntent().getData();
		return data != null ? data.toString() : getIntent().getStringExtra("url");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_web;
	}
}
