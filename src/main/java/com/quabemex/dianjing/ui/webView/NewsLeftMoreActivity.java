/*
 * Keeps the same three-level fragment stack as NewsLeftActivity, but the first level is built
 * synchronously in onCreate and only the dianjingurl and sdianjingurl prefixes are rewritten.
 * Deeper levels are pushed by onUrlRedirect and popped by goback and onBackPressed, all through
 * switchContent and the shared mContent. The back key and back press clear the current fragment's
 * URL first. Nothing is reported to the server, and there is no slide-back gesture.
 */
package com.quabemex.dianjing.ui.webView;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.AppStart;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.util.LogUtil;

public class NewsLeftMoreActivity extends BaseActivity implements
		IWeiboHandler.Response,
		News_Base_Fragment.OnFragmentInteractionListener {

	private News_Level_One_fragment firstNewsfragment;
	private News_Level_Two_Fragment secondNewsfragment;
	private News_Level_Three_Fragment threeNewsfragment;

	private News_Base_Fragment mContent;

	private FragmentManager mFragmentMan;

	/**
	 * Stays null when the extra is empty or starts with neither prefix, and that null is handed to
	 * the first level.
	 */
	private String murl;
	/**
	 * Set in onCreate and cleared on each back press.
	 */
	public static boolean isNewsleftDetail = false;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_left);
		isNewsleftDetail = true;
		AppStart.isNewsDetailShown = true;
		mFragmentMan = getFragmentManager();
		Intent intent = getIntent();
		String directurl = intent.getStringExtra("newsurl");
		findViewById(R.id.fragment_content).setBackgroundDrawable(
				AppContext.defaultBackground);
		if (!TextUtils.isEmpty(directurl)) {
			if (directurl.startsWith("dianjingurl")) {
				murl = directurl.replace("dianjingurl", "http");

			} else if (directurl.startsWith("sdianjingurl")) {
				murl = directurl.replace("sdianjingurl", "https");
			}
		}
		firstNewsfragment = new News_Level_One_fragment();
		firstNewsfragment.setmUrl(murl);
		// mContent is set before the first commit, so switchContent already has a current fragment
		// to hide.
		mContent = firstNewsfragment;
		// On a fresh start the first level is added. On recreation the fragments restored by the
		// fragment manager are replaced by the new first level.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_content, mContent).commit();
		} else {
			getFragmentManager().beginTransaction()
					.replace(R.id.fragment_content, mContent).commit();
		}
		LogUtil.info("zhsan", "urlll" + intent.getStringExtra("url"));
	}

	@Override
	protected void onScreenOn() {

	}

	/**
	 * The page closes without any report, since finish is not overridden here.
	 */
	@Override
	protected void onScreenOff() {
		finish();
	}

	/**
	 * An unchanged target does nothing; otherwise from is hidden and to is added on first use or
	 * shown again, keeping each level's web view alive.
	 */
	public void switchContent(News_Base_Fragment from, News_Base_Fragment to) {
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.fragment_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	/**
	 * Case 2 casts mContent to level three, so it expects to be called from a level-three page, as
	 * that page's back handler does; numbers other than 1 and 2 change nothing.
	 */
	@Override
	public void goback(int number) {
		if (mContent.videoWebChromeClient != null
				&& mContent.videoWebChromeClient.isVideoFullscreen()) {
			mContent.videoWebChromeClient.onHideCustomView();
			return;
		}
		switch (number) {
		case 1:
			switchContent(mContent, firstNewsfragment);
			break;
		case 2:
			((News_Level_Three_Fragment) mContent).setnullmUrl();
			switchContent(mContent, secondNewsfragment);
			break;
		}
	}

	/**
	 * The URL is cleared before the video check, so a back that only leaves full screen still
	 * clears it.
	 */
	@Override
	public void onBackPressed() {
		mContent.setnullmUrl();
		isNewsleftDetail = false;
		if (mContent.videoWebChromeClient != null
				&& mContent.videoWebChromeClient.isVideoFullscreen()) {
			mContent.videoWebChromeClient.onHideCustomView();
			return;
		}
		// Level one closes the screen, level two returns to one and level three returns to two.
		if (mContent instanceof News_Level_One_fragment) {
			((News_Level_One_fragment) mContent).setnullmUrl();
			finish();
		} else if (mContent instanceof News_Level_Two_Fragment) {

			switchContent(mContent, firstNewsfragment);
		} else if (mContent instanceof News_Level_Three_Fragment) {
			((News_Level_Three_Fragment) mContent).setnullmUrl();
			switchContent(mContent, secondNewsfragment);
		}
	}

	/**
	 * Pushes in order: one to two, two to three, and three reloads itself with the new URL; game
	 * prefixes are rewritten only when going from two to three.
	 */
	@Override
	public void onUrlRedirect(String url) {
		if (mContent instanceof News_Level_One_fragment) {
			if (secondNewsfragment != null) {
				secondNewsfragment.setmUrl(url);
				secondNewsfragment.setTitle(getResources().getString(
						R.string.dianjingNews));
				switchContent(mContent, secondNewsfragment);
			} else {
				secondNewsfragment = new News_Level_Two_Fragment();
				secondNewsfragment.setmUrl(url);
				secondNewsfragment.setTitle(getResources().getString(
						R.string.dianjingNews));
				switchContent(mContent, secondNewsfragment);
			}
		} else if (mContent instanceof News_Level_Two_Fragment) {
			if (threeNewsfragment != null) {
				if (url.contains("gameurl")) {
					if (!TextUtils.isEmpty(url)) {
						if (url.startsWith("gameurl")) {
							url = url.replace("gameurl", "http");
						} else if (url.startsWith("sgameurl")) {
							url = url.replace("sgameurl", "https");
						}
					}

					threeNewsfragment.setTitle(getResources().getString(
							R.string.dianjingGames));
				} else {
					threeNewsfragment.setTitle(getResources().getString(
							R.string.dianjingNews));
				}
				threeNewsfragment.setmUrl(url);
				switchContent(mContent, threeNewsfragment);
			} else {
				threeNewsfragment = new News_Level_Three_Fragment();
				if (url.contains("gameurl")) {
					if (!TextUtils.isEmpty(url)) {
						if (url.startsWith("gameurl")) {
							url = url.replace("gameurl", "http");
						} else if (url.startsWith("sgameurl")) {
							url = url.replace("sgameurl", "https");
						}
					}
					threeNewsfragment.setTitle(getResources().getString(
							R.string.dianjingGames));
				} else {
					threeNewsfragment.setTitle(getResources().getString(
							R.string.dianjingNews));
				}
				threeNewsfragment.setmUrl(url);
				switchContent(mContent, threeNewsfragment);
			}
		} else if (mContent instanceof News_Level_Three_Fragment) {
			// mContent is already threeNewsfragment here, so the switch returns at once and only
			// setmUrl takes effect.
			if (threeNewsfragment != null) {
				threeNewsfragment.setmUrl(url);
				switchContent(mContent, threeNewsfragment);
			} else {
				threeNewsfragment = new News_Level_Three_Fragment();
				threeNewsfragment.setmUrl(url);
				switchContent(mContent, threeNewsfragment);
			}
		}
	}

	@Override
	protected void onResume() {
		LogUtil.info("快速返回黑屏------onResume");
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

		LogUtil.info("快速返回黑屏------onPause");
	}

	/**
	 * Codes 1 and 2 each show a short toast; others are ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 1:

			Toast.makeText(AppContext.context, "取消", Toast.LENGTH_SHORT).show();
			break;
		case 2:

			Toast.makeText(AppContext.context, "失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Back clears the current page's URL and then gets the parent's handling; other keys go
	 * straight to the parent.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mContent.setnullmUrl();
			isReturn = super.onKeyDown(keyCode, event);
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("newProgress-----------NewsLeftActivity-----onDestroy()-----");
	}

}
