/*
 * Handles back in the first-level web page. A full-screen video is only closed, and a "getMore"
 * page broadcasts ISBACKGETMORE. A blank or null URL, or no network, closes the host. Otherwise
 * the web view goes back in its history, and with no history left the host closes unless the page
 * is a "getMore" page.
 */
package com.quabemex.dianjing.ui.webView;

import android.content.Intent;
import android.webkit.WebView;

import com.quabemex.dianjing.ui.base.BaseH5Page;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.NetworkUtil;

public class News_Level_One_fragment extends News_Base_Fragment{

	@Override
	protected void onbackclick(WebView webview) {
		if (videoWebChromeClient != null
				&& videoWebChromeClient.isVideoFullscreen()) {
			videoWebChromeClient.onHideCustomView();
			return;
		}
		LogUtil.info("zhsan onResumeonResume  ismore" + webview.getUrl());
		if(webview.getUrl()!=null){
			if(webview.getUrl().contains("getMore")){
				Intent s2 = new Intent();
		        s2.setAction(BaseH5Page.ISBACKGETMORE);
		        getActivity().sendBroadcast(s2);
				LogUtil.info("backclick_one_fragment:getMore");
			}else if(webview.getUrl().equals("about:blank")){
				LogUtil.info("backclick_one_fragment:about:blank");
				getActivity().finish();
				
			}
		}else if(webview.getUrl()==null){
			
			LogUtil.info("backclick_one_fragment:url___is_null");
			getActivity().finish();
		}
		// 无网络时直接关闭页面
		String nt = NetworkUtil.getNetworkType(getActivity());
		if ("无".equals(nt)) {
			getActivity().finish();
			LogUtil.info("backclick_one_fragment:\u65E0");
			super.setnullmUrl();
			return;
		}
		// On a "getMore" page with no history, only the earlier broadcast happens and the screen
		// stays open.
		if (webview.canGoBack()) {
			webview.goBack();
		} else if (webview.getUrl() != null) {
			if (!webview.getUrl().contains("getMore")) {
				LogUtil.info("backclick_one_fragment:not——————getmore");
				getActivity().finish();
			}
		} else {
			LogUtil.info("backclick_one_fragment:webview.getUrl______null");
			getActivity().finish();
		}
	}

	@Override
	public void setmUrl(String mUrl) {
		super.setmUrl(mUrl);
	}

}
