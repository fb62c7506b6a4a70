/*
 * Level-two page: back blanks its own web view and asks the host to return to level one.
 */
package com.quabemex.dianjing.ui.webView;

import android.webkit.WebView;

public class News_Level_Two_Fragment extends News_Base_Fragment{
	@Override
	protected void onbackclick(WebView webview) {
		mWebView.loadUrl("about:blank");
		mListener.goback(1);
	}

	@Override
	public void setmUrl(String mUrl) {
		super.setmUrl(mUrl);
	}

}
