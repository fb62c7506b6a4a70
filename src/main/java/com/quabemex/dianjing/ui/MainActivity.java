/*
 * Main tabbed screen: a pager holds a news page at index 0, a life page at index 1 and a "me" page
 * at index 2, and a bottom bar of three tabs switches between them. onCreate starts background
 * services, sets up location, shows the one-time tip dialog and calls initViews, which wires the
 * tabs; each tab handler recolours the bar, loads its page on first use and reports reading start
 * and end times through reportPageTime. showWallpaperMenu starts the camera or a gallery picker,
 * and onActivityResult resolves the chosen file and hands it to ImageHandle on a worker thread,
 * which resizes and saves it, reloads the wallpaper and reports back on the UI thread. Static
 * flags live for the whole process, so they carry state from one instance of this activity to the
 * next, and the back key needs two presses within two seconds to exit.
 */
package com.quabemex.dianjing.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.LockScreenService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.lockScreen.KeyGuardService;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.base.BasePage;
import com.quabemex.dianjing.ui.customview.InfoDialog;
import com.quabemex.dianjing.ui.customview.MainPageContainer;
import com.quabemex.dianjing.ui.customview.PageIndication;
import com.quabemex.dianjing.ui.customview.WallpaperView;
import com.quabemex.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.dianjing.util.download.DownloadPaths;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.MediaUtil;

