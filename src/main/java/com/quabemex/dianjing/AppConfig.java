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
    /** 是否开启日志文件 */
    public static boolean ENABLE_LOG_FILE = true;

    /** 是否启用网络检测功能 */
    public static boolean ENABLE_NETWORK_CHECK = true;

    /** 是否启用图片缓存功能 */
    public static boolean ENABLE_IMAGE_CACHE = true;

    /** 是否启用动画 */
    public static boolean ENABLE_ANIMATION = true;

    /** 是否启用预览功能 */
    public static boolean ENABLE_PREVIEW = false;

    /** 是否启用离线模式 */
    public static boolean ENABLE_OFFLINE_MODE = false;

    /** 是否启用分享 */
    public static boolean ENABLE_SHARE = false;

    /** 是否启用客户端通知功能 */
    public static boolean ENABLE_NOTIFICATION = true;

    /** 是否启用Beta通道 */
    public static boolean ENABLE_BETA = false;

    /** 是否启用声音效果 */
    public static boolean ENABLE_SOUND = true;

    /** 图片加载参数 */
    public static final com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator displayOptions = new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator();

    /** 当前缓存过期时长 */
    public static long cacheExpireMillis = 7 * 24 * 60 * 60 * 1000l;

    // 音乐播放状态

    /**
     * 播放状态
     */
    public static int playState = 100011;

    // 状态码
    public static int lastErrorCode = -1;
    public static String lastUrl = "";

    // 统计相关
    /** 启动次数 */
    public static int launchCount = 0;
    /** 今日启动次数 */
    public static int launchCountToday = 0;

    /** 读取屏幕参数 */
    public static void readScreenMetrics(Context context) {
        // Fills the static screen fields. Until this runs they hold 0 and 0.0f, so any layout math
        // that reads them earlier gets zero.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the DisplayMetrics passed in. Width and height are in pixels; density
        // is the scale factor against 160 dpi, e.g. 2.0 on a 320 dpi screen.
        display.getMetrics(metrics);
        // Width and height follow the current orientation, so they swap after rotation unless this
        // method is called again.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;
    }

}
