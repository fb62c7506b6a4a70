/*
 * Holds process-wide settings as static fields: fixed compile-time switches and storage directory
 * names, mutable feature switches that other code can change at runtime, and shared music-player
 * state. OFFLINE_LIMIT_MILLIS is the 72-hour window LockScreenService checks when deciding whether
 * to stop itself. playState starts at 100011, the value MusicService names STATE_STOPPED, and
 * MusicService writes STATE_PLAYING or STATE_STOPPED into it as playback changes. screenWidth,
 * screenHeight and screenDensity stay 0 until readScreenMetrics has been called with a Context.
 */
package com.quabemex.dianjing;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 应用的配置
 */
public class AppConfig {

    /** 离线限制时长，三天的毫秒数 */
    public static final long OFFLINE_LIMIT_MILLIS = 72 * 60 * 60 * 1000;

    /** 手机屏幕宽度 */
    public static int screenWidth;
    /** 手机屏幕高度 */
    public static int screenHeight;
    /** 屏幕密度 */
    public static float screenDensity;

    /** 是否开启测试模式 */
    public static final boolean ENABLE_TEST_MODE = false;
    /** 是否启用统计 */
    public static final boolean ENABLE_STATISTICS = false;

    /** 是否启用异常和崩溃上报 */
    public static final boolean ENABLE_CRASH_REPORT = false;
    /** 是否启用应用更新检测 */
    public static final boolean ENABLE_UPDATE_CHECK = false;
    /** 是否启用广告 */
    public static final boolean ENABLE_AD = false;
    /** 是否启用推送 */
    public static final boolean ENABLE_PUSH = false;
    /** 是否开启日志输出 */
    public static final boolean ENABLE_LOGGING = true;
    /** 是否开启Debug面板 */
    public static final boolean ENABLE_DEBUG_PANEL = false;

    /** 缓存的目录名称 */
    public static final String CACHE_DIR = "dianjing/cache";
    /** 保存文件的位置 */
    public static final String SAVE_DIR = "dianjing/save";
    /** 调试信息 */
    public static final String DEBUG_DIR = "dianjing/debug";
    /** 配置文件存放的目录 */
    public static final String CONFIG_DIR = "dk_res/config";

    /** 一个星期的毫秒数 */
    public static final long ONE_WEEK_MILLIS = 7l * 24l * 60l * 60l * 1000l;

    /** 是否为调试版本 */
    public static boolean isDebugBuild = false;

    // 各类模式的开关
    /** 是否显示广点通广告Banner（服务器的lockscroll为1时关闭） */
    public static boolean ENABLE_BANNER_ADS = true;

    /** 文章页是否显示分享按钮和广告Banner（游戏链接关闭） */
    public static boolean SHOW_SHARE_AND_BANNER = true;

    /** 新闻列表是否在固定位置插入广告条目 */
    public static boolean ENABLE_LIST_ADS = true;

    /** 是否启用动画 */
    public static boolean ENABLE_ANIMATION = true;

    /** 是否启用预览功能 */
    public static boolean ENABLE_PREVIEW = false;

    /** 是否启用离线模式 */
    public static boolean ENABLE_OFFLINE_MODE = false;

    /** 左右屏是否使用H5版本页面（否则为客户端版本） */
    public static boolean USE_H5_PAGES = false;

    /** 客户端版左屏是否使用频道标签页的新闻页 */
    public static boolean USE_NEWS_CHANNEL_TABS = true;

    /** 是否显示温馨提示对话框 */
    public static boolean ENABLE_WARM_TIP = false;

    /** 是否允许联网（用户同意读取位置和网络信息） */
    public static boolean ENABLE_NETWORK = true;

    /** 下载文件名生成器 */
    public static final com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator fileNameGenerator = new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator();

    /** 当前缓存过期时长 */
    public static long cacheExpireMillis = 7 * 24 * 60 * 60 * 1000l;

    // 音乐播放状态

    /**
     * 播放状态
     */
    public static int playState = 100011;

    /** 当前播放的音乐索引 */
    public static int musicIndex = -1;
    /** 定位到的省份 */
    public static String locatedProvince = "";

    /** 音乐页加载专辑的次数 */
    public static int musicLoadCount = 0;
    /** 音乐页是否打开（1为打开） */
    public static int musicActivityOpen = 0;

    /** 读取屏幕参数 */
    public static void readScreenMetrics(Context context) {
        // The display is read through the WindowManager system service of the given Context. The
        // stored values are a snapshot taken at call time, and nothing here refreshes them after a
        // rotation or a display change.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the supplied DisplayMetrics. widthPixels and heightPixels are in
        // pixels, and density is the scale factor relative to 160 dpi, so a 320 dpi screen gives
        // 2.0.
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;
    }

}
