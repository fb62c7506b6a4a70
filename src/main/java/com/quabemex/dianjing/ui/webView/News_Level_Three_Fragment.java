package com.quabemex.dianjing.ui.webView;

import android.webkit.WebView;

public class News_Level_Three_Fragment extends News_Base_Fragment {

	/**
	 * Asks the host to return to level two, which clears the current page.
	 */
	@Override
	protected void onbackclick(WebView webview) {
		mListener.goback(2);
	}

	@Override
	public void setmUrl(String mUrl) {
		super.setmUrl(mUrl);
	}

}
