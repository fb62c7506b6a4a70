/*
 * Shows an H5 page inside a pull-to-refresh WebView and links the page to native code in both
 * directions. onCreateView inflates the layout, and initWebView wires the views, WebView settings,
 * a video-pause broadcast receiver and both web clients, then calls load() to open mUrl. The page
 * calls back through the @JavascriptInterface methods exposed as "native", which run off the UI
 * thread and so post view work to mUiHandler. Native code drives the page by loading javascript:
 * URLs such as showSubtitles, vedioPause and musicOn. The static catetory, set by the page,
 * switches on video-specific UI and pausing, and subclasses supply the back-button handling.
 */
package com.quabemex.dianjing.ui.webView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.MusicService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.ApiConstants;
import com.quabemex.dianjing.bean.AlbumBean;
import com.quabemex.dianjing.ui.MusicActivity;
import com.quabemex.dianjing.ui.base.BaseH5Page;
import com.quabemex.dianjing.ui.customview.danmuview;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase.Mode;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshWebView;
import com.quabemex.dianjing.ui.media.VideoEnabledWebView;
import com.quabemex.dianjing.ui.media.VideoEnabledWebChromeClient;
import com.quabemex.dianjing.util.AdDataUtils;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.NetworkUtil;
import com.quabemex.dianjing.util.ShareHelper;
import com.quabemex.dianjing.util.MediaUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class News_Base_Fragment extends Fragment {
	/**
	 * Static, so it is shared by every instance and keeps its value into the next fragment until
	 * the page sets it again through theFurrentClassification; the value "shipin" turns on the
	 * video branches throughout this class.
	 */
	public static String catetory = "";
	protected VideoEnabledWebView mWebView;
	private WebSettings webSettings;
	// 标题
	protected TextView iv_base_webview_title2;
	private TextView progress_loading;
	private TextView progress;
	protected OnFragmentInteractionListener mListener;

	private PullToRefreshWebView pulltorefreshwebview;// 下拉刷新载体
	private String mUrl;
	AlertDialog mDlg;
	private ImageView mReturn;
	private String isfrom = "4";
	/**
	 * Set to true whenever the error dialog is shown and cleared by its dismiss or retry buttons;
	 * while it is true, the progress callbacks leave the dialog open instead of cancelling it at
	 * 80%.
	 */
	protected boolean isNetError = false;
	/**
	 * Title for the network-error dialog, read from resources at the start of initWebView and
	 * passed to showNeterrorDialog by onReceivedError.
	 */
	private String netError;
	private boolean canDownApk;
	// 广点通
	protected LinearLayout mLinearLayoutad;// 右下角广告Banner
	private FrameLayout mFramelayoutad;
	private videoReceiver mVideoReceiver;
	/**
	 * Broadcast action that videoReceiver listens for in order to pause video playback in the
	 * page.
	 */
	public final static String VIDEO_STOP = "com.dianjing.video.onpause";
	protected Button new_danmu_btn, new_share_btn;
	private Button news_fenxiang_btn;
	private ImageView dialogbg, news_line;
	private danmuview mudanmu;
	private Button mdanmaButtonSend;
	private EditText mdanmu_edit;
	/** 弹幕 flag 0 表示开始 1结束 */
	private int mdanmuFlag = 0;
	/** 标题栏高度 */
	public static int titleH = 0;
	/**
	 * Written only by isFiveChannel: true when the page reports "1", false otherwise.
	 */
	protected boolean isFinishTrueAndFalse = true;
	private MyHandler handler;
	private RelativeLayout mdanmulinearlayout;
	private BannerView mBannerView;
	private ShareHelper mShareUtils;
	private boolean mviewishide = false, mviewEditishide = false;
	private int meditShownum = 0;// editview 点击次数
	private boolean isdanmuBtnCanClick = false;// 弹幕开关按钮防重复点击，true 时不响应点击
	/**
	 * True while the bullet-comment strip is open; both global-layout listeners read it to decide
	 * whether to size the strip or collapse it to zero height.
	 */
	private boolean isDanmuShowOrHide = false;// 弹幕的收缩

	public String getmUrl() {
		return mUrl;
	}

	/**
	 * 设置url
	 * 
	 */
	public void setmUrl(String mUrl) {
		// If the view already exists, the bridge is re-evaluated for the new URL and the page
		// loads at once; otherwise the URL waits until initWebView calls load().
		this.mUrl = mUrl;
		if (mWebView != null) {
			bridgeFor(mUrl);
			mWebView.loadUrl(mUrl);
		}
	}

	private boolean ismore = false;

	/**
	 * Asks the page to run checkTitles, then chooses an exit path. On a URL containing "getMore",
	 * it marks ismore and broadcasts ISBACKGETMORE without finishing. Otherwise it pauses video,
	 * restores music if needed, blanks the page and finishes the activity. ismore is never reset
	 * here, so after one getMore exit the trailing blank step is skipped on later calls.
	 */
	public void setnullmUrl() {
		LogUtil.log("dev H5  setnullmUrl ");
		mWebView.loadUrl("javascript:checkTitles()");
		if (mWebView != null) {
			if (mWebView.getUrl() != null) {
				// 回调后判断是不是添加频道 如果是添加频道则不执行下面解析js代码
				if (mWebView.getUrl().contains("getMore")) {
					LogUtil.log("dev H5 ismore setnullmUrl ");
					ismore = true;
					Intent play = new Intent();
					play.setAction(BaseH5Page.ISBACKGETMORE);
					AppContext.context.sendBroadcast(play);

				} else {// 不是添加频道
					if (catetory.equals("shipin")) {
						mWebView.loadUrl("javascript:vedioPause()");
						// Sends the same action that isMusicPlay used to pause the music, but only
						// when this page did the pausing and nothing is playing now; clearing the
						// flag makes it fire once.
						if(isH5MusicPause&&!MusicService.isPlaying()){
							Intent play = new Intent();
							play.setAction("com.dianjing.music.ispaly");
							getActivity().sendBroadcast(play);
							isH5MusicPause = false;
						}
						mWebView.loadUrl("about:blank");// 清空网页;
						getActivity().finish();
					} else {
						getActivity().finish();
					}
				}
			} else {
				getActivity().finish();
			}

			if (ismore == false) {
				if (catetory.equals("shipin")) {
					mWebView.loadUrl("javascript:vedioPause()");
					if(isH5MusicPause&&!MusicService.isPlaying()){
						Intent play = new Intent();
						play.setAction("com.dianjing.music.ispaly");
						getActivity().sendBroadcast(play);
						isH5MusicPause = false;
					}
				} 
				mWebView.loadUrl("about:blank");// 清空网页;
			}
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Before initWebView has found the title view, the text is stored in isTitleMsg, and
	 * initWebView applies it near its end.
	 */
	protected void setTitle(String msg) {
		if (iv_base_webview_title2 == null) {
			isTitleMsg = msg;
		} else {
			iv_base_webview_title2.setText(msg);
		}
	}

	public News_Base_Fragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootview = inflater.inflate(R.layout.fragment_news__level_one_, container, false);
		// initWebView also starts loading, so mUrl must be set before the view is created, or set
		// later through setmUrl.
		initWebView(rootview);
		return rootview;
	}

	public WebView getWebView() {
		return mWebView;
	}

	protected void initWebView(View rootview) {
		netError = getResources().getString(R.string.WarmTishi);
		new_danmu_btn = (Button) rootview.findViewById(R.id.news_danmu_btn);
		new_share_btn = (Button) rootview.findViewById(R.id.news_share_btn);
		// When the config flag is off, the share button loses its background and is removed from
		// layout entirely.
		if (AppConfig.SHOW_SHARE_AND_BANNER) {
			new_share_btn.setBackgroundResource(R.drawable.mdanmu_btn_share);
		} else {
			new_share_btn.setBackgroundResource(0);
			new_share_btn.setVisibility(View.GONE);
		}

		mudanmu = (danmuview) rootview.findViewById(R.id.news_danmu);

		mdanmu_edit = (EditText) rootview.findViewById(R.id.mdanmu_edit);
		mdanmulinearlayout = (RelativeLayout) rootview.findViewById(R.id.mdanmu_bottom_line);
		mdanmaButtonSend = (Button) rootview.findViewById(R.id.mdanmu_button_send);
		news_fenxiang_btn = (Button) rootview.findViewById(R.id.news_fenxiang_btn);
		news_line = (ImageView) rootview.findViewById(R.id.news_line);
		handler = new MyHandler(this);
		pulltorefreshwebview = (PullToRefreshWebView) rootview.findViewById(R.id.webview);
		// Pulling stays disabled until the page calls pullFromStart, pullFromEnd or pullBoth; a
		// refresh asks the page to loadMore, and the page ends the spinner with loadComplete.
		pulltorefreshwebview.setPullToRefreshEnabled(false);
		// 刷新事件
		pulltorefreshwebview.setOnRefreshListener(new OnRefreshListener<WebView>() {
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				mWebView.loadUrl("javascript:loadMore()");
			}
		});
		mShareUtils = new ShareHelper(getActivity());

		pulltorefreshwebview.setMode(Mode.DISABLED);

		// 初始化广点通广告
		mFramelayoutad = (FrameLayout) rootview.findViewById(R.id.guangdiantongg_framelayout);
		// The banner is built here only when both flags are on; showadview can still build it
		// later when only ENABLE_BANNER_ADS is set.
		if (AppConfig.ENABLE_BANNER_ADS && AppConfig.SHOW_SHARE_AND_BANNER) {
			mLinearLayoutad = (LinearLayout) rootview.findViewById(R.id.guangdiantong_linearl);// 右下角广告Banner
			initBanner();
			mBannerView.loadAD();
		}
		// Registered on the application context rather than the activity; onDestroy unregisters it
		// from the same context.
		mVideoReceiver = new videoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(VIDEO_STOP);
		AppContext.context.registerReceiver(mVideoReceiver, filter);
		cover = rootview.findViewById(R.id.cover);
		mWebView = (VideoEnabledWebView) pulltorefreshwebview.getRefreshableView();
		mWebView.setVerticalScrollBarEnabled(false);// 禁止纵向滚动条
		mWebView.setHorizontalScrollBarEnabled(false);// 禁止横向滚动条
		mReturn = (ImageView) rootview.findViewById(R.id.iv_base_webview_return);
		iv_base_webview_title2 = (TextView) rootview.findViewById(R.id.iv_base_webview_title2);
		progress_loading = (TextView) rootview.findViewById(R.id.progress_loading);
		webSettings = mWebView.getSettings();// 设置webview属性
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(true);// 多窗口
		webSettings.setAppCacheEnabled(true);// 设置缓存
		dialogbg = (ImageView) rootview.findViewById(R.id.dialog_bg);
		String currentNetworkType = NetworkUtil.getNetworkType(getActivity());
		// When NetworkUtil reports no network ("无"), cached content is preferred; otherwise the
		// normal cache rules apply.
		if ("无".equals(currentNetworkType)) {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 无缓存则从网络上获取
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条一点空间
		webSettings.setAppCacheMaxSize(5120L);// 设置缓冲大小
		webSettings.setDatabaseEnabled(true);

		String dir = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationDatabasePath(dir);// 数据库路径
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(false);// 不允许访问文件
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);// 支持缩放
		webSettings.setLoadWithOverviewMode(true);
		// Added unconditionally at this point, but load() calls bridgeFor right after, which
		// removes it again unless isOwnPage accepts mUrl.
		mWebView.addJavascriptInterface(this, "native");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// MyWebViewClient hands every navigation to the hosting activity instead of loading it in
		// place.
		mWebView.setWebViewClient(new MyWebViewClient());

		// Installs the video-capable chrome client whose progress callback switches between the
		// cover and the page; it has to be in place before load() runs.
		setFullScreenVideoSupport(rootview);

		// Yields 1 or 2: for example, Math.random() = 0.7 gives 1 + 0.7 × 2 = 2.4, which truncates
		// to 2; both cases set the same background.
		int tmpcolor = (int) (1 + Math.random() * (2 - 1 + 1));
		switch (tmpcolor) {
		case 1:
			mudanmu.setBackgroundResource(R.drawable.danmu_huise_bg);

			break;
		case 2:

			mudanmu.setBackgroundResource(R.drawable.danmu_huise_bg);
			break;

		default:
			break;
		}

		mReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onbackclick(mWebView);
			}
		});
		// Created on the UI thread. Every JavaScript callback posts its view work through it, and
		// load() (via loadComplete) needs it, so it must be assigned before load() is called.
		mUiHandler = new Handler();
		load();
		// The layer setting in disableHardwareAcc is applied only on API levels 19 and 20.
		if (Build.VERSION.SDK_INT == 19) {
			disableHardwareAcc();
		}
		if (Build.VERSION.SDK_INT == 20) {
			disableHardwareAcc();
		}
		// Applies a title that setTitle buffered before the title view existed.
		if (isTitleMsg.equals("")) {

		} else {
			iv_base_webview_title2.setText(isTitleMsg);
		}

		// 弹幕
		mudanmu.setSpeed(30);
		mudanmu.setTextColor(Color.BLUE);
		mudanmu.setMaxRows(4);
		// 开关弹幕
		new_danmu_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Debounce: a click is accepted only while the flag is false, and a runnable
				// clears it 1000 ms later, so further taps within that second are ignored.
				if (!isdanmuBtnCanClick) {
					isdanmuBtnCanClick = true;

					// Opening: the strip is sized to screenHeight/4 + titleH (for example, 1920/4
					// + 96 = 576 px), the WebView slides down, and the page is asked to start its
					// subtitles.
					if (mdanmuFlag == 0) {
						isDanmuShowOrHide = true;
						mdanmuFlag = 1;
						// 在弹幕开启前清空弹幕
						mudanmu.clear();
						mudanmu.setLayoutParams(
								new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, AppConfig.screenHeight / 4 + titleH));
						initdanmushow();
						mWebView.loadUrl("javascript:showSubtitles()");
						new_danmu_btn.setBackgroundResource(R.drawable.mdanmu_btn_hongse);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("beanid", "40020");
						map.put("dingkaiaction", "弹幕开");
						map.put("beantitle", newsid);
						ApiClient.reportEvent(map);
					} else {
						isDanmuShowOrHide = false;
						new_danmu_btn.setBackgroundResource(R.drawable.mdanmu_btn_huise);
						mdanmuFlag = 0;
						mWebView.loadUrl("javascript:stopSubtitles()");
						initdanmuhide();
						mudanmu.clear();
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("beanid", "40021");
						map.put("dingkaiaction", "弹幕关");
						map.put("beantitle", newsid);
						ApiClient.reportEvent(map);
					}

					mUiHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							isdanmuBtnCanClick = false;
						}
					}, 1000);
				}

			}
		});

		// 发送弹幕
		mdanmaButtonSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String danmu_myText = mdanmu_edit.getText().toString();

				// Whitespace-only text sends nothing. JSONObject.quote turns the text into a
				// quoted, escaped string literal, so He said "hi" becomes "He said \"hi\"" and
				// cannot break the javascript: call.
				if (danmu_myText.trim().equals("")) {
				} else {
					if (!danmu_myText.trim().equals("")) {
						String js = "javascript:addSubtitle(" + JSONObject.quote(danmu_myText) + ")";
						mWebView.loadUrl(js);
						mdanmu_edit.setText("");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("beanid", "40025");
						map.put("dingkaiaction", "编辑弹幕后点击发送按钮");
						map.put("beantitle", title);
						ApiClient.reportEvent(map);
					}
				}
				// The field is cleared and the keyboard hidden even when nothing was sent.
				mdanmu_edit.setText("");
				InputMethodManager imm = (InputMethodManager) mdanmu_edit.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mdanmu_edit.getApplicationWindowToken(), 0);
				}
			}
		});
		mdanmu_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

				// Only the DONE action sends; returning false lets the editor's default handling
				// run as well.
				if (i == EditorInfo.IME_ACTION_DONE) {// 点击DONE发送弹幕
					String danmu_myText = mdanmu_edit.getText().toString();
					if (danmu_myText.trim().equals("")) {
					} else {
						String js = "javascript:addSubtitle(" + JSONObject.quote(danmu_myText) + ")";
						mWebView.loadUrl(js);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("beanid", "40025");
						map.put("dingkaiaction", "编辑弹幕后点击发送按钮");
						map.put("beantitle", title);
						ApiClient.reportEvent(map);
						mdanmu_edit.setText("");
					}

					// 清空弹幕
					mudanmu.clear();
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}

				return false;
			}
		});

		mReturn.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				titleH = mReturn.getMeasuredHeight();
				// Only while bullet comments are shown, and only on a change: setting the params
				// on every layout lays the window out again and again.
				if (isDanmuShowOrHide && mudanmu.getLayoutParams().height != AppConfig.screenHeight / 4 + titleH)
				mudanmu.setLayoutParams(
						new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, AppConfig.screenHeight / 4 + titleH));
			}
		});

		// 禁止键盘挤压弹幕

		mudanmu.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int[] location = new int[2];
				mudanmu.getLocationInWindow(location);
				// 获取在当前窗口内的绝对坐标
				if (location[1] < 0) {
					// 如果键盘呼出去把控件挤上去 最上方刷新一次弹幕
					mudanmu.clear();
				}

				// When the strip is closed but still has height, it is collapsed to 0 and the
				// WebView top is reset; the height check keeps this from repeating on every layout
				// pass.
				if (!isDanmuShowOrHide && mudanmu.getLayoutParams().height != 0) {
					mWebView.setTop(0);
					mudanmu.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, 0));
				}
			}
		});
		mWebView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				// 点击屏幕隐藏键盘

				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager m = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (m.isActive()) {
						m.hideSoftInputFromWindow(mdanmu_edit.getApplicationWindowToken(), 0);
					}
				}
				// Returning false lets the WebView still receive the touch after the keyboard is
				// hidden.
				return false;
			}

		});
		news_fenxiang_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing works only after the page has supplied all four values through
				// show_share_dialog; otherwise the tap does nothing.
				if (title != null && icon != null && newsurl != null && from != null) {
					mShareUtils = new ShareHelper(getActivity());

					{
						showsharedialog(title, icon, newsurl, from);
					}
					HashMap<String, String> map = new HashMap<String, String>();
					// Video pages report the title under one event id; other pages report newsid
					// under another.
					if(catetory.equals("shipin")){
						map.put("beanid", "66701");
						map.put("beantitle", title);
					}else{
						map.put("beanid", "40022");
						map.put("beantitle", newsid);
					}
					map.put("dingkaiaction", "打开分享");
					map.put("sharetype", "打开分享");
					ApiClient.reportEvent(map);
				}

			}
		});
		new_share_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (title != null && icon != null && newsurl != null && from != null) {
					mShareUtils = new ShareHelper(getActivity());

					{
						showsharedialog(title, icon, newsurl, from);
					}
					HashMap<String, String> map = new HashMap<String, String>();
					if(catetory.equals("shipin")){
						map.put("beanid", "66701");
						map.put("beantitle", title);
					}else{
						map.put("beanid", "40022");
						map.put("beantitle", newsid);
					}
					map.put("dingkaiaction", "打开分享");
					map.put("sharetype", "打开分享");
					ApiClient.reportEvent(map);
				}

			}
		});

	}

	/**
	 * The WebView animates from screenHeight/4 below its place back to 0 over 1000 ms, and the
	 * strip is hidden by a runnable posted with the same 1000 ms delay, so it disappears when the
	 * slide ends.
	 */
	private void initdanmuhide() {
		TranslateAnimation animation = new TranslateAnimation(0, 0, (AppConfig.screenHeight / 4), 0); // 平移动画
		animation.setDuration(1000);// 设置动画持续时间
		mWebView.startAnimation(animation);
		mWebView.setTop(0);

		mUiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mudanmu.setVisibility(View.GONE);

			}
		}, 1000);
		mviewishide = true;
	}

	/**
	 * The strip is made visible before the slide so it is uncovered as the WebView moves down by
	 * screenHeight/4. When the animation ends, a top margin of the same amount is set, because a
	 * TranslateAnimation alone does not move the view's layout position.
	 */
	private void initdanmushow() {

		mviewishide = false;
		mudanmu.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, AppConfig.screenHeight / 4); // 平移动画
		animation.setDuration(1000);// 设置动画持续时间
		mWebView.startAnimation(animation); // 动画始终
		animation.setAnimationListener(new Animation.AnimationListener() { // 动画监听事件
			@Override
			public void onAnimationStart(Animation animation) {

			}

			// 动画重复执行的时候会调用
			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// 当动画结束的时候调用
			@Override
			public void onAnimationEnd(Animation animation) {
				// 获得该view的左上角的x,y值
				int i = mWebView.getLeft();
				int j = mWebView.getTop() + (AppConfig.screenHeight / 7);
				// 获得该view的宽高
				int k = mWebView.getWidth();
				int m = mWebView.getHeight();
				// 清除view的动画
				mWebView.clearAnimation();
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, (AppConfig.screenHeight / 4), 0, 0);
				mWebView.setLayoutParams(layoutParams);
			}
		});

	}

	/**
	 * Ad callbacks show the container when an ad arrives and hide it when none is available;
	 * mLinearLayoutad must already be assigned, which initWebView and showadview both do before
	 * calling this.
	 */
	private void initBanner() {
		// 普通banner广告
		mBannerView = new BannerView(getActivity(), ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
		// 循环间隔为30
		mBannerView.setRefresh(30);
		mBannerView.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(int arg0) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + arg0);
				mLinearLayoutad.setVisibility(View.GONE);
			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
				mLinearLayoutad.setVisibility(View.VISIBLE);
			}
		});
		mFramelayoutad.addView(mBannerView);
	}

	/**
	 * Sets a hardware layer on the WebView unless the manufacturer string, lower-cased and
	 * trimmed, contains a specific name.
	 */
	protected void disableHardwareAcc() {
		if (!(Build.MANUFACTURER.toLowerCase().trim().contains("xiaomi"))) {
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	/**
	 * 是否可以下载apk
	 * 
	 * @return
	 */
	protected boolean canDownApk() {
		// onPageStarted consults this for .apk URLs; because it is protected, subclasses can
		// override it.
		return true;
	}

	/**
	 * 分享页面
	 */

	public void shareweixin(String title, String icon, String newsurl, String from) {
		// shareweixin and sharepengyouquan call the same helper and differ only in the last flag:
		// false here, true in sharepengyouquan.
		mShareUtils.shareWebpage(icon, title, from, newsurl, false);
	}

	public void sharepengyouquan(String title, String icon, String newsurl, String from) {
		mShareUtils.shareWebpage(icon, title, from, newsurl, true);
	}

	/**
	 * Builds the parameter Bundle for the QQ share call; an empty or null icon falls back to the
	 * app logo URL, and the result is reported by a toast from BaseUiListener.
	 */
	public void shareqq(String title, String icon, String newsurl, String from) {

		// 分享图文消息
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);//
		params.putString("summary", from);
		params.putString("targetUrl", newsurl);// newsurl
		if (TextUtils.isEmpty(icon)) {// 如果图标为空 给一个默认的logo
			params.putString("imageUrl", ApiConstants.RequestParams.logoUrl);//
		} else {
			params.putString("imageUrl", icon);//
		}
		params.putString("appName", "点睛");

		mShareUtils.tencent.shareToQQ(getActivity(), params, new BaseUiListener());
	}

	public void shareweibo(String title, String icon, String newsurl, String from) {
		LogUtil.log("dev  sendMultiMessage2");
		// Only the title and the URL, joined by a separator, are passed on; icon and from are not
		// used.
		mShareUtils.shareToWeibo(title + "   >>>  " + newsurl);
	}

	 @JavascriptInterface
		public
		void isMusicPlay(String index) {
		 LogUtil.log("dev  H5 isMusicPlay"+index);
		 if(index.equals("1")){
			 LogUtil.log("dev  H5 isMusicPlay 状态"+MusicService.isPlaying());
			 if(MusicService.isPlaying()){
				 Intent play = new Intent();
				 play.setAction("com.dianjing.music.ispaly");
				 getActivity().sendBroadcast(play);
				 isH5MusicPause = true;
			 }
		 }else if(index.equals("0")){
			 if(isH5MusicPause&&!MusicService.isPlaying()){
				 Intent play = new Intent();
				 play.setAction("com.dianjing.music.ispaly");
				 getActivity().sendBroadcast(play);
				 isH5MusicPause = false;
			 }
		 }
		}

	/** H5返回的分享的参数 */
	private String title;
	private String icon;
	private String newsurl;
	private String from;
	private String newsid;
	private String isTitleMsg = "";
	private Handler mUiHandler;
	private RelativeLayout nonVideoLayout;
	private RelativeLayout videoLayout;
	private boolean isH5MusicPause = false;

	@JavascriptInterface
	public void settitle(String title, String newsid) {
		this.title = title;
		this.newsid = newsid;
	}

	/**
	 * 调用原生写分享
	 * 
	 * @param title
	 * @param icon
	 * @param newsurl
	 * @param from
	 */
	@JavascriptInterface
	public void show_share_dialog(String title, String icon, String newsurl, String from) {

		LogUtil.log(" show_share_dialog title " + title + " icon" + icon + "  newsurl" + newsurl + "  " + from);
		this.title = title;
		this.icon = icon;
		this.newsurl = newsurl;
		this.from = from;

	}

	@JavascriptInterface
	public void editviewShow() {
	}

	/**
	 * 当检测到只有四个频道的时候 不可以跳转 判断下是否完成五个主题色
	 * 
	 * @param trueandfalse
	 */
	@JavascriptInterface
	public void isFiveChannel(String trueandfalse) {
		// Integer.parseInt throws on a non-numeric argument. With 1, the page is blanked on the UI
		// thread (getMore case only) and the activity finishes; any other number shows a toast and
		// keeps the page open.
		LogUtil.log("dev isFiveChannel" + trueandfalse);
		if (Integer.parseInt(trueandfalse) == 1) {
			isFinishTrueAndFalse = true;
			if (ismore) {
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("about:blank");// 清空网页;
					}
				});
			}

			getActivity().finish();
		} else {
			isFinishTrueAndFalse = false;
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(AppContext.context, getResources().getString(R.string.base_fragment_nofivechannel), 0).show();
				}
			});
		}
	}

	/**
	 * 音乐
	 */
	@JavascriptInterface
	public void intentMp3Activity(String msg, String index) {
		// fastjson parses msg into an AlbumBean, which travels to MusicActivity as a Parcelable
		// together with the index string.
		Intent it = new Intent(AppContext.context, MusicActivity.class);
		AlbumBean albumData = JSON.parseObject(msg, AlbumBean.class);
		Bundle album_bundle = new Bundle();
		album_bundle.putParcelable("AlbumBean", albumData);
		it.putExtras(album_bundle);
		it.putExtra("musicIndex", index);
		it.setFlags(6);
		startActivity(it);
	}

	@JavascriptInterface
	public void intentMp3BtnActivity() {
		Intent intent = new Intent(AppContext.context, MusicActivity.class);
		// The shared music index is set to 1 before the player opens.
		AppConfig.musicIndex = 1;
		startActivity(intent);
	}

	@JavascriptInterface
	public void mdanmuJavainterface(final String msg) {
		// Posted because the strip is a view and this method runs on the JavaScript thread;
		// concatenating with "" turns a null message into the text "null".
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				mudanmu.setTextColor(Color.BLUE);
				mudanmu.addDanmu(msg + "");
			}
		});
	}

	@JavascriptInterface
	public void theFurrentClassification(final String msg) {
		LogUtil.log("theFurrentClassification " + msg);
		// Assigned on the JavaScript thread and read inside the posted runnable, which hides the
		// bullet-comment button for video pages.
		catetory = msg;
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (catetory.equals("shipin")) {
					new_danmu_btn.setVisibility(View.GONE);
				}
			}
		});

	}

	@JavascriptInterface
	public String getmaidian() {
		// Returns the event data to the page synchronously as a JSON string.
		return AdDataUtils.buildEventData(AppContext.context, 1, "").toString();
	}

	@JavascriptInterface
	public void canLoadMore() {
		setMode(Mode.DISABLED);
	}

	@JavascriptInterface
	public void pullFromStart() {
		setMode(Mode.PULL_FROM_START);
	}

	@JavascriptInterface
	public void pullFromEnd() {
		setMode(Mode.PULL_FROM_END);
	}

	@JavascriptInterface
	public void pullBoth() {
		setMode(Mode.BOTH);
	}

	/**
	 * canLoadMore, pullFromStart, pullFromEnd and pullBoth map to the four modes; the change is
	 * posted because the refresh view must be changed on the UI thread.
	 */
	private void setMode(final Mode mode) {
		mUiHandler.post(new Runnable() {
			public void run() {
				LogUtil.log("mode", "mode:" + String.valueOf(mode));
				pulltorefreshwebview.setMode(mode);
			}
		});
	}

	@JavascriptInterface
	public void loadComplete() {

		if (AppConfig.isDebugBuild) {
		}

		// Ends the refresh spinner, for example after the page has handled loadMore.
		mUiHandler.post(new Runnable() {
			public void run() {
				pulltorefreshwebview.onRefreshComplete();
			}
		});
	}

	@JavascriptInterface
	public void showadview() {
		LogUtil.log("jsmoth", "showadview____start");
		// Checks only ENABLE_BANNER_ADS, so it can create the banner and find its container lazily
		// when initWebView skipped them.
		if (AppConfig.ENABLE_BANNER_ADS) {
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					LogUtil.log("jsmoth", "uithread__showadview____start");
					if (mLinearLayoutad == null) {
						mLinearLayoutad = (LinearLayout) getView().findViewById(R.id.guangdiantong_linearl);// 右下角广告Banner
					}
					mLinearLayoutad.setVisibility(View.VISIBLE);
					if (mBannerView == null) {
						initBanner();
					}
					mBannerView.loadAD();
				}
			});

		}
		LogUtil.log("jsmoth", "showadview____end");
	}

	@JavascriptInterface
	public void showMessage(final String message) {
		mUiHandler.post(new Runnable() {
			public void run() {
				// Concatenating with "" shows a null message as "null" instead of failing.
				Toast.makeText(AppContext.context, "" + message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Resets any refresh state, sets the native bridge for the URL and then loads it; it relies on
	 * mUiHandler already being assigned, because loadComplete posts to it.
	 */
	private void load() {
		loadComplete();
		pulltorefreshwebview.onRefreshComplete();
		bridgeFor(getmUrl());
		mWebView.loadUrl(getmUrl());
	}

	/**
	 * 只有本应用的页面带着 native 接口加载，其它页面加载时去掉它
	 */
	private void bridgeFor(String url) {
		// Called before each loadUrl of mUrl, so the interface matches the page about to load;
		// links followed inside the page go to onUrlRedirect instead of through here.
		if (ApiConstants.RequestParams.isOwnPage(url)) {
			mWebView.addJavascriptInterface(this, "native");
		} else {
			mWebView.removeJavascriptInterface("native");
		}
	}

	/**
	 * Fragment实现的Interface.
	 */
	public interface OnFragmentInteractionListener {
		/**
		 * The hosting activity must implement this; onAttach casts the activity to it and fails
		 * otherwise.
		 */
		void onFragmentInteraction(Uri uri);

		void onUrlRedirect(String url);

		void goback(int id);
	}

	/**
	 * 
	 * @param uri
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onPause() {
		LogUtil.log("dev h5 onPause");
		super.onPause();
		// On video pages the page is asked to pause playback; the error dialog closes at once and
		// the share dialog 1500 ms later.
		if (mWebView != null) {
			if (catetory.equals("shipin")) {
				mWebView.loadUrl("javascript:vedioPause()");
			}
		}

		if (mDlg != null) {
			mDlg.cancel();
			mDlg.dismiss();
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (sharedialog != null) {
					sharedialog.cancel();
					sharedialog.dismiss();
				}
			}
		}, 1500);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A wrong activity type is rethrown as ClassCastException with a message naming the
			// activity.
			mListener = (OnFragmentInteractionListener) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@JavascriptInterface
	public void showNeterrorDialog(final String pos, final String title, final String url) {

		LogUtil.log("dev  h5  showNeterrorDialog" + url);
		isNetError = true;
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
		if (mDlg == null) {
			mDlg = new AlertDialog.Builder(getActivity()).create();
			if (!mDlg.isShowing()) {
				mDlg.show();
			}
		} else {
			if (!mDlg.isShowing()) {
				mDlg.show();
			}
		}
		mDlg.setCanceledOnTouchOutside(true);
		mDlg.setCancelable(true);
		Window window = mDlg.getWindow();
		window.setLayout(AppConfig.screenWidth - AppConfig.screenWidth / 4, LayoutParams.WRAP_CONTENT);// 设置宽高
		window.setContentView(R.layout.step_dialog_layout);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = -30;// 新位置Y坐标
		window.setAttributes(lp);
		TextView titleText = (TextView) window.findViewById(R.id.tv_dialog_title_text);
		TextView view1 = (TextView) window.findViewById(R.id.tv_dialog_text);
		ImageView dismissImg = (ImageView) window.findViewById(R.id.iv_dialog_dismiss);
		ImageView step_2_title = (ImageView) window.findViewById(R.id.step_2_title);
		TextView step_2_bottom = (TextView) window.findViewById(R.id.step_2_bottom);
		LinearLayout step1Linearlayout = (LinearLayout) window.findViewById(R.id.step1_dialog_linearlayout);
		LinearLayout step2Linearlayout = (LinearLayout) window.findViewById(R.id.step2_dialog_linearlayout);
		TextView step3_bottom_text = (TextView) window.findViewById(R.id.step3_text_dialog);
		View lineview = (View) window.findViewById(R.id.step_line);
		Button submit_btn = (Button) window.findViewById(R.id.submit_btn);
		titleText.setText(title);
		if (Integer.parseInt(pos) == 1) {
			step_2_title.setVisibility(View.GONE);
			lineview.setVisibility(View.VISIBLE);
			step_2_bottom.setText(R.string.dialogNeterror);
			step2Linearlayout.setVisibility(View.VISIBLE);
			step1Linearlayout.setVisibility(View.GONE);
			step3_bottom_text.setVisibility(View.GONE);
			dismissImg.setVisibility(View.VISIBLE);
			dialogbg.setVisibility(View.VISIBLE);
			submit_btn.setBackgroundResource(R.drawable.retry_selector);
		}

		dismissImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing clears the error flag so later progress callbacks may dismiss the dialog
				// again.
				isNetError = false;
				mDlg.cancel();
				mDlg.dismiss();
				dialogbg.setVisibility(View.GONE);

			}
		});

		// Retry closes the dialog, clears the flag and reloads the url passed in, which is mUrl
		// when the call comes from onReceivedError.
		submit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mDlg.cancel();
				mDlg.dismiss();
				isNetError = false;
				dialogbg.setVisibility(View.GONE);
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl(url);
					}
				});
			}
		});
			}
		});
	}

	Dialog sharedialog;

	/**
	 * Reuses one dialog and rebuilds its content on every call, so each option captures the
	 * current share values. Each option shares, then reports an event, with video pages using
	 * their own event ids and the title instead of newsid.
	 */
	protected void showsharedialog(final String title, final String icon, final String newsurl, final String from) {
		if (sharedialog == null) {
			sharedialog = new Dialog(getActivity(), R.style.DialogStyle);
			if (!sharedialog.isShowing()) {
				sharedialog.show();
			}
		} else {
			if (!sharedialog.isShowing()) {
				sharedialog.show();
			}
		}
		sharedialog.setCanceledOnTouchOutside(true);
		sharedialog.setCancelable(true);
		Window window = sharedialog.getWindow();
		window.setLayout(AppConfig.screenWidth - AppConfig.screenWidth / 4, LayoutParams.WRAP_CONTENT);// 设置宽高
		window.setContentView(R.layout.share_dialog_layout);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = -30;// 新位置Y坐标
		window.setAttributes(lp);
		TextView qqtextview = (TextView) window.findViewById(R.id.qqtext);
		qqtextview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareqq(title, icon, newsurl, from);
				HashMap<String, String> map = new HashMap<String, String>();
				if(catetory.equals("shipin")){
					map.put("beanid", "66702");
					map.put("beantitle", title);
				}else{
					map.put("beanid", "40022");
					map.put("beantitle", newsid);
				}
				map.put("dingkaiaction", "打开QQ分享");
				map.put("sharetype", "QQ");
				ApiClient.reportEvent(map);
			}
		});
		TextView weixintextview = (TextView) window.findViewById(R.id.weixintext);
		weixintextview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareweixin(title, icon, newsurl, from);
				HashMap<String, String> map = new HashMap<String, String>();
				if(catetory.equals("shipin")){
					map.put("beanid", "66702");
					map.put("beantitle", title);
				}else{
					map.put("beanid", "40022");
					map.put("beantitle", newsid);
				}
				map.put("dingkaiaction", "打开微信分享");
				map.put("sharetype", "微信");
				ApiClient.reportEvent(map);
			}
		});
		TextView pengyouquantextview = (TextView) window.findViewById(R.id.pengyouquantext);
		pengyouquantextview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharepengyouquan(title, icon, newsurl, from);
				HashMap<String, String> map = new HashMap<String, String>();
				if(catetory.equals("shipin")){
					map.put("beanid", "66702");
					map.put("beantitle", title);
				}else{
					map.put("beanid", "40022");
					map.put("beantitle", newsid);
				}
				map.put("dingkaiaction", "打开朋友圈分享");
				map.put("sharetype", "朋友圈");
				ApiClient.reportEvent(map);
			}
		});
		TextView weibotextview = (TextView) window.findViewById(R.id.weibotext);
		weibotextview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.log("dev  sendMultiMessage3");
				shareweibo(title, icon, newsurl, from);
				HashMap<String, String> map = new HashMap<String, String>();
				if(catetory.equals("shipin")){
					map.put("beanid", "66702");
					map.put("beantitle", title);
				}else{
					map.put("beanid", "40022");
					map.put("beantitle", newsid);
				}
				map.put("dingkaiaction", "打开微博分享");
				map.put("sharetype", "微博");
				ApiClient.reportEvent(map);
			}
		});
		Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				sharedialog.cancel();
				sharedialog.dismiss();
				HashMap<String, String> map = new HashMap<String, String>();
				if(catetory.equals("shipin")){
					map.put("beanid", "66703");
					map.put("beantitle", title);
				}else{
					map.put("beanid", "40023");
					map.put("beantitle", newsid);
				}
				map.put("dingkaiaction", "取消分享");
				map.put("sharetype", "取消分享");
				ApiClient.reportEvent(map);
			}
		});
	}

	/**
	 * From 80% progress onward the page is shown and the cover hidden; below that the page is
	 * hidden behind the cover, so 79 keeps the cover and 80 reveals the page.
	 */
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			LogUtil.log("trace", "3");
			LogUtil.log("MyWebChromeClient", newProgress + "");
			progress_loading.setText("" + newProgress);
			if (newProgress >= 80) {
				cover.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
				if (mDlg != null && !isNetError) {
					mDlg.cancel();
					mDlg.dismiss();
				}
			} else {
				view.setVisibility(View.INVISIBLE);
				cover.setVisibility(View.VISIBLE);
			}

		}

	}

	class MyWebViewClient extends WebViewClient {

		/**
		 * (non-Javadoc)
		 * 
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView,
		 *      java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			mListener.onUrlRedirect(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// URLs ending in ".apk" go to the download helper when canDownApk allows it; other
			// URLs take the normal page-start path.
			if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
				// 如果是APK就允许下载
				if (canDownApk()) {
					MediaUtil.downloadUpdate(AppContext.context, url, getString(R.string.downloading));
					return;
				}
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			LogUtil.log("dev H5 onReceivedError errorCode" + errorCode);
			isNetError = true;
			webView.loadUrl("about:blank");// 清空网页;
			mdanmulinearlayout.setVisibility(View.GONE);
			showNeterrorDialog("1", netError, mUrl);
			super.onReceivedError(webView, errorCode, description, failingUrl);
		}
	}

	private class CreateTanmuThread implements Runnable {
		@Override
		public void run() {
			synchronized (this) {

				// Sends 99 messages with arg1 running from 1 to 99, sleeping 2 s between them, so
				// one run lasts about 198 s.
				for (int i = 1; i < 100; i++) {
					handler.obtainMessage(1, i, 0).sendToTarget();
					SystemClock.sleep(2000);
				}
			}
		}
	}

	/**
	 * Holds the fragment only weakly, so queued messages do not keep it alive; handleMessage only
	 * defers to Handler.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<News_Base_Fragment> ref;

		MyHandler(News_Base_Fragment ac) {
			ref = new WeakReference<News_Base_Fragment>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	}

	/**
	 * 左上角返回按钮点击事件
	 */
	protected abstract void onbackclick(WebView mWebView);

	public VideoEnabledWebChromeClient videoWebChromeClient;

	private View cover;

	private void setFullScreenVideoSupport(View rootview) {
		nonVideoLayout = (RelativeLayout) rootview.findViewById(R.id.nonVideoLayout);
		videoLayout = (RelativeLayout) rootview.findViewById(R.id.video_webview_Layout);

		RelativeLayout loadingView = (RelativeLayout) View.inflate(getActivity(), R.layout.view_loading_video, null);

		videoWebChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, mWebView) {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtil.log("trace", "4");
				LogUtil.log("MyWebChromeClient2", newProgress + catetory);
				if (view.getUrl() != null) {
					if (view.getUrl().contains("getMore")) {
						iv_base_webview_title2.setText("添加频道");
						new_danmu_btn.setVisibility(View.GONE);
						
						mdanmulinearlayout.setVisibility(View.GONE);
					}else{
						if(catetory.equals("shipin")){
							new_danmu_btn.setVisibility(View.GONE);
						}
					}
				} else {
					new_danmu_btn.setVisibility(View.GONE);
				}

				progress_loading.setText("" + newProgress);
				if (newProgress >= 80) {
					cover.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);

					if (!catetory.equals("shipin")) {
						if (view.getUrl() != null) {
							if (view.getUrl().contains("getMore")) {
								mdanmulinearlayout.setVisibility(View.GONE);
							} else {
								// 不是添加频道
								if (catetory.equals("")) {
									mdanmulinearlayout.setVisibility(View.GONE);
								}
							}
						}
					} else {
						if (view.getUrl() != null) {
							if (view.getUrl().contains("getMore")) {
								mdanmulinearlayout.setVisibility(View.GONE);
							} else {
								news_fenxiang_btn.setText("分享该视频");

								mdanmaButtonSend.setVisibility(View.GONE);
								news_line.setVisibility(View.GONE);
								mdanmu_edit.setVisibility(View.GONE);
							}
						}
					}
					if (mDlg != null && !isNetError) {
						mDlg.cancel();
						mDlg.dismiss();
					}
				} else {
					view.setVisibility(View.INVISIBLE);
					cover.setVisibility(View.VISIBLE);
				}

			}
		};
		videoWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				// Fullscreen video lets the user rotate the screen; leaving fullscreen forces
				// portrait again and hides the video layout.
				if (fullscreen) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

					videoLayout.setVisibility(View.VISIBLE);

				} else {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 通过代码强制竖屏

					videoLayout.setVisibility(View.GONE);

				}
			}
		});

		// Installed as the WebView's chrome client, this instance takes over all progress handling
		// described above.
		mWebView.setWebChromeClient(videoWebChromeClient);
	}

	public class videoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Pauses the page video only on video pages, and only once the WebView exists.
			if (intent.getAction().equals(VIDEO_STOP)) {
				if (mWebView != null) {
					if (catetory.equals("shipin")) {
						mWebView.loadUrl("javascript:vedioPause()");
					}
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters from the application context it was registered on in initWebView.
		if (mVideoReceiver != null)
			AppContext.context.unregisterReceiver(mVideoReceiver);
		super.onDestroy();
	}

	/**
	 * Reports the result of a QQ share with a short toast for cancel, success or error.
	 */
	public class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
			Toast.makeText(AppContext.context, "取消", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object arg0) {
			Toast.makeText(AppContext.context, "成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError arg0) {
			Toast.makeText(AppContext.context, "异常", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onResume() {

		// Each time the fragment resumes, the strip is cleared and the page is told the music
		// state: playing sends musicOn with the shared index (index 1 gives musicOn(1)), stopped
		// sends musicOff, and any other state sends nothing.
		mudanmu.clear();
		if (AppConfig.playState == MusicService.STATE_PLAYING) {
			String js = "javascript:musicOn(" + AppConfig.musicIndex + ")";
			mWebView.loadUrl(js);
		} else if (AppConfig.playState == MusicService.STATE_STOPPED) {
			mWebView.loadUrl("javascript:musicOff()");
		}
		super.onResume();
	}
}
