/*
 * Hosts up to three web-page fragments in one container and moves between them like a stack,
 * hiding the current one and showing or adding the next instead of replacing it. The first level
 * is built 50 ms after the first resume by initPage, which rewrites custom URL prefixes taken from
 * the "newsurl" extra. Fragments then push deeper levels through onUrlRedirect and come back
 * through goback, onBackPressed and onKeyDown. mContent tracks the fragment last switched to, and
 * every navigation method branches on its type. Each resume reports a start event and finish
 * reports an end event, both built from the launching intent's extras.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.AppStart;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.base.SlideBackActivity;
import com.quabemex.dianjing.util.LogUtil;

import java.util.HashMap;

public class NewsLeftActivity extends BaseActivity implements
		IWeiboHandler.Response,
		News_Base_Fragment.OnFragmentInteractionListener {

	/**
	 * Launch extras read in onCreate and copied into every report built by maidianup; an absent
	 * extra is stored as null.
	 */
	private String newsbeanid, newsid, newschannel, newstitle, newsposition;

	private News_Level_One_fragment firstNewsfragment;
	private News_Level_Two_Fragment secondNewsfragment;
	private News_Level_Three_Fragment threeNewsfragment;

	/**
	 * Fragment currently shown; it is null until initPage runs, which onKeyDown and onPause check
	 * for.
	 */
	private News_Base_Fragment mContent;

	/**
	 * Assigned only inside initPage, so switchContent can run only after the first level has been
	 * built.
	 */
	private FragmentManager mFragmentMan;

	private String murl;

	/**
	 * True while the first level still has to be scheduled; onResume clears it and onPause may set
	 * it again.
	 */
	private boolean isFirst = true;

	/**
	 * Set when the URL carries a game prefix; it decides AppConfig.SHOW_SHARE_AND_BANNER and the
	 * "hidesth" argument given to the first level.
	 */
	boolean hide = false;

	/**
	 * 新闻详情页是否打开
	 */
	public static boolean isNewsleftDetail = false;
	RelativeLayout rl;
	RelativeLayout subrl;
	FrameLayout fl;
	ViewGroup.LayoutParams rparams;
	FrameLayout.LayoutParams fpawams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_left);
		rl = (RelativeLayout) findViewById(R.id.news_left_detail_rl);
		subrl = (RelativeLayout) findViewById(R.id.rl_default_bg);
		fl = (FrameLayout) findViewById(R.id.fragment_content);
		rparams = rl.getLayoutParams();
		isNewsleftDetail = true;
		AppStart.isNewsDetailShown = true;
		LogUtil.info("NewsLeftActivity---------onCreate------------");
		// Slide-to-go-back: the detail layout follows the drag offset, snaps back to 0 when the
		// gesture is abandoned, and a completed slide closes the screen with a fade.
		setSlidingListener(new SlideBackActivity.SlidingListener() {

			@Override
			public void draging(float curx) {
				rl.setX(curx);
			}

			@Override
			public void resotre(float curx) {
				rl.setX(0);
			}

			@Override
			public void finishing() {
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				LogUtil.info("finish__backclick_one_fragment:finish_finishing");
			}

		});
		// Extras are read here, before onResume first calls maidianup, so the start report already
		// carries them.
		Intent it = getIntent();
		newsid = it.getStringExtra("newsid");
		newsbeanid = it.getStringExtra("beanid");
		newschannel = it.getStringExtra("newschannel");
		newstitle = it.getStringExtra("beantitle");
		newsposition = it.getStringExtra("newsposition");
	}

	/**
	 * Sends one analytics event made of the stored extras plus the event kind and time; for
	 * example maidianup("starttime", 1000L) adds timetype=starttime and newstime="1000", and a
	 * null time would be sent as the text "null".
	 */
	private void maidianup(String timestring, Long time) {
		HashMap<String, String> maidianmap = new HashMap<String, String>();
		maidianmap.put("beanid", newsbeanid);
		maidianmap.put("beantitle", newstitle);
		maidianmap.put("newschannel", newschannel);
		maidianmap.put("newsid", newsid);
		maidianmap.put("newsposition", newsposition);
		maidianmap.put("timetype", timestring);
		maidianmap.put("newstime", time + "");
		maidianmap.put("dingkaiaction", "Activity新闻详情");
		ApiClient.reportEvent(maidianmap);
	}

	@Override
	protected void onScreenOn() {

	}

	/**
	 * Turning the screen off closes the page, and through the overridden finish this also sends
	 * the end report.
	 */
	@Override
	protected void onScreenOff() {
		LogUtil.info("finish__backclick_one_fragment:finish_onScreenOff");
		finish();
	}

	/**
	 * Created while the activity is constructed, so initPage runs on the main thread, where the
	 * fragment transactions are made.
	 */
	private Handler handler = new Handler();

	// 延迟加载第一级页面
	private Runnable initPage = new Runnable() {
		public void run() {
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
				} else if (directurl.startsWith("gameurl")) {

					LogUtil.debug("video__", "replace and hide ===" + hide);
					murl = directurl.replace("gameurl", "http");

					hide = true;
					LogUtil.debug("video__", "replace and hide ===" + hide);
				} else if (directurl.startsWith("sgameurl")) {
					murl = directurl.replace("sgameurl", "https");
					hide = true;
				} else {
					murl = directurl;
				}
			}
			// The flag written to AppConfig is global, so it keeps its value until the next first
			// level is built.
			firstNewsfragment = new News_Level_One_fragment();
			if (hide) {
				AppConfig.SHOW_SHARE_AND_BANNER = false;
			} else {
				AppConfig.SHOW_SHARE_AND_BANNER = true;
			}
			Bundle bundle = new Bundle();// 创建Bundle对象
			bundle.putBoolean("hidesth", hide);// 装入数据
			firstNewsfragment.setArguments(bundle);// 将数据传给第一级Fragment

			firstNewsfragment.setmUrl(murl);
			mContent = firstNewsfragment;
			LogUtil.debug("video__", "hide ===" + hide);
			// The first level is added, not replaced, and stays attached under later levels, which
			// switchContent only hides.
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_content, mContent).commit();

			LogUtil.info("zhsan", "urlll" + intent.getStringExtra("url"));
		}
	};

	/**
	 * Does nothing when to is already current; otherwise it hides from and either adds to on first
	 * use or shows it again, so each level keeps its web view state while hidden.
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
	 * A full-screen video is closed first and consumes the request without changing level.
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
		// Level two's page is cleared before it shows again. Numbers other than 1 and 2 do nothing.
		case 2:
			// mContent here is the page being left, so its own web view is blanked before level
			// two is shown.
			mContent.mWebView.loadUrl("about:blank");
			switchContent(mContent, secondNewsfragment);
			break;
		}
	}

	/**
	 * Every finish call, whether from the slide listener, onScreenOff, the back handlers or a
	 * fragment through its activity, sends the end report here first.
	 */
	@Override
	public void finish() {
		LogUtil.info("finish__backclick_one_fragment:finish_newsleft");
		maidianup("endtime", System.currentTimeMillis());
		super.finish();
	}

	/**
	 * Pops one level and finishes from level one; the static flag is cleared even when only a
	 * level is popped, and nothing else happens while mContent is still null.
	 */
	@Override
	public void onBackPressed() {
		isNewsleftDetail = false;
		if (mContent instanceof News_Level_One_fragment) {
			((News_Level_One_fragment) mContent).setnullmUrl();
			finish();
			LogUtil.info("finish__backclick_one_fragment:finish_onBackPressed");
		} else if (mContent instanceof News_Level_Two_Fragment) {

			switchContent(mContent, firstNewsfragment);
		} else if (mContent instanceof News_Level_Three_Fragment) {
			mContent.mWebView.loadUrl("about:blank");
			switchContent(mContent, secondNewsfragment);
		}
	}

	/**
	 * Pushes one level deeper: level one opens level two, level two opens level three, and level
	 * three loads the new URL in itself. Each deeper fragment is created once and afterwards
	 * reused with the new URL.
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
			// The only level-three fragment created here is threeNewsfragment, so mContent is that
			// object, switchContent returns at once and only the new URL takes effect.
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

	/**
	 * A start report is sent on every resume, so one opening may pair several starts with a single
	 * end report.
	 */
	@Override
	protected void onResume() {
		LogUtil.info("NewsLeftActivity---------onResume------------");
		super.onResume();
		// isFirst is cleared here and set again by onPause if it cancels the post, so the first
		// page is built at most once.
		if (isFirst) {
			handler.postDelayed(initPage, 50);
		}
		isFirst = false;
		maidianup("starttime", System.currentTimeMillis());
	}

	/**
	 * Cancels a build that is still pending; if no first level exists yet, isFirst is restored so
	 * the next resume schedules it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.info("NewsLeftActivity---------onPause------------");
		handler.removeCallbacks(initPage);
		if (mContent == null) {
			isFirst = true;
		}
	}

	/**
	 * Share result callback: codes 1 and 2 each show a short toast, and any other code is ignored.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;

		LogUtil.info("zhsan H5  onKeyDown");
		// With a full-screen video, back only leaves full screen and is consumed. On level one the
		// page URL is cleared and false is returned; deeper levels go back. Other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Before the first level exists, back closes the screen at once.
			if (mContent == null) {
				finish();
				isReturn = true;
			} else if (mContent.videoWebChromeClient != null
					&& mContent.videoWebChromeClient.isVideoFullscreen()) {
				mContent.videoWebChromeClient.onHideCustomView();
				isReturn = true;
			} else if (mContent instanceof News_Level_One_fragment) {
				mContent.setnullmUrl();
			} else {
				onBackPressed();
				isReturn = true;
			}
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}

		return isReturn;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("NewsLeftActivity---------onDestroy------------");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.info("NewsLeftActivity---------onStart------------");
	}
}
