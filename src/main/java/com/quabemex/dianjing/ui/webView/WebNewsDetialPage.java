/*
 * Shows a web article in a floating StandOut window, with a bullet-comment (danmu) strip, a share
 * panel and an optional banner ad around the web view. createAndAttachView inflates the layout and
 * wires the web view, share panel and network-error dialog. onReceiveData then takes the URL from
 * the incoming Bundle, rewrites its custom scheme to http or https, sets the title bar by source
 * and loads the page. The page's JavaScript calls back through the "native" interface to supply
 * share data, push bullet comments and switch pull-to-refresh modes. bridgeFor runs before each
 * load so that interface stays attached only for the app's own pages. Closing by return, swipe,
 * screen-off or a finished share goes through mystopself, which reports an end time that pairs
 * with the start time sent on load.
 */
package com.quabemex.dianjing.ui.webView;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.Debug;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.ApiConstants;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.SettingPage;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.base.SliderView;
import com.quabemex.dianjing.ui.customview.danmuview;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshWebView;
import com.quabemex.dianjing.ui.media.VideoEnabledWebView;
import com.quabemex.dianjing.util.AdDataUtils;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.MediaUtil;
import com.quabemex.dianjing.util.NetworkUtil;
import com.quabemex.dianjing.util.ShareHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;

import wei.mark.standout.StandOutWindow;

public class WebNewsDetialPage extends BaseStandOutPage {
    private String TAG = "WebNewsDetialPage";
    protected TextView iv_base_webview_title2;
    /**
     * Static, so one value is shared by every instance and persists until a page reports a new one
     * through theFurrentClassification. The value "shipin" hides the danmu button and makes every
     * share event report the 667xx bean ids with the title instead of the 400xx ids with newsid.
     */
    public static String catetory = "";//当前新闻的分类


    View rootview;
    private BannerView mBannerView;
    private FrameLayout mFramelayoutad;
    private LinearLayout mLinearLayoutad;

    private RelativeLayout mRelative_Dialog;
    private RelativeLayout mRelative_share;

    public String getmUrl() {
        return mUrl;
    }