import io.vov.vitamio.LibsChecker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity {


    /**
     * Set to this activity in onCreate; the tab handlers use it for colour lookups and
     * reportAction calls.
     */
    public static Context activityContext;
    /**
     * Cleared on the first page selection while off Wi‑Fi, in onPause and when HintCountdown
     * finishes; onDestroy sets it back to true for the next instance.
     */
    private static boolean firstPageSelected = true;
    /**
     * Static and never set back to true, so the tip dialog appears at most once per process even
     * if the activity is recreated.
     */
    private static boolean showWarmTip = true;
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean running = false;

    /**
     * A new one is built in every onResume; screen-off and onDestroy dismiss it and set it to
     * null.
     */
    private ProgressDialog progressDialog;
    private MainPageContainer pageContainer;
    private PageIndication pageIndicator;
    /**
     * Pages are fetched from the container by index: news 0, life 1, me 2. For the life and me
     * pages a non-null field also marks the page as loaded, so load() runs only once.
     */
    private BasePage newsPage;
    private BasePage mePage;
    private BasePage lifePage;
    private LocationClient locationClient;
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Holds the camera output URI or the URI picked from the gallery; any non-OK activity result
     * sets it back to null.
     */
    private Uri photoUri;
    private FrameLayout newsTab;
    private FrameLayout businessTab;
    private FrameLayout settingsTab;
    private ImageView newsTabDot;
    private ImageView businessTabDot;
    private ImageView settingsTabDot;
    private TextView newsTabText;
    private TextView businessTabText;
    private TextView settingsTabText;
    /**
     * Registered in initLocation and unregistered in onDestroy, so both must use this same
     * instance.
     */
    public MainActivity.LocationReceiver locationListener;
    /**
     * Wi‑Fi hint dialog: built in onCreate, shown by netStateChanged and closed by HintCountdown
     * about two seconds later.
     */
    private InfoDialog warmTipDialog;

    /**
     * Reads the weak reference that initViews sets; returns null before any instance has run
     * initViews or after the activity has been garbage collected.
     */
    public static MainActivity getInstance() {
        if (AppContext.mainActivityRef == null) {
            return null;
        }
        return AppContext.mainActivityRef.get();
    }
    /**
     * Created once by showStepDialog and reused on later calls, so its window content is set up
     * again each time.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = true;
        activityContext = this;
        // Must come before initViews, whose findViewById calls need the inflated layout.
        setContentView(R.layout.activity_main);
        // Starts three services at every creation; calling startService on a service that is
        // already running only delivers another start command to it.
        Intent keyGuardService = new Intent(getApplicationContext(), KeyGuardService.class);
        startService(keyGuardService);
        Intent lockscreenService = new Intent(getApplicationContext(), LockScreenService.class);
        startService(lockscreenService);
        startService(new Intent(getApplicationContext(), com.quabemex.dianjing.MusicService.class));
        // With ADJUST_NOTHING the keyboard covers the pager instead of resizing it.
        getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        setSwipeBackEnable(false);
        // Must run before startLocation, because it is what sets locationClient; without it
        // startLocation's null check skips everything.
        initLocation();
        startLocation();
        //需要展示一次温馨提示
        if (showWarmTip && AppConfig.ENABLE_WARM_TIP) {
            // Mode 0 selects the tip layout of the step dialog.
            showStepDialog(0, "温馨提示");
            showWarmTip = false;
        }
        LogUtil.log("dev", "极光注册ID" + JPushInterface.getRegistrationID(getApplicationContext()));
        // Built here so netStateChanged normally reuses it instead of creating a new one.
        warmTipDialog = new InfoDialog(MainActivity.this, getResources().getString(R.string.WarmTishi), null, getResources().getString(R.string.wifi_hint_text));
        // Also publishes this instance through AppContext.mainActivityRef, which getInstance
        // reads.
        initViews();
        // The video library check runs only when H5 pages are turned off.
        if (!AppConfig.USE_H5_PAGES) {
            LibsChecker.checkVitamioLibs(this);
        }

        ApiClient.reportAction(MainActivity.activityContext, 14049, "启动activity", "");
        // The "updata" preference defaults to true and is set to false on the first launch that
        // reaches here.
        if (PreferenceStore.getBooleanWithDefault("updata", true)) {
            PreferenceStore.setBoolean("updata", false);
        }
        PreferenceStore.getLongWithDefault("offlinelimittime", 0L);
    }

    /**
     * mpos 1 shows the network-error layout with a retry background, and mpos 0 shows the tip
     * layout with a confirm label. Any other value leaves the layout as it is inflated, with only
     * the title changed.
     */
    protected void showStepDialog(int mpos, String mtitle) {
        if (dialog == null) {
            dialog = new android.app.AlertDialog.Builder(this).create();
            if (!dialog.isShowing()) {
                // show() comes before window.setContentView, because an AlertDialog installs its
                // own layout when it is first shown, and that would replace content set earlier.
                dialog.show();
            }
        } else {
            // 校验对话框状态，若未显示，则显示
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // -2 is WRAP_CONTENT for both width and height.
        window.setLayout(-2, -2);
        window.setContentView(R.layout.step_dialog_layout);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Moves the dialog 30 pixels up from its gravity position.
        lp.y = -30;
        window.setAttributes(lp);
        TextView title = (TextView) window.findViewById(R.id.tv_dialog_title_text); // 对话框标题
        TextView content = (TextView) window.findViewById(R.id.tv_dialog_text); // 对话框内容
        ImageView dismiss_img = (ImageView) window.findViewById(R.id.iv_dialog_dismiss); // 关闭对话框图片
        ImageView step_2_title = (ImageView) window.findViewById(R.id.step_2_title);
        final TextView step_2_bottom = (TextView) window.findViewById(R.id.step_2_bottom);
        LinearLayout step1Linearlayout = (LinearLayout) window.findViewById(R.id.step1_dialog_linearlayout);
        LinearLayout step2Linearlayout = (LinearLayout) window.findViewById(R.id.step2_dialog_linearlayout);
        TextView step3_bottom_text = (TextView) window.findViewById(R.id.step3_text_dialog);
        View lineview = (View) window.findViewById(R.id.step_line);
        Button submit_btn = (Button) window.findViewById(R.id.submit_btn);
        title.setText(mtitle);
        if (mpos == 1) {
            // 第二步出错，增加重试功能
            step_2_title.setVisibility(View.GONE);
            lineview.setVisibility(View.VISIBLE);
            step_2_bottom.setText(R.string.dialogNeterror);
            step2Linearlayout.setVisibility(View.VISIBLE);
            step1Linearlayout.setVisibility(View.GONE);
            step3_bottom_text.setVisibility(View.GONE);
            dismiss_img.setVisibility(View.VISIBLE);
            submit_btn.setBackgroundResource(R.drawable.retry_selector);
        } else if (mpos == 0) {
            // 温馨提示
            step_2_title.setVisibility(View.GONE);
            lineview.setVisibility(View.VISIBLE);
            step_2_bottom.setText("点睛将会读取您的地理位置、网络信息");
            step2Linearlayout.setVisibility(View.VISIBLE);
            step1Linearlayout.setVisibility(View.GONE);
            step3_bottom_text.setVisibility(View.GONE);
            submit_btn.setText("确定");
            dismiss_img.setVisibility(View.VISIBLE);
        }

        dismiss_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消按钮,退出对话框
                dialog.cancel();
                dialog.dismiss();
            }
        });

        // Only the confirm button sets ENABLE_NETWORK; closing with the dismiss icon or by
        // touching outside leaves the flag as it was.
        submit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
                AppConfig.ENABLE_NETWORK = true;
            }
        });
    }

    /**
     * Uses the client shared through AppContext and edits its current options instead of replacing
     * them. The address flag is needed because LocationReceiver reads the province from each
     * result.
     */
    private void initLocation() {
        locationClient = AppContext.instance.locationClient;
        LocationClientOption locOption = locationClient.getLocOption();
        locOption.setIsNeedAddress(true); // 需要地址信息
        locationClient.setLocOption(locOption);
        locationListener = new MainActivity.LocationReceiver();
        locationClient.registerLocationListener(locationListener);    //注册监听函数
    }

    private void startLocation() {
        if (locationClient != null) {
            // A location is requested only if the client reports that it has started.
            locationClient.start();
            if (!locationClient.isStarted()) {
            } else {
                locationClient.requestLocation();
            }
        }
    }

    @Override
    protected void onScreenOn() {
    }

    @Override
    protected void onScreenOff() {
        LogUtil.log("mainactivity", "onscreenoff___is_runing");
        //当黑屏状态时，隐藏进度框
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            //隐藏键盘
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        //finish主界面
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void initViews() {
        // Published before anything else so getInstance works as soon as the views exist.
        AppContext.mainActivityRef = new WeakReference<MainActivity>(this);
        pageContainer = (MainPageContainer) findViewById(R.id.page_container);
        newsTab = (FrameLayout) findViewById(R.id.xinwen);
        businessTab = (FrameLayout) findViewById(R.id.shangjia);
        settingsTab = (FrameLayout) findViewById(R.id.shezhi);
        newsTabDot = (ImageView) findViewById(R.id.xinwen_dian);
        businessTabDot = (ImageView) findViewById(R.id.shangjia_dian);
        settingsTabDot = (ImageView) findViewById(R.id.shezhi_dian);
        newsTabText = (TextView) findViewById(R.id.xinwen_BtnText);
        businessTabText = (TextView) findViewById(R.id.shangjia_BtnText);
        settingsTabText = (TextView) findViewById(R.id.shezhi_BtnText);
        // Refreshes the container before setCurrentItem and getPage, which read its pages.
        pageContainer.refresh();
        pageContainer.setCurrentItem(0);
        //默认选中新闻页面，报资讯页面beansid
        reportPageTime(0, "starttime");
        pageContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pageNumber, float fraction, int positionPixel) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            // Only logs, and clears the flag on the first selection made while off Wi‑Fi.
            @Override
            public void onPageSelected(int pageNumber) {
                if (!AppContext.isWifi && firstPageSelected) {
                    LogUtil.log("MainActivity-------onPageSelected");
                    firstPageSelected = false;
                }
            }
        });

        // The news page is loaded right away; the life and me pages wait until their tab is first
        // tapped.
        newsPage = pageContainer.getPage(0);
        newsPage.load();
        newsTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectNewsPage();
            }
        });

        businessTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectBusinessPage();
            }
        });

        // Unlike the other tabs this one reports no start time, since reportPageTime ignores index
        // 2. Example: tapping it while on page 1 reports only an end time for page 1.
        settingsTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int oldpagenumber = pageContainer.getCurrentItem();
                ApiClient.reportAction(MainActivity.activityContext, 14046, "进入我的页面", "");
                pageContainer.setCurrentItem(2);
                newsTabDot.setBackgroundResource(R.drawable.xinwe_b);
                businessTabDot.setBackgroundResource(R.drawable.shenghuo_b);
                settingsTabDot.setBackgroundResource(R.drawable.wode_h);
                newsTabText.setTextColor(MainActivity.activityContext.getResources().getColor(R.color.white));
                businessTabText.setTextColor(MainActivity.activityContext.getResources().getColor(R.color.white));
                settingsTabText.setTextColor(MainActivity.activityContext.getResources().getColor(R.color.color_icon_btnbg_h));
                // The news page is paused whenever another tab takes over.
                if (newsPage != null) {
                    newsPage.onPause();
                }
                if (mePage == null) {
                    mePage = pageContainer.getPage(2);
                    mePage.load();
                }
                if (oldpagenumber != 2) {
                    reportPageTime(oldpagenumber, "endtime");
                }
            }
        });
        // The popup is inflated once here and reused by every showWallpaperMenu call; its height
        // is 180dp converted to pixels.
        popupView = getLayoutInflater().inflate(R.layout.popwindow, null);
        int pxHeight = MediaUtil.dipToPx(MainActivity.this, 180);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, pxHeight);
        popupWindow.setFocusable(true);
        // A background drawable, even an empty one, lets the focusable popup close on an outside
        // touch or the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // An intent extra "pagename" equal to "shangjia" opens the life tab directly.
        String pagename = getIntent().getStringExtra("pagename");
        if (pagename != null && "shangjia".equals(pagename)) {
            selectBusinessPage();
        }
    }

    /**
     * Highlights the life tab, pauses the news page and loads the life page on first use. Example:
     * switching from page 0 reports an end time for 0 and a start time for 1; tapping while
     * already on 1 reports nothing.
     */
    private void selectBusinessPage() {
        int oldpagenumber = pageContainer.getCurrentItem();
        ApiClient.reportAction(MainActivity.activityContext, 37003, "进入生活页面", "");
        pageContainer.setCurrentItem(1);
        newsTabDot.setBackgroundResource(R.drawable.xinwe_b);
        businessTabDot.setBackgroundResource(R.drawable.shenghuo_h);
        settingsTabDot.setBackgroundResource(R.drawable.wode_b);
        newsTabText.setTextColor(MainActivity.activityContext.getResources().getColor(R.color.white));
        businessTabText.setTextColor(MainActivity.activityContext.getResources().getColor(R.color.color_icon_btnbg_h));
        settingsTabText.setTextColor(MainActivity.activityContext.getResources().getColor(R.color.white));
        if (newsPage != null) {
            newsPage.onPause();
        }
        if (lifePage == null) {
            lifePage = pageContainer.getPage(1);
            lifePage.load();
        }
        if (oldpagenumber != 1) {
            reportPageTime(oldpagenumber, "endtime");
            reportPageTime(1, "starttime");
        }
    }

    /**
     * Loads the news page only if the field is null and pauses no page. Switching from page 1
     * reports an end time for 1 and a start time for 0.
     */
    private void selectNewsPage() {
        int oldpagenumber = pageContainer.getCurrentItem();
        ApiClient.reportAction(MainActivity.activityContext, 40064, "进入资讯页面", "");
        pageContainer.setCurrentItem(0);
        newsTabDot.setBackgroundResource(R.drawable.xinwe_h);
        businessTabDot.setBackgroundResource(R.drawable.shenghuo_b);
        settingsTabDot.setBackgroundResource(R.drawable.wode_b);
        newsTabText.setTextColor(MainActivity.activityContext.getResources().getColor(R.color.color_icon_btnbg_h));
        settingsTabText.setTextColor(MainActivity.activityContext.getResources().getColor(R.color.white));
        businessTabText.setTextColor(MainActivity.activityContext.getResources().getColor(R.color.white));
        if (newsPage == null) {
            newsPage = pageContainer.getPage(0);
            newsPage.load();
        }
        if (oldpagenumber != 0) {
            reportPageTime(oldpagenumber, "endtime");
            reportPageTime(0, "starttime");
        }
    }

    //接受外部推送信息主页面切换
    @Override
    protected void mainpageSwitch(int tabToSwitch) {
        LogUtil.log("push___main_receive_totab:" + tabToSwitch);
        if (tabToSwitch == 0) {
            selectNewsPage();
            LogUtil.log("push___main_receive0");
        } else if (1 == tabToSwitch) {
            LogUtil.log("push___main_receive1");
            selectBusinessPage();
        }
        super.mainpageSwitch(tabToSwitch);
    }

    private void startCountdown() {
        // Runs for 2000 ms with a tick every 1000 ms, so the hint closes about two seconds after
        // it was shown.
        MainActivity.HintCountdown hintCountdown = new MainActivity.HintCountdown(2000, 1000);
        hintCountdown.start();
    }

    /**
     * An inner, non-static class, so onFinish can reach this activity's warmTipDialog.
     */
    class HintCountdown extends CountDownTimer {

        public HintCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            LogUtil.log("dev", "计时完毕");
            warmTipDialog.dismiss();
            firstPageSelected = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LogUtil.log("dev", "倒计时" + millisUntilFinished);
        }
    }

    /**
     * Reports the action and shows the popup at the bottom of the window of the settings tab. The
     * button listeners are set again on each call and replace the previous ones.
     */
    public void showWallpaperMenu() {

        ApiClient.reportAction(AppContext.instance, 14000, "自定义修改壁纸", "");
        popupWindow.showAtLocation(settingsTab, Gravity.BOTTOM, 0, 0);
        Button bt_photograph = (Button) popupView.findViewById(R.id.bt_photograph);
        Button bt_photochoosertask = (Button) popupView.findViewById(R.id.bt_photochoosertask);
        Button bt_cancel = (Button) popupView.findViewById(R.id.bt_cancel);
        bt_photograph.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The camera writes its picture to this URI, so it has to exist before
                // captureImage is called.
                photoUri = MediaUtil.getOutputMediaFileUri();
                if (!TextUtils.isEmpty(photoUri.toString())) {
                    LogUtil.debug("photo", "path write===" + photoUri);
                    //防止进程被杀掉设置一下存储路径
                    AppContext.photoUri = photoUri;
                }
                boolean success = MediaUtil.captureImage(MainActivity.this, photoUri);
                if (!success) {
                    Toast.makeText(AppContext.instance, R.string.cameraMiss, Toast.LENGTH_SHORT).show();
                }
                ApiClient.reportAction(AppContext.instance, 14008, "通过拍照设置壁纸", "");
                popupWindow.dismiss();
            }
        });

        bt_photochoosertask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean success = MediaUtil.pickImage(MainActivity.this);
                ApiClient.reportAction(AppContext.instance, 14009, "选取本机图片设置壁纸", "");
                if (!success) {
                    Toast.makeText(AppContext.instance, R.string.galleryMiss, Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ApiClient.reportAction(AppContext.instance, 14010, "放弃自定义修改", "");
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.log("MainActivity----onDestroy()---");
        locationClient.unRegisterLocationListener(locationListener);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        firstPageSelected = true;
        running = false;
    }

    /*
         * 报阅读时长接口
         * pagenumber:需要报阅读时长界面的序号   timetype：报开始时间还是结束时间
         */
    private void reportPageTime(int pagenumber, String timetype) {
        LogUtil.log("readtime___pagenumber_mainactivity:" + pagenumber + "      timetype:" + timetype);
        if (pagenumber >= 0 && pagenumber <= 1) {
            String[] pageid = {"10301", "10302"};
            String[] pagename = {"资讯", "生活"};
            HashMap<String, String> pagemap = new HashMap<String, String>();
            pagemap.put("beanid", pageid[pagenumber]);
            pagemap.put("dingkaiaction", pagename[pagenumber]);
            pagemap.put("timetype", timetype);
            pagemap.put("newstime", System.currentTimeMillis() + "");
            ApiClient.reportEvent(pagemap);
        }

    }

    /**
     * Writes the bitmap as PNG, which is lossless, so the quality argument 100 has no effect. The
     * file is overwritten, not appended. A null bitmap only logs a warning, and write errors are
     * printed, not thrown.
     */
    public static void saveBitmap(Bitmap photo, String spath) {
        if (null == photo) {
            LogUtil.warn("photo is null");
            return;
        }
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(spath, false));
            photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * A static nested Runnable, so it holds no hidden reference to the outer activity; it keeps
     * the activity it is given only to send results back through runOnUiThread.
     */
    private static class ImageHandle implements Runnable {


        interface ImageHandleListener {
            void onSuccess();

            void onFailure();
        }

        private boolean rotate;
        private Activity activity;
        private File targetFile;
        private ImageHandleListener listener;

        public ImageHandle(boolean rotate, @NonNull Activity activity, File targetFile, @NonNull ImageHandleListener imageHandleListener) {
            this.rotate = rotate;
            this.activity = activity;
            this.targetFile = targetFile;
            this.listener = imageHandleListener;
        }

        Bitmap bitmap;

        @Override
        public void run() {
            // A missing or null file ends the run early and reports onFailure on the UI thread.
            if (targetFile == null || !targetFile.exists()) {
                LogUtil.log("MainActivity","ImageHandle","targetFile not exists");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure();
                    }
                });
                return;
            }

            final long startTime = System.currentTimeMillis();
            String targetFilePath = targetFile.getPath();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(targetFilePath, opt);
            // The ratios compare the image size with the screen size. Example: a 3000x4000 image
            // on a 1080x1920 screen gives about 2.78 and 2.08; the larger, 2.78, falls in (1, 4],
            // so inSampleSize becomes 3.
            float widthRate = (opt.outWidth * 1.0f) / (AppConfig.screenWidth * 1.0f);
            float heightRate = (opt.outHeight * 1.0f) / (AppConfig.screenHeight * 1.0f);
            //获取缩放后图片, 保存到CameraImgFile文件
            File cameraFile = MediaUtil.getOutputMediaFile(1);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            float opt2 = Math.max(widthRate, heightRate);
            // A ratio of 1 or less keeps the default sample size, so small images decode at full
            // size.
            if (opt2 > 1 && opt2 <= 4) {
                bitmapOptions.inSampleSize = 3;
            } else if (opt2 > 4) {
                bitmapOptions.inSampleSize = 4;
            }
            Bitmap cameraBitmap = BitmapFactory.decodeFile(targetFilePath, bitmapOptions);
            // A copy of the sampled image goes into the download folder under the original file
            // name before any scaling.
            saveBitmap(cameraBitmap, DownloadPaths.downloadDir + File.separator + targetFile.getName());
            // The sampled bitmap is rotated if needed and scaled to the screen size; the result
            // replaces it.
            cameraBitmap = MediaUtil.scaleBitmap(targetFilePath, rotate, cameraBitmap, AppConfig.screenWidth, AppConfig.screenHeight);
            MediaUtil.saveBitmap(cameraFile.getPath(), cameraBitmap, 99);
            // The wallpaper path is saved before the wallpaper reload is requested.
            PreferenceStore.setString("wallpaperFilePath", cameraFile.getPath());
            LogUtil.debug("photo", "setting run...." + cameraFile.getPath());

            WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {
                @Override
                public void onWallpaperChanged() {
                    LogUtil.log("Mainactivity","ImageHandle","cost time:" + (System.currentTimeMillis()-startTime));
                    // The callback can arrive on any thread, so success is passed to the UI
                    // thread; the log shows the total time since the run began.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                }
            });
            // The scaled bitmap is recycled once the reload has been requested; System.gc is only
            // a hint to the runtime.
            if (!cameraBitmap.isRecycled()) {
                cameraBitmap.recycle();
                System.gc();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only an OK result starts wallpaper work. Any other result clears photoUri, whatever its
        // request code.
        if (resultCode == RESULT_OK) {
            // Request 10 comes back from the camera and request 8 from the picker. The success
            // toast appears before the background processing has run.
            if (requestCode == 10 || requestCode == 8) {
                Toast.makeText(AppContext.instance, "自定义壁纸设置成功", Toast.LENGTH_SHORT).show();
                LogUtil.log("dev", "data" + data);
                if (requestCode == 8) {
                    photoUri = data.getData();
                }
                if (requestCode == 10) {
                    //拍照的回调在杀死进程恢复时，data赋值丢失
                    photoUri = AppContext.photoUri;
                }
                LogUtil.debug("photo", "path read===" + photoUri);

                // If the URI does not resolve to a file, the method returns without further
                // notice.
                final File imageFile = MediaUtil.getFileFromUri(this, photoUri);
                if (imageFile == null) {
                    LogUtil.debug("photo", "photo===nullnullnull");
                    return;
                }
                // Built with rotate set to true; the listener runs on the UI thread through
                // ImageHandle.
                ImageHandle imageHandle = new ImageHandle(true, this, imageFile, new ImageHandle.ImageHandleListener() {
                    @Override
                    public void onSuccess() {
                        // On success the preference is set, the wallpaper-change broadcast is sent
                        // and the action is reported.
                        final Intent intent = new Intent("dianjing.intent.action.changeWallpaper");
                        LogUtil.debug("photo", "setting onComplete");
                        PreferenceStore.setIsLocalAndHttp(MainActivity.this, "3");
                        sendBroadcast(intent);
                        ApiClient.reportAction(MainActivity.activityContext, 14045, "自定义壁纸设置成功", "");
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(MainActivity.this, R.string.photoMiss, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });
                // A plain thread keeps decoding and file writes off the UI thread.
                new Thread(imageHandle).start();

            }
        } else {
            photoUri = null;
        }
        LogUtil.trace("onActivityResult"+"执行了-----------------");
        LogUtil.trace("onActivityResult"+"执行了"+"---------请求码---返回码---"+requestCode
                +"__"+resultCode);
        // Result code 1 is RESULT_FIRST_USER, not RESULT_OK, so this path also clears photoUri
        // above. The news page receives the edited channel list, and both shared lists are then
        // set to null so they are applied only once.
        if(requestCode==1
                &&resultCode==1){
            ArrayList<Category>myChannelCategoryList=
                    AppContext.channelCategories;
            BasePage page=pageContainer.getPage(0);
            if (page!=null
                    &&page instanceof LeftNewsPageClient_new
                    &&myChannelCategoryList!=null
                    &&myChannelCategoryList.size()!=0) {
                ((LeftNewsPageClient_new) page).setChannelCategories(myChannelCategoryList);
                AppContext.otherChannelCategoryList=null;
                AppContext.channelCategories=null;
            }
        }
    }

    //再按一次退出
    private boolean exitPending = false; // 是否等待第二次返回键
    /**
     * Any message clears the pending flag; onKeyDown sends one 2000 ms after the first back press,
     * so a second press must come within that time.
     */
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitPending = false;
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending) {
                //按完第二次返回键
                exitPending = false;
                //结束新闻详情进程
                killNewsDetailProcess();
                //保证第二次返回键bean上报正常
                reportPageTime(pageContainer.getCurrentItem(), "endtime");
                noanimfinish();
            } else {
                //按完第一次返回键
                Toast.makeText(AppContext.instance, "再按一次退出点睛锁屏", Toast.LENGTH_SHORT).show();
                exitPending = true;
                Message message = new Message();
                message.what = 1;
                exitHandler.sendMessageDelayed(message, 2000);
            }
        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }

    /**
     * Looks for the app's process with the ":newsDetail" suffix and kills the first match; the
     * loop stops after one kill.
     */
    private void killNewsDetailProcess() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = mActivityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : procs) {
            if ("com.quabemex.dianjing:newsDetail".equals(appProcess.processName)) {
                int pid = appProcess.pid;
                android.os.Process.killProcess(pid);
                break;
            }
        }
    }

    /**
     * These three music hooks only pass the event on when page 0 is the news page class; otherwise
     * they do nothing.
     */
    @Override
    protected void musicStart() {
        BasePage page = pageContainer.getPage(0);
        if (page != null && page instanceof LeftNewsPageClient_new) {
            ((LeftNewsPageClient_new) page).startMusicIcon();
        }
    }

    @Override
    protected void musicStop() {
        BasePage page = pageContainer.getPage(0);
        if (page != null && page instanceof LeftNewsPageClient_new) {
            ((LeftNewsPageClient_new) page).stopMusicIcon();
        }
    }

    @Override
    protected void musicChanged(int currMusicPosition) {
        BasePage page = pageContainer.getPage(0);
        if (page != null && page instanceof LeftNewsPageClient_new) {
            ((LeftNewsPageClient_new) page).setMusicPosition(currMusicPosition);
        }
    }

    /**
     * Logs the top activity of every running task and the name of every running process, then
     * opens the application settings screen with a package: URI.
     */
    private void openAppSettings(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            LogUtil.warn("task is ===" + task.topActivity.toString());
        }

        for (ActivityManager.RunningAppProcessInfo task : manager.getRunningAppProcesses()) {
            LogUtil.warn("task processName is ===" + task.processName);
        }


        Intent mIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        Uri mUri = Uri.fromParts("package", "com.quabemex.dianjing", null);
        mIntent.setData(mUri);
        startActivity(mIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new, non-cancelable progress dialog is created on every resume, replacing any earlier
        // one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Makes sure the news page reference exists without calling load() again.
        if (newsPage == null) {
            newsPage = pageContainer.getPage(0);
        }
        if (pageContainer != null) {
            pageContainer.onResume();
        }
        ApiClient.getCarrierName(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Leaving the screen clears the first-selection flag and passes the pause to the pages.
        super.onPause();
        firstPageSelected = false;
        if (pageContainer != null) {
            pageContainer.onPause();
        }
    }

    @Override
    protected void netStateChanged(int type) {

        if (!AppContext.isWifi) {
            if (AppContext.netType != -1) {
                if (!AppContext.netHintShown) {
                    if (warmTipDialog == null) {
                        warmTipDialog = new InfoDialog(MainActivity.this, getResources().getString(R.string.WarmTishi), null, getResources().getString(R.string.wifi_hint_text));
                    }
                    warmTipDialog.show();
                    AppContext.netHintShown = true;
                    startCountdown();
                }
            }
        }
        if (AppContext.isWifi) {
            if (AppContext.netHintShown) {
                AppContext.netHintShown = false;
            }
        }
    }

    /**
     * 监听函数
     */
    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String provinceName = location.getProvince();
            if (!TextUtils.isEmpty(provinceName)) {
                AppContext.province = provinceName;
                locationClient.stop();
            }
        }
    }
}
