/*
 * Application subclass that publishes itself through several static references and holds
 * process-wide static UI, network and content state shared by activities and services.
 * attachBaseContext sets those references as early as possible. onCreate then reads screen
 * metrics, sets up the image loader with an OkHttp-based downloader, creates the location client,
 * fills every wallpaper field with one shared color drawable and samples the network state.
 * initLockScreen repeats the metrics and network reads for the lock-screen window. The remaining
 * static fields are plain values that any component may read or change.
 */
package com.quabemex.dianjing;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.dianjing.bean.MusicBean;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.MainActivity;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.VersionUtil;
import com.quabemex.dianjing.util.download.DownloadEvents;
import com.quabemex.dianjing.util.OkHttpImageDownloader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用的Application，保存进程内共用的上下文和状态
 */
public class AppContext extends Application {

    /** 进程内共用的上下文，都是同一个对象 */
    public static AppContext context;
    public static AppContext appContext;
    public static AppContext instance;
    public static Context applicationContext;

    /**
     * Weak references, so keeping the lock screen or the main activity here does not keep a
     * finished activity alive.
     */
    public static WeakReference<LockScreenActivity> activityRef;
    public static WeakReference<MainActivity> mainActivityRef;

    /** 壁纸和背景 */
    public static Drawable backgroundDrawable;
    public static Drawable guideBackground;
    public static Drawable defaultBackground;
    public static Drawable localWallpaper;
    public static Drawable wallpaper;
    public static Drawable wallpaperDrawable;

    /** 网络状态 */
    public static boolean isWifi;
    /**
     * Type of the active connected network as reported by ConnectivityManager, or -1 when none is
     * connected; readNetworkState refreshes it.
     */
    public static int netType = -1;
    public static boolean isWifiHintShown;
    public static boolean netHintShown;
    /** 不走免流代理 */
    public static boolean skipProxy;

    public static boolean isLockScreenShowing;
    public static boolean isSharing;
    public static boolean adClicked;
    public static boolean hasClicked;
    public static boolean autoPlayVideo;
    public static boolean isVideoPage;
    public static boolean isOpenDetail;
    public static boolean isNewsPageOpened;
    public static boolean isNewsDetailOpen;
    public static boolean isTestEnvironment;
    public static boolean useTestServer;

    /** 定位得到的省份 */
    public static String province;
    public static Uri photoUri;

    /** 用户编辑后的新闻频道 */
    public static ArrayList<Category> channelCategories;
    public static ArrayList<Category> otherChannelCategoryList;
    public static ArrayList<Category> channelCategoryCache;
    public static LeftNewsCategoryJsonBean categoryBean;
    public static List<MusicBean> musicList;

    /** 百度定位 */
    public LocationClient locationClient;

    /** 清单里的广播接收者可能先于onCreate创建，静态上下文在这里就设好 */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = appContext = instance = this;
        applicationContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.readScreenMetrics(this);
        // The image loader must be initialised before any image is loaded through it, and all of
        // its downloads go through OkHttpImageDownloader.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new OkHttpImageDownloader(this)).build());
        locationClient = new LocationClient(this);
        // All six wallpaper fields point to one ColorDrawable instance, so a change to its state
        // shows through every field until that field is reassigned.
        backgroundDrawable = guideBackground = defaultBackground = localWallpaper = wallpaper = wallpaperDrawable
                = new ColorDrawable(getResources().getColor(R.color.default_wallpaper));
        // Sets the starting values of netType and isWifi.
        readNetworkState();
    }

    /** 锁屏窗口创建时刷新屏幕参数和网络状态 */
    public void initLockScreen() {
        AppConfig.readScreenMetrics(this);
        readNetworkState();
    }

    /** 注册或登录完成 */
    public void onUserReady() {
        LogUtil.info("AppContext", "user ready: " + com.quabemex.dianjing.util.PreferenceStore.getUid(this));
    }

    /** 正在下载 url 的监听（VersionUtil.download 登记）；没有进行中的下载时为 null */
    public DownloadEvents.DownListener getDownListener(String url) {
        return VersionUtil.getDownListener(url);
    }

    /**
     * Example: an active, connected Wi-Fi network gives netType TYPE_WIFI and isWifi true. No
     * network, or one that is not yet connected, gives -1 and false.
     */
    private void readNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager is handled the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        netType = info == null || !info.isConnected() ? -1 : info.getType();
        isWifi = netType == ConnectivityManager.TYPE_WIFI;
    }
}
