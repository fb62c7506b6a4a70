/*
 * Opens a game page in the shared web view. It turns the app's own scheme in the "game" extra back
 * into http or https and records which section the page came from.
 */
package com.quabemex.dianjing.ui.webView;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.base.BaseWebviewActivity;

/**
 * Game page. The "game" extra holds the address with the app's scheme, "gameurl://..." for
 * http or "sgameurl://..." for https; the int extra "from" tells news (1) from life (2).
 */
public class GameWebviewActivity extends BaseWebviewActivity {

	@Override
	protected void load() {
		// A missing "from" defaults to 1, and the int is stored as text so it matches the string
		// codes that WebActivity compares.
		isfrom = String.valueOf(getIntent().getIntExtra("from", 1));
		iv_base_webview_title.setText(R.string.dianjingGames);
		super.load();
	}

	@Override
	protected String getPageUrl() {
		String url = getIntent().getStringExtra("game");
		if (url.startsWith("sgameurl")) {
			url = url.replaceFirst("sgameurl", "https");
		} else if (url.startsWith("gameurl")) {
			url = url.replaceFirst("gameurl", "http");
		}
		return url;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_web;
	}
}