    /**
     * Before createAndAttachView has built mWebView the URL is only stored, and load() picks it up
     * later. Once the view exists, bridgeFor runs before loadUrl so the "native" interface already
     * matches the target page when navigation starts. The error dialog's retry button comes
     * through here too.
     */
    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
        if (mWebView != null) {
            bridgeFor(mUrl);
            mWebView.loadUrl(mUrl);
        }
    }

    private String mUrl;
    StandOutWindow.StandOutLayoutParams wparams;

    /**
     * Inflating with attachToRoot true returns the frame itself, so rootview is the frame and
     * every later findViewById searches it. rootview must be assigned before the init calls,
     * because initRelativeDialog reads the field rather than a parameter. The dialog's click
     * handlers use sliderview and finishListener, and those are only ready once initWebView has
     * run.
     */
    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        rootview = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_web_news_detial_page, frame, true);
        wparams = getParams(0, getWindow(0));
        initWebView(rootview);
        initshareview(rootview);
        initRelativeDialog();
    }

    /**
     * The refreshable child of pulltorefreshwebview, extracted in initWebView. It is protected so
     * subclasses can reach it, for example through disableHardwareAcc.
     */
    protected VideoEnabledWebView mWebView;
    private SliderView sliderview;
    private PullToRefreshWebView pulltorefreshwebview;
    private ImageView mReturn;

    private TextView progress;
    private TextView progress_loading;
    private WebSettings webSettings;
    private Handler mUiHandler;
    private String loadurl;
    protected Button new_danmu_btn;//弹幕按钮
    private Button news_fenxiang_btn;//编辑状态下分享按钮
    protected Button new_share_btn;//分享按钮



    public WebView getWebView() {
        return mWebView;
    }


    private Button mdanmaButtonSend;
    private danmuview mudanmu;//弹幕view
    private EditText mdanmu_edit;//弹幕编辑text
    private RelativeLayout mdanmulinearlayout;
    private ImageView news_line;
    private MyHandler handler;
    private ShareHelper mShareUtils;


    /**
     * 弹幕的flag
     */
    private int mdanmuFlag = 0;
    /**
     * icon, title and newsurl are filled in by the page through show_share_dialog and settitle.
     * They stay null until the page calls those methods, which news_fenxiang_btn checks before
     * opening the panel.
     */
    private String icon;
    private String title;
    private String newsurl;
    /**
     * The source code as text, set in showsharedialog. It is passed to every share call, where the
     * QQ share uses it as the summary.
     */
    private String strfrom;

    //推送详情页
    private String newsbeanid;
    /**
     * These push-detail values come from the Bundle in onReceiveData and are sent with both the
     * start-time and end-time reports built by maidianup.
     */
    private String newstitle;
    private String newsposition;
    private String newschannel;
    private String newsid;


    protected boolean isFinishTrueAndFalse = true;

    private boolean mviewishide = false;
    private boolean mviewEditishide = false;

    private int meditShownum = 0;
    private String netError;

    /**
     * True means a click is currently being ignored, not that the button can be clicked. It is set
     * on each accepted click and cleared one second later.
     */
    private boolean isdanmuBtnCanClick = false;

    /**
     * True while the bullet-comment strip is open. The two global-layout listeners read it to
     * decide whether to size the strip to a quarter screen plus the title height, or to collapse
     * it to zero.
     */
    private boolean isDanmuShowOrHide = false;

    /**
     * The URL that failed, captured in onReceivedError, so the retry button can load it again.
     */
    private String mNewsUrl;

    private boolean ismore = false;

    private boolean isH5MusicPause = false;
    private boolean canDownApk;
    public static final String VIDEO_STOP = "com.dianjing.video.onpause";
    /**
     * These constants are the values expected in the "from" Bundle entry. Any value not handled in
     * onReceiveData's switch leaves the layout's title and buttons untouched.
     */
    public static final int FROM_LEFT_NEWS = 0;
    public static final int FROM_RIGHT_O2O = 1;
    public static final int FROM_LEFT_XIUXIAN = 2;
    public static final int FROM_LOCKPAGE_ADVIEW = 3;
    public static final int FROM_SETTING_QUESTION = 5;

    /**
     * Stays 0 until onReceiveData reads it. The banner listener and onReceiveData both check it
     * again, so the ad stays hidden for FROM_LEFT_XIUXIAN even if the banner was set up earlier.
     */
    private int from;
    protected boolean isNetError = false;
    private View cover;
    private String isfrom = "4";

    private Handler dlghandler = new Handler();

    /**
     * Static and overwritten on every layout of the return button with its measured height. It is
     * added to the quarter-screen strip height so the bullet comments clear the title bar.
     */
    public static int titleH = 0;


    /**
     * Wires the share panel. Each target button hands the page-supplied title, icon, URL and
     * strfrom to its share method, reports an event, then closes the window through
     * showshareviews. These handlers use mShareUtils, which is only assigned by the share-button
     * clicks that open this panel.
     */
    private void initshareview(View rootview) {
        mRelative_share = (RelativeLayout) rootview.findViewById(R.id.news_detail_share_relativelayout);

        // A tap on the panel background only reports a cancel event; the panel's visibility is
        // left unchanged.
        mRelative_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video pages ("shipin") report the title and the 66703 id; all other pages report
                // newsid and the 40023 id.
                HashMap<String, String> maidianmap = new HashMap<String, String>();
                if (catetory.equals("shipin")) {
                    maidianmap.put("beanid", "66703");
                    maidianmap.put("beantitle", title);
                } else {
                    maidianmap.put("beanid", "40023");
                    maidianmap.put("beantitle", newsid);
                }
                maidianmap.put("dingkaiaction", "取消分享");
                maidianmap.put("sharetype", "取消分享");
                ApiClient.reportEvent(maidianmap);
            }
        });
        TextView qqtextview = (TextView) rootview.findViewById(R.id.qqtext);
        qqtextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareqq(title, icon, newsurl, strfrom);
                //数据流量统计
                HashMap<String, String> maidianmap = new HashMap<String, String>();
                if (catetory.equals("shipin")) {
                    maidianmap.put("beanid", "66702");
                    maidianmap.put("beantitle", title);
                } else {
                    maidianmap.put("beanid", "40022");
                    maidianmap.put("beantitle", newsid);
                }
                maidianmap.put("dingkaiaction", "打开QQ分享");
                maidianmap.put("sharetype", "QQ");
                ApiClient.reportEvent(maidianmap);
                // The share hands off to another app, so the window is closed right after the
                // request is made.
                showshareviews();

            }
        });
        TextView weixintextview = (TextView) rootview.findViewById(R.id.weixintext);
        weixintextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareweixin(title, icon, newsurl, strfrom);
                //数据流量统计
                HashMap<String, String> maidianmap = new HashMap<String, String>();
                if (catetory.equals("shipin")) {
                    maidianmap.put("beanid", "66702");
                    maidianmap.put("beantitle", title);
                } else {
                    maidianmap.put("beanid", "40022");
                    maidianmap.put("beantitle", newsid);
                }
                maidianmap.put("dingkaiaction", "打开微信分享");
                maidianmap.put("sharetype", "微信");
                ApiClient.reportEvent(maidianmap);
                showshareviews();
            }
        });
        TextView pengyouquantextview = (TextView) rootview.findViewById(R.id.pengyouquantext);
        pengyouquantextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharepengyouquan(title, icon, newsurl, strfrom);
                //数据流量统计
                HashMap<String, String> maidianmap = new HashMap<String, String>();
                if (catetory.equals("shipin")) {
                    maidianmap.put("beanid", "66702");
                    maidianmap.put("beantitle", title);
                } else {
                    maidianmap.put("beanid", "40022");
                    maidianmap.put("beantitle", newsid);
                }
                maidianmap.put("dingkaiaction", "打开朋友圈分享");
                maidianmap.put("sharetype", "朋友圈");
                ApiClient.reportEvent(maidianmap);
                showshareviews();
            }
        });
        TextView weibotextview = (TextView) rootview.findViewById(R.id.weibotext);
        weibotextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("dev  sendMultiMessage3");

                shareweibo(title, icon, newsurl, strfrom);
                //数据流量统计
                HashMap<String, String> maidianmap = new HashMap<String, String>();
                if (catetory.equals("shipin")) {
                    maidianmap.put("beanid", "66702");
                    maidianmap.put("beantitle", title);
                } else {
                    maidianmap.put("beanid", "40022");
                    maidianmap.put("beantitle", newsid);
                }
                maidianmap.put("dingkaiaction", "打开微博分享");
                maidianmap.put("sharetype", "微博");
                ApiClient.reportEvent(maidianmap);
                showshareviews();
            }
        });
        Button cancel_btn = (Button) rootview.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The check only skips a redundant setVisibility; the cancel event is reported
                // whatever the panel's state.
                if (mRelative_share.getVisibility() == View.VISIBLE) {
                    mRelative_share.setVisibility(View.GONE);
                }
                HashMap<String, String> maidianmap = new HashMap<String, String>();
                if (catetory.equals("shipin")) {
                    maidianmap.put("beanid", "66703");
                    maidianmap.put("beantitle", title);
                } else {
                    maidianmap.put("beanid", "40023");
                    maidianmap.put("beantitle", newsid);
                }
                maidianmap.put("dingkaiaction", "取消分享");
                maidianmap.put("sharetype", "取消分享");
                ApiClient.reportEvent(maidianmap);

            }
        });

    }

    /**
     * The dialog is shown by onReceivedError, which also removes the slide listener so a swipe
     * cannot close the window underneath it. Both buttons hide the dialog and restore
     * finishListener. Only the left button retries mNewsUrl, through setmUrl, so bridgeFor runs
     * again for it.
     */
    private void initRelativeDialog() {
        mRelative_Dialog = (RelativeLayout) rootview.findViewById(R.id.neterr_dialog);
        mRelative_Dialog.findViewById(R.id.bt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mRelative_Dialog.setVisibility(View.GONE);
                sliderview.setOnSlideListener(finishListener);
                setmUrl(mNewsUrl);

            }
        });
        ImageView iv_close = (ImageView) mRelative_Dialog.findViewById(R.id.iv_dialog_dismiss);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRelative_Dialog.setVisibility(View.GONE);
                sliderview.setOnSlideListener(finishListener);
            }
        });
    }

    /**
     * 分享的时候关闭当前窗口
     */
    private void showshareviews() {
        // Hides window 0 of the LockScreenActivity StandOut class and dismisses Debug.instance if
        // it is set. mystopself then reports the end time and stops this window.
        StandOutWindow.hide(AppContext.context, LockScreenActivity.class, 0);
        if (Debug.instance != null) {
            Debug.instance.dismiss();
        }
        mystopself();
    }

    /**
     * danmuview隐藏
     */
    private void initdanmuhide() {
        // Reverses initdanmushow. The web view animates from a quarter screen down back to 0 over
        // one second, for example from 480 px on a 1920 px screen. Its layout params and top are
        // reset to fill the frame.
        TranslateAnimation animation = new TranslateAnimation(0, 0, AppConfig.screenHeight / 4, 0);
        animation.setDuration(1000);
        mWebView.startAnimation(animation);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mWebView.setTop(0);
        // The strip is hidden only after the 1000 ms animation, so it stays visible while the web
        // view slides back over it.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mudanmu.setVisibility(View.GONE);
            }
        }, 1000);
        mviewishide = true;

    }


    @Override
    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        super.onReceiveData(id, requestCode, data, fromCls, fromId);
        loadurl = data.getString("newsurl");
        LogUtil.log(TAG, "url__url:" + loadurl);
        if (loadurl.startsWith("dianjingurl")) {
            loadurl = loadurl.replace("dianjingurl", "http");
        }else if(loadurl.startsWith("gameurl://")) {
            loadurl = loadurl.replace("gameurl","http");
        }else if(loadurl.startsWith("sdianjingurl")) {
            loadurl = loadurl.replace("sdianjingurl", "https");
        }
        else if(loadurl.startsWith("sgameurl://")) {
            loadurl = loadurl.replace("sgameurl","https");
        }
        //推送新闻详情
        newsid = data.getString("newsid");
        newsbeanid = data.getString("beanid");
        newschannel = data.getString("newschannel");
        newstitle = data.getString("beantitle");
        newsposition = data.getString("newsposition");
        LogUtil.log(TAG, "url__normal:" + loadurl);
        // A missing entry defaults to 0, which is FROM_LEFT_NEWS.
        from = data.getInt("from", 0);
        LogUtil.log("游戏详情   data___from： " + from);
        // The source picks the title text. Games and lock-page ads also hide the share button,
        // games hide the ad container, and settings questions hide the bullet-comment input bar.
        switch (from) {
            case 0:
                iv_base_webview_title2.setText(getResources().getString(R.string.dianjingNews));
                break;
            case FROM_RIGHT_O2O:
                iv_base_webview_title2.setText(getResources().getString(R.string.dianjingLife));

                break;
            case FROM_LEFT_XIUXIAN:
                iv_base_webview_title2.setText(getResources().getString(R.string.dianjingGames));
                new_share_btn.setVisibility(View.GONE);
                // mLinearLayoutad is only looked up when the banner is enabled, so it can be null
                // here.
                if (mLinearLayoutad != null) {
                    mLinearLayoutad.setVisibility(View.GONE);
                    rootview.invalidate();
                }
                break;
            case FROM_LOCKPAGE_ADVIEW:
                iv_base_webview_title2.setText("");
                new_share_btn.setVisibility(View.GONE);
                break;
            case FROM_SETTING_QUESTION:
                iv_base_webview_title2.setText(getResources().getString(R.string.dianjingQuestion));
                mdanmulinearlayout.setVisibility(View.GONE);//隐藏弹幕
                break;
        }
        iv_base_webview_title2.invalidate();
        // The bridge must match this URL before loadUrl, or a foreign page could see the "native"
        // interface during its first load.
        bridgeFor(loadurl);
        mWebView.loadUrl(loadurl);
        // Opens the timing pair that mystopself closes with "endtime", both in epoch milliseconds.
        maidianup("starttime", System.currentTimeMillis());
    }

    /**
     * Slides the web view down a quarter of the screen over one second to reveal the strip above
     * it. When the animation ends, clearAnimation drops the transform and a top margin of
     * screenHeight/4 keeps the offset as real layout instead.
     */
    private void initdanmushow() {
        mviewishide = false;
        mudanmu.setVisibility(View.VISIBLE);

        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, AppConfig.screenHeight / 4);
        animation.setDuration(1000);//设置动画持续时间
        mWebView.startAnimation(animation);//给组件播放动画效果
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int left = mWebView.getLeft();
                int top = mWebView.getTop() + AppConfig.screenHeight / 7;
                int w = mWebView.getWidth();
                int h = mWebView.getHeight();
                mWebView.clearAnimation();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, AppConfig.screenHeight / 4, 0, 0);
                mWebView.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Builds the banner inside the ad frame with a refresh value of 30. When no ad is returned the
     * container is hidden. When an ad arrives it is shown unless the window came from
     * FROM_LEFT_XIUXIAN. mLinearLayoutad must be found before this call, because both callbacks
     * use it.
     */
    private void initBanner() {
        this.mBannerView = new BannerView(Debug.instance, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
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
                if (FROM_LEFT_XIUXIAN != from) {
                    mLinearLayoutad.setVisibility(View.VISIBLE);
                } else {
                    mLinearLayoutad.setVisibility(View.GONE);
                }

            }
        });

        mFramelayoutad.addView(mBannerView);
    }


    /**
     * Builds one analytics event from the push-detail fields plus the timing type ("starttime" or
     * "endtime"). The time is stored as a string, for example "1700000000000". Fields the Bundle
     * lacked go in as null.
     */
    private void maidianup(String type, Long time) {
        HashMap<String, String> maidianmap = new HashMap<String, String>();
        maidianmap.put("beanid", newsbeanid);
        maidianmap.put("beantitle", newstitle);
        maidianmap.put("newschannel", newschannel);
        maidianmap.put("newsid", newsid);
        maidianmap.put("newsposition", newsposition);
        maidianmap.put("timetype", type);
        maidianmap.put("newstime", "" + time);
        maidianmap.put("dingkaiaction", "浮窗新闻详情");
        ApiClient.reportEvent(maidianmap);
    }


    /**
     * Looks up all views, configures the WebView and registers every click, editor, layout and
     * touch listener. It then calls load() for any URL already set through setmUrl. It must run
     * before onReceiveData, because onReceiveData uses the title view, buttons and mWebView found
     * here.
     */
    protected void initWebView(View myrootview) {
        sliderview = (SliderView) rootview.findViewById(R.id.news_slider_view);
        //添加监听
        sliderview.setOnSlideListener(finishListener);
        netError = getResources().getString(R.string.WarmTishi);
        new_danmu_btn = (Button) rootview.findViewById(R.id.news_danmu_btn);
        new_share_btn = (Button) rootview.findViewById(R.id.news_share_btn);

        mudanmu = (danmuview) rootview.findViewById(R.id.news_danmu);
        mdanmu_edit = (EditText) rootview.findViewById(R.id.mdanmu_edit);
        mdanmulinearlayout = (RelativeLayout) rootview.findViewById(R.id.mdanmu_bottom_line);
        mdanmaButtonSend = (Button) rootview.findViewById(R.id.mdanmu_button_send);
        news_fenxiang_btn = (Button) rootview.findViewById(R.id.news_fenxiang_btn);
        news_line = (ImageView) rootview.findViewById(R.id.news_line);
        handler = new MyHandler();

        pulltorefreshwebview = (PullToRefreshWebView) rootview.findViewById(R.id.webview);
        // Pull-to-refresh starts disabled. The page turns it on through pullFromStart, pullFromEnd
        // or pullBoth, and a pull asks the page itself to load more through loadMore().
        pulltorefreshwebview.setPullToRefreshEnabled(false);
        pulltorefreshwebview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                mWebView.loadUrl("javascript:loadMore()");

            }
        });
        pulltorefreshwebview.setMode(PullToRefreshBase.Mode.DISABLED);

        mFramelayoutad = (FrameLayout) rootview.findViewById(R.id.guangdiantongg_framelayout);
        LogUtil.log("游戏详情   from： " + from);
        // When banners are disabled or the source is games, neither the banner nor mLinearLayoutad
        // is created.
        if (AppConfig.ENABLE_BANNER_ADS && FROM_LEFT_XIUXIAN != from) {
            mLinearLayoutad = (LinearLayout) rootview.findViewById(R.id.guangdiantong_linearl);
            initBanner();
            mBannerView.loadAD();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(VIDEO_STOP);

        cover = (RelativeLayout) rootview.findViewById(R.id.cover);
        mWebView = (VideoEnabledWebView) pulltorefreshwebview.getRefreshableView();
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mReturn = ((ImageView) rootview.findViewById(R.id.iv_base_webview_return));
        iv_base_webview_title2 = (TextView) rootview.findViewById(R.id.iv_base_webview_title2);

        progress_loading = (TextView) rootview.findViewById(R.id.progress_loading);

        webSettings = mWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true); //关键点
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        String currentNetworkType = NetworkUtil.getNetworkType(AppContext.context);
        // When the network type is "无" (no connection), cached copies are used even if stale.
        // Otherwise normal cache rules apply.
        if ("无".equals(currentNetworkType)) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 设置缓存的最大值
        webSettings.setAppCacheMaxSize(5 * 1024);


        // 开启Database storage方法
        webSettings.setDatabaseEnabled(true);


        String dir =
                AppContext.context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();


        webSettings.setGeolocationDatabasePath(dir);

        // 对于获取GeoLocation的权限,对于使用H5的地理信息定位功能
        webSettings.setGeolocationEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 支持屏幕缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        // Registered here for whatever loads first, but bridgeFor removes it before any load that
        // ApiConstants.RequestParams.isOwnPage rejects.
        mWebView.addJavascriptInterface(WebNewsDetialPage.this, "native");

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        int random = (int) (1 + Math.random() * (2 - 1 + 1));
        if (random == 1) {
            mudanmu.setBackgroundResource(R.drawable.danmu_huise_bg);
        } else {
            mudanmu.setBackgroundResource(R.drawable.danmu_huise_bg);
        }


        //点击返回
        mReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                mystopself();
            }
        });

        //初始化
        mUiHandler = new Handler();
        //自调用
        load();
        // API 19 and API 20 both go through disableHardwareAcc.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            disableHardwareAcc();
        }

        if (Build.VERSION.SDK_INT == 20) {
            disableHardwareAcc();
        }


        mudanmu.setTextSize(30);
        mudanmu.setTextColor(Color.BLUE);
        mudanmu.setDanmuMode(4);
        //弹幕按钮点击事件
        new_danmu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the flag is set, further taps are dropped until the one-second reset
                // below. This keeps the one-second slide animations from overlapping.
                if (isdanmuBtnCanClick) return;
                isdanmuBtnCanClick = true;
                if (mdanmuFlag == 0) {

                    //新打开弹幕,状态改为可隐藏
                    isDanmuShowOrHide = true;
                    mdanmuFlag = 1;
                    mudanmu.clear();
                    // The strip is sized before it slides in. For example, 1920/4 = 480 plus a 96
                    // px title gives a 576 px strip.
                    mudanmu.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppConfig.screenHeight / 4 + titleH));
                    mWebView.loadUrl("javascript:showSubtitles()");
                    LogUtil.log(TAG, "danmu____kai_javascriptdiaoyongle");
                    initdanmushow();
                    //弹幕按钮点亮;
                    new_danmu_btn.setBackgroundResource(R.drawable.mdanmu_btn_hongse);
                    HashMap<String, String> maidianmap = new HashMap<String, String>();
                    maidianmap.put("beanid", "40020");
                    maidianmap.put("dingkaiaction", "弹幕开");
                    maidianmap.put("beantitle", newsid);
                    ApiClient.reportEvent(maidianmap);
                    // Runs on a background thread and sends messages numbered 1 to 99 to handler,
                    // two seconds apart, for about 198 seconds.
                    new Thread(new CreateTanmuThread()).start();
                } else {

                    //关闭弹幕
                    isDanmuShowOrHide = false;
                    new_danmu_btn.setBackgroundResource(R.drawable.mdanmu_btn_huise);
                    mdanmuFlag = 0;
                    mWebView.loadUrl("javascript:stopSubtitles()");
                    initdanmuhide();
                    //停止发送弹幕
                    mudanmu.clear();
                    HashMap<String, String> maidianmap = new HashMap<String, String>();
                    maidianmap.put("beanid", "40021");
                    maidianmap.put("dingkaiaction", "弹幕关");
                    maidianmap.put("beantitle", newsid);
                    ApiClient.reportEvent(maidianmap);
                }
                // 1秒后按钮才可再次点击
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isdanmuBtnCanClick = false;
                    }
                }, 1000);
            }
        });
        //发送弹幕点击事件
        mdanmaButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String word = mdanmu_edit.getText().toString();
                if (!word.trim().equals("") && !word.trim().equals("")) {
                    // JSONObject.quote turns the user's text into a valid JavaScript string
                    // literal, so quotes or backslashes cannot break the call. For example, he
                    // said "hi" becomes "he said \"hi\"".
                    String NEWword = "javascript:addSubtitle(" + JSONObject.quote(word) + ")";
                    mWebView.loadUrl(NEWword);
                    mdanmu_edit.setText("");
                    //弹幕编辑后发送点击
                    HashMap<String, String> maidianmap = new HashMap<String, String>();
                    maidianmap.put("beanid", "40025");
                    maidianmap.put("dingkaiaction", "编辑弹幕后点击发送按钮");
                    maidianmap.put("beantitle", title);
                    ApiClient.reportEvent(maidianmap);
                }
                // The field is cleared even when the text was blank, and the keyboard is hidden
                // either way.
                mdanmu_edit.setText("");
                //发送弹幕的时候，隐藏软键盘
                InputMethodManager imm = (InputMethodManager) mdanmu_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mdanmu_edit.getApplicationWindowToken(), 0);
                }
            }
        });

        mdanmu_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's Done action sends the text like the send button, but it also
                // clears the bullet-comment view and toggles the soft input. Returning false
                // leaves the default editor handling in place.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    String word = mdanmu_edit.getText().toString();
                    if (!word.trim().equals("")) {
                        String NEWword = "javascript:addSubtitle(" + JSONObject.quote(word) + ")";
                        mWebView.loadUrl(NEWword);
                        //弹幕编辑后发送点击
                        HashMap<String, String> maidianmap = new HashMap<String, String>();
                        maidianmap.put("beanid", "40025");
                        maidianmap.put("dingkaiaction", "编辑弹幕后点击发送按钮");
                        maidianmap.put("beantitle", title);
                        ApiClient.reportEvent(maidianmap);
                        mdanmu_edit.setText("");
                    }
                    //发送弹幕关闭输入框
                    mudanmu.clear();

                    ((InputMethodManager) AppContext.context.getSystemService(Context.INPUT_METHOD_SERVICE)).
                            toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        mReturn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The strip's params are only reset while it is shown and its height is wrong.
                // Setting them unconditionally would trigger another layout, and so another
                // callback.
                titleH = mReturn.getMeasuredHeight();
                // Only while bullet comments are shown, and only on a change: setting the params
                // on every layout lays the window out again and again.
                if (isDanmuShowOrHide && mudanmu.getLayoutParams().height != AppConfig.screenHeight / 4 + titleH)
                mudanmu.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppConfig.screenHeight / 4 + titleH));
            }
        });
        mudanmu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                mudanmu.getLocationInWindow(location);
                // A negative y means the strip has been pushed above the window's top edge, so its
                // pending comments are cleared.
                if (location[1] < 0) {
                    mudanmu.clear();
                }
                // When comments are off the strip collapses to height 0 and the web view returns
                // to the top. The height check keeps this from repeating on every layout.
                if (!isDanmuShowOrHide && mudanmu.getLayoutParams().height != 0) {
                    mWebView.setTop(0);
                    mudanmu.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
                }
            }
        });
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch-down on the page hides the bullet-comment keyboard. Returning false
                // lets the WebView still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager m = (InputMethodManager) AppContext.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (m.isActive()) {
                        m.hideSoftInputFromWindow(mdanmu_edit.getApplicationWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        news_fenxiang_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // This button needs all three share values from the page and does nothing until
                // show_share_dialog and settitle have run. new_share_btn below opens the panel
                // without this check.
                if (title == null || icon == null || newsurl == null) {
                    return;
                }

                mShareUtils = new ShareHelper(Debug.instance);
                showsharedialog(title, icon, newsurl, from);
                //数据流量统计
                HashMap<String, String> maidianmap = new HashMap<String, String>();
                if (catetory.equals("shipin")) {
                    maidianmap.put("beanid", "66701");
                    maidianmap.put("beantitle", title);
                } else {
                    maidianmap.put("beanid", "40022");
                    maidianmap.put("beantitle", newsid);
                }
                maidianmap.put("dingkaiaction", "打开分享");
                maidianmap.put("sharetype", "打开分享");
                ApiClient.reportEvent(maidianmap);
            }
        });
        new_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.print("webpage:::::" + "title===" + title + ",icon===" + icon + ",newsurl===" + newsurl);
                // A new ShareHelper is built on every open, so the share buttons always use the
                // helper from the latest panel opening.
                mShareUtils = new ShareHelper(Debug.instance);
                showsharedialog(title, icon, newsurl, from);
                //数据流量统计
                HashMap<String, String> maidianmap = new HashMap<String, String>();
                if (catetory.equals("shipin")) {
                    maidianmap.put("beanid", "66701");
                    maidianmap.put("beantitle", title);
                } else {
                    maidianmap.put("beanid", "40022");
                    maidianmap.put("beantitle", newsid);
                }
                maidianmap.put("dingkaiaction", "打开分享");
                maidianmap.put("sharetype", "打开分享");
                ApiClient.reportEvent(maidianmap);
            }
        });


    }

    /**
     * Receives the outcome of shareToQQ and shows a short toast for success, error or cancel.
     */
    public class BaseUiListener implements IUiListener {
        public void onComplete(Object mResponse) {


            Toast.makeText(AppContext.context, "成功", Toast.LENGTH_SHORT).show();
        }

        public void onError(UiError e) {
            Toast.makeText(AppContext.context, "异常", Toast.LENGTH_SHORT).show();
        }

        public void onCancel() {
            Toast.makeText(AppContext.context, "取消", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Despite its name, this sets a hardware layer on the web view, except when the device
     * manufacturer string contains the value checked here.
     */
    protected void disableHardwareAcc() {
        if (!android.os.Build.MANUFACTURER.toLowerCase().trim().contains("xiaomi")) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Lets subclasses refuse .apk downloads by returning false. onPageStarted consults it for
     * every URL that ends in ".apk".
     */
    protected boolean canDownApk() {
        return true;
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.log("tester", "5");
            LogUtil.log("MyWebChromeClient", newProgress + "");

            if (from != 0) {
                mdanmulinearlayout.setVisibility(View.GONE);
            }
            progress_loading.setText(newProgress + "");
            if (80 <= newProgress) {
                cover.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            } else {

                view.setVisibility(View.INVISIBLE);
                cover.setVisibility(View.VISIBLE);
            }
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
                if (canDownApk()) {
                    MediaUtil.downloadUpdate(AppContext.context, url, getString(R.string.downloading));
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
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            bridgeFor(url);
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            LogUtil.log("dev H5 onReceivedError errorCode" + errorCode);
            isNetError = true;
            webView.loadUrl("about:blank");
            mNewsUrl = failingUrl;
            mRelative_Dialog.setVisibility(View.VISIBLE);
            sliderview.setOnSlideListener(null);
            mdanmulinearlayout.setVisibility(View.GONE);
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    /**
     * Completes any pending refresh, then loads mUrl with the bridge set for it. Called from
     * initWebView.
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
        if (ApiConstants.RequestParams.isOwnPage(url)) {
            mWebView.addJavascriptInterface(WebNewsDetialPage.this, "native");
        } else {
            mWebView.removeJavascriptInterface("native");
        }
    }

    private class CreateTanmuThread implements Runnable {
        @Override
        public void run() {
            // Locks this runnable instance, so it does not coordinate with any other thread.
            synchronized (this) {
                for (int i = 1; i < 100; i++) {
                    handler.obtainMessage(1, i, 0).sendToTarget();
                    SystemClock.sleep(2000);
                }
            }
        }
    }

    private static class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Only records the source as text for the share calls and reveals the panel. The share content
     * itself comes from the fields the page set.
     */
    protected void showsharedialog(String title, String icon, String newsurl, int from) {
        strfrom = "" + from;
        if (mRelative_share.getVisibility() != View.VISIBLE) {
            mRelative_share.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both web-page shares go through ShareHelper.shareWebpage. The only difference is the last
     * flag, false here and true in sharepengyouquan.
     */
    public void shareweixin(String title, String icon, String newsurl, String from) {
        mShareUtils.shareWebpage(icon, title, from, newsurl, false);
    }

    public void sharepengyouquan(String title, String icon, String newsurl, String from) {
        mShareUtils.shareWebpage(icon, title, from, newsurl, true);
    }

    public void shareqq(String title, String icon, String newsurl, String from) {

        LogUtil.log("title " + title + " icon" + icon + "  newsurl" + newsurl + "  " + from);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", from);
        params.putString("targetUrl", newsurl);
        // An empty or null icon falls back to ApiConstants.RequestParams.logoUrl, so the QQ share
        // always has an image URL. The result is reported to BaseUiListener.
        params.putString("imageUrl", TextUtils.isEmpty(icon) ? ApiConstants.RequestParams.logoUrl : icon);
        params.putString("appName", "点睛");
        mShareUtils.tencent.shareToQQ(Debug.instance, params, new BaseUiListener());

    }

    public void shareweibo(String title, String icon, String newsurl, String from) {
        LogUtil.log("dev  sendMultiMessage2");
        mShareUtils.shareToWeibo(title + "   >>>  " + newsurl);
    }

    //JavaScript调用此方法传入当前页面的title和newsid  ,当关闭的时候 带上数据 newsid。

    @JavascriptInterface
    public void settitle(String mtitle, String newsid) {
        this.title = mtitle;
        this.newsid = newsid;
    }

    @JavascriptInterface
    public void show_share_dialog(String title, String icon, String newsurl, String from) {

        LogUtil.log(" show_share_dialog title " + title + " icon" + icon + "  newsurl" + newsurl + "  " + from);
        this.title = title;
        this.icon = icon;
        this.newsurl = newsurl;

    }

    @JavascriptInterface
    public void editviewShow() {
    }

    /**
     * Called from the bridge thread, so the view update is posted to the UI handler. "" + msg
     * turns a null message into the text "null".
     */
    @JavascriptInterface
    public void mdanmuJavainterface(final String msg) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mudanmu.setTextColor(Color.BLUE);
                mudanmu.addDanmu("" + msg);
                mudanmu.postInvalidate(); // 刷新弹幕。
            }
        });

    }

    @JavascriptInterface
    public void theFurrentClassification(String msg) {
        LogUtil.log("theFurrentClassification " + msg);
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
        return AdDataUtils.buildEventData(AppContext.context, 1, "").toString();

    }


    /**
     * Page calls arrive off the UI thread, so the refresh mode is applied through mUiHandler.
     */
    private void setMode(final PullToRefreshBase.Mode mode) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("mode", "mode:" + String.valueOf(mode));
                pulltorefreshwebview.setMode(mode);
            }
        });

    }

    @JavascriptInterface
    public void canLoadMore() {
        setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @JavascriptInterface
    public void pullFromStart() {
        setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @JavascriptInterface
    public void pullFromEnd() {
        setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @JavascriptInterface
    public void pullBoth() {
        setMode(PullToRefreshBase.Mode.BOTH);
    }

    @JavascriptInterface
    public void loadComplete() {

        if (AppConfig.isDebugBuild) {
        }
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                pulltorefreshwebview.onRefreshComplete();

            }
        });
    }

    @JavascriptInterface
    public void showMessage(final String message) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.context, "" + message, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onDestroy() {
        // A window opened from the settings questions resets SettingPage.problemsOpened before the
        // base teardown, so that screen can open the window again.
        if (from == FROM_SETTING_QUESTION) {
            SettingPage.problemsOpened = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onScreenOn() {
    }

    @Override
    protected void onScreenOff() {
        LogUtil.log("webNewsDetial_______onscreenoff");
        mystopself();
    }

    /**
     * Every close path goes through here, so the "endtime" report always comes before stopSelf.
     */
    private void mystopself() {
        maidianup("endtime", System.currentTimeMillis());
        stopSelf();
    }

    /**
     * Drives swipe-to-close. draging moves the window content with the finger. finishing plays the
     * slide-out animation and closes the window. restore animates X from the released distance
     * back to 0 over 300 ms.
     */
    SliderView.OnSlideListener finishListener = new SliderView.OnSlideListener() {
        @Override
        public void draging(float dx) {
                rootview.setX(dx);
        }

        @Override
        public void finishing() {
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(AppContext.context, R.anim.slide_out_right);
            rootview.startAnimation(hyperspaceJumpAnimation);
            mystopself();
        }

        @Override
        public void restore(final float distance) {
            LogUtil.debug("slideview", "sliderview.getLeft()===" + sliderview.getLeft());
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(rootview, "X", distance, 0f);
            animatorX.setDuration(300).start();
        }

    };

}
