package com.quabemex.dianjing.ui.webView;

import android.webkit.WebView;

public class News_Level_Three_Fragment extends News_Base_Fragment {

	/**
	 * Clears its own URL and asks the host to return to level two. The host casts the current
	 * fragment to level three for this.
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
