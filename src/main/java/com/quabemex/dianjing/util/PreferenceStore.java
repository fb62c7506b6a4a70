/*
 * Wraps one private SharedPreferences file, "dj_longCache", behind static typed getters and
 * setters. Most methods reach it through AppContext.appContext; the uid, gesture, lock-screen and
 * wallpaper-flag accessors instead take the caller's Context. Every access holds the
 * PreferenceStore class monitor, so calls within the process run one at a time. Writes use apply,
 * except removeWallpapers, which uses commit. The public KEY_ constants name the entries callers
 * pass to the generic accessors, and wallpaperCategoryMap turns a category label into its key.
 */
package com.quabemex.dianjing.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quabemex.dianjing.AppContext;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PreferenceStore {

    // Tag
    private static String TAG = PreferenceStore.class.getSimpleName();

    /**
     * Save file: cache file
     */
    private static String cacheName = "dj_longCache";

    /**
     * Default value for uid (means user ID)
     */
    private static String defaultUid = "";

    /**
     * Filled once by the static block below with 18 entries. Each value equals one
     * KEY_WALLPAPER_CATEGORY_ constant, and each key is the category's display label. A label such
     * as "风景" therefore yields "wallpaperinfofenlei_fengjing", the preference key for that
     * category's wallpaper info.
     */
    public static HashMap<String,String> wallpaperCategoryMap = new HashMap<String,String>();
    /**
     * is lock other page.
     */
    public static final String KEY_LOCK_OTHER_PAGE = "lockOtherPage";
    /**
     * wallpaper path.
     */
    public static final String KEY_WALLPAPER_FILE_PATH = "wallpaperFilePath";
    /**
     * ad data.
     */
    public static final String KEY_AD_DATA = "ad_data";
    /**
     * last weather date.
     */
    public static final String KEY_LAST_WEATHER_DATE = "last_weather_date";

    /**
     * wallpaper data.
     */
    public static final String KEY_WALLPAPER_DATA = "wallpaper_data";

    /**
     * Keys without a dedicated accessor, like this one, are read and written through the generic
     * getBoolean, getString, getLong and matching setters.
     */
    public static final String KEY_AUTOMATIC_WALLPAPER = "automatic_wallpaper";

    /**
     * updata
     */
    public static final String KEY_UPDATA = "updata";

    /**
     * 是否自动播放
     */
    public static final String KEY_AUTO_PLAY = "auto_play";
    /**
     * 是否打开标签
     */
    public static final String KEY_ADVERTISING = "advertising";

    /**
     * atok.
     */
    public static final String KEY_ATOK = "atok";


    /**
     * 上一次保存的时间.
     */
    public static final String KEY_TIME = "time";


    /**
     * 上一次保存的天气网址.
     */
    public static final String KEY_WEATHER_URL = "weather_url";


    /**
     * 保存的天气内容
     */
    public static final String KEY_TINY_WEATHER_CONTENT = "TinyWeatherContent";

    /**
     * boolean-(true or false). first use app.
     */
    public static final String KEY_FIRST_USE = "firstuse";

    /**
     * boolean-(true or false). show more hint when login in first
     */
    public static final String KEY_SHOW_MORE_HINT = "showmorehint";


    /**
     * long. offline limit save time
     */
    public static final String KEY_OFFLINE_LIMIT_TIME = "offlinelimittime";

    /**
     * 主动唤醒
     */
    public static final String KEY_CLOSE_SELF = "close_self";

    public static final String KEY_NET_CONNECT = "net_connect";

    /**
     * 免流用户号码
     */
    public static final String KEY_FREEDATA_PHONE_NUMBER = "freedataPhoneNumber";

    /**
     * 解锁类型
     */
    public static final String KEY_GESTURE_TYPE = "gesture_type";

    /**
     * 手势密码
     */
    public static final String KEY_LOCKSCREEN_NUMBER = "lockscreen_number";

    /**
     * close_self
     */
    public static final String KEY_IS_CLOSE = "is_close";

    /**
     * wallpapertime
     */
    public static final String KEY_IS_LAST_WALLPAPER = "is_last_wallpaper";

    /**
     * wallpaperadtime
     */
    public static final String KEY_IS_LAST_AD_WALLPAPER = "is_last_adwallpaper";

    /**
     * wallpapertime本地
     */
    public static final String KEY_IS_LOCAL_AD_WALLPAPER = "is_local_adwallpaper";

    /**
     * wallpapertime本地http
     */
    public static final String KEY_IS_LOCAL_AND_HTTP = "is_localandhttp";

    /**
     * is_openemergencyUnLock,紧急会话界面是否打开
     */
    public static final String KEY_IS_OPEN_EMERGENCY_UNLOCK = "is_openemergencyUnLock";

    /**
     * 存放天气信息json的时间
     */
    public static final String KEY_WEATHER_INFO_TIME = "weatherinfotime";
    /**
     * app启动信息的时间
     */
    public static final String KEY_APP_TIME = "apptime";

    /**
     * 服务器版本
     */
    public static final String KEY_SERVER_VERSION = "serverversion";
    /**
     * 壁纸信息的时间
     */
    public static final String KEY_WALLPAPER_INFO_TIME = "wallpaperinfotime";
    /**
     * 是否是guide进入第一次登陆？
     */
    public static final String KEY_IS_GUIDE_FIRST = "isguidefirst";
    /**
     * 是否是左边界第一次登陆？
     */
    public static final String KEY_IS_LEFT_FIRST = "isliftfirst";
    /**
     * 是否是右边界第一次登陆？
     */
    public static final String KEY_IS_RIGHT_FIRST = "isrightfirst";
    /**
     * 消息中心广告数据
     */
    public static final String KEY_MESSAGE_AD = "messagead";

    /**
     * 壁纸分类信息
     */
    public static final String KEY_WALLPAPER_CATEGORY = "wallpaperinfofenlei";
    /**
     * 壁纸分类信息--插画
     */
    public static final String KEY_WALLPAPER_CATEGORY_CHAHUA = "wallpaperinfofenlei_chahua";
    /**
     * 壁纸分类信息--动物
     */
    public static final String KEY_WALLPAPER_CATEGORY_DONGWU = "wallpaperinfofenlei_dongwu";
    /**
     * 壁纸分类信息--风景
     */
    public static final String KEY_WALLPAPER_CATEGORY_FENGJING = "wallpaperinfofenlei_fengjing";
    /**
     * 壁纸分类信息--极简
     */
    public static final String KEY_WALLPAPER_CATEGORY_JIJIAN = "wallpaperinfofenlei_jijian";
    /**
     * 壁纸分类信息--静物
     */
    public static final String KEY_WALLPAPER_CATEGORY_JINGWU = "wallpaperinfofenlei_jingwu";
    /**
     * 壁纸分类信息--美女
     */
    public static final String KEY_WALLPAPER_CATEGORY_MEINV = "wallpaperinfofenlei_meinv";
    /**
     * 壁纸分类信息--美食
     */
    public static final String KEY_WALLPAPER_CATEGORY_MEISHI = "wallpaperinfofenlei_meishi";
    /**
     * 壁纸分类信息--萌萌哒
     */
    public static final String KEY_WALLPAPER_CATEGORY_MENGMENGDA = "wallpaperinfofenlei_mengmengda";
    /**
     * 壁纸分类信息--梦幻
     */
    public static final String KEY_WALLPAPER_CATEGORY_MENGHUAN = "wallpaperinfofenlei_menghuan";
    /**
     * 壁纸分类信息--人物
     */
    public static final String KEY_WALLPAPER_CATEGORY_RENWU = "wallpaperinfofenlei_renwu";
    /**
     * 壁纸分类信息--生活
     */
    public static final String KEY_WALLPAPER_CATEGORY_SHENGHUO = "wallpaperinfofenlei_shenghuo";
    /**
     * 壁纸分类信息--素雅
     */
    public static final String KEY_WALLPAPER_CATEGORY_SUYA = "wallpaperinfofenlei_suya";
    /**
     * 壁纸分类信息--唯美
     */
    public static final String KEY_WALLPAPER_CATEGORY_WEIMEI = "wallpaperinfofenlei_weimei";
    /**
     * 壁纸分类信息--文艺儿范
     */
    public static final String KEY_WALLPAPER_CATEGORY_WENYI = "wallpaperinfofenlei_wenyi";
    /**
     * 壁纸分类信息--情欣
     */
    public static final String KEY_WALLPAPER_CATEGORY_QINGXIN = "wallpaperinfofenlei_qingxin";
    /**
     * 壁纸分类信息--植物
     */
    public static final String KEY_WALLPAPER_CATEGORY_ZHIWU = "wallpaperinfofenlei_zhiwu";
    /**
     * 壁纸分类信息--二次元
     */
    public static final String KEY_WALLPAPER_CATEGORY_ERCIYUAN = "wallpaperinfofenlei_erciyuan";
    /**
     * 壁纸分类信息--节日
     */
    public static final String KEY_WALLPAPER_CATEGORY_JIERI = "wallpaperinfofenlei_jieri";

    /**
     * The keys from here to KEY_WALLPAPER have no accessor of their own, except KEY_WALLPAPER.
     * That key holds a string set that only addWallpaper, getWallpapers and removeWallpapers
     * touch.
     */
    public static final String KEY_MY_LEFT_CHANNEL_LIST_ORDER = "MY_LEFT_CHANNEL_LIST_ORDER";

    public static final String KEY_IS_CONNECTED = "isconnected";
    public static final String KEY_CHANGE_TO_APP_VERSION = "change_to_app_version";
    public static final String KEY_FLOAT_VERSION_UPDATE_TIME_DAY = "float_verison_update_time_day";
    public static final String KEY_ACTIVITY_VERSION_UPDATE_TIME_DAY = "activity_verison_update_time_day";
    public static final String KEY_UPDATE_ACTIVITY_CONNECT_TIME = "update_activity_connect_time";
    public static final String KEY_UPDATE_FLOAT_CONNECT_TIME = "update_float_connect_time";
    public static final String KEY_FULLSCREEN_AD_SHOWED = "fullscreen_ad_showed";
    public static final String KEY_DAY_OF_YEAR = "day_of_year";
    public static final String KEY_WALLPAPER = "wallpaper";

    /**
     * Private, so the uid can only be reached through setUid and getUid, which use the passed
     * Context.
     */
    private static final String KEY_UID = "uid";

    static{
        // Runs once when the class loads, so the map is complete before any static method is
        // called.
        wallpaperCategoryMap.put("插画","wallpaperinfofenlei_chahua");
        wallpaperCategoryMap.put("动物","wallpaperinfofenlei_dongwu");
        wallpaperCategoryMap.put("风景","wallpaperinfofenlei_fengjing");
        wallpaperCategoryMap.put("极简","wallpaperinfofenlei_jijian");
        wallpaperCategoryMap.put("静物","wallpaperinfofenlei_jingwu");
        wallpaperCategoryMap.put("美女","wallpaperinfofenlei_meinv");
        wallpaperCategoryMap.put("美食","wallpaperinfofenlei_meishi");
        wallpaperCategoryMap.put("萌萌哒","wallpaperinfofenlei_mengmengda");
        wallpaperCategoryMap.put("梦幻","wallpaperinfofenlei_menghuan");
        wallpaperCategoryMap.put("人物","wallpaperinfofenlei_renwu");
        wallpaperCategoryMap.put("生活","wallpaperinfofenlei_shenghuo");
        wallpaperCategoryMap.put("素雅","wallpaperinfofenlei_suya");
        wallpaperCategoryMap.put("唯美","wallpaperinfofenlei_weimei");
        wallpaperCategoryMap.put("文艺儿范","wallpaperinfofenlei_wenyi");
        wallpaperCategoryMap.put("小清新","wallpaperinfofenlei_qingxin");
        wallpaperCategoryMap.put("植物","wallpaperinfofenlei_zhiwu");
        wallpaperCategoryMap.put("二次元","wallpaperinfofenlei_erciyuan");
        wallpaperCategoryMap.put("节日","wallpaperinfofenlei_jieri");

    }

    /**
     * Not instantiable; all state lives in the preferences file and the static map.
     */
    private PreferenceStore() {
    }

    /**
     * Returns null when context is null. Every caller dereferences the result immediately, so a
     * null Context, or AppContext.appContext not yet set, ends in a NullPointerException.
     */
    private static SharedPreferences getPrefs(Context context) {
        SharedPreferences prefs = null;
        if (context != null)
            prefs = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so a
     * getBoolean right after sees the new value.
     */
    public static void setBoolean(String key, boolean value) {
        synchronized (PreferenceStore.class) {
            getPrefs(AppContext.appContext).edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Returns false when the key was never written.
     */
    public static boolean getBoolean(String key) {
        synchronized (PreferenceStore.class) {
            return getPrefs(AppContext.appContext).getBoolean(key, false);
        }
    }

    public static boolean getBooleanWithDefault(String key,
                                                boolean defaultBoolean) {
        synchronized (PreferenceStore.class) {
            return getPrefs(AppContext.appContext).getBoolean(key, defaultBoolean);
        }
    }

    /**
     * Passing null as the value removes the entry, after which getString returns its default.
     */
    public static void setString(String key, String value) {
        synchronized (PreferenceStore.class) {
            getPrefs(AppContext.appContext).edit().putString(key, value).apply();
        }
    }

    /**
     * Returns 0 for an unset key, by delegating with a default of 0L.
     */
    public static long getLong(String key) {
        return getLongWithDefault(key, 0L);
    }

    public static long getLongWithDefault(String key, long defaultLong) {
        synchronized (PreferenceStore.class) {
            return getPrefs(AppContext.appContext).getLong(key, defaultLong);
        }
    }

    public static void setLong(String key, long value) {
        synchronized (PreferenceStore.class) {
            getPrefs(AppContext.appContext).edit().putLong(key, value).apply();
        }
    }

    /**
     * Returns "" for an unset key, by delegating to getStringWithDefault.
     */
    public static String getString(String key) {
        return getStringWithDefault(key, "");
    }

    public static String getStringWithDefault(String key, String defaultString) {
        synchronized (PreferenceStore.class) {
            return getPrefs(AppContext.appContext).getString(key, defaultString);
        }
    }

    public static void setUid(Context context, String uid) {
        synchronized (PreferenceStore.class) {
            getPrefs(context).edit().putString(KEY_UID, uid).apply();
        }
    }

    /**
     * Returns defaultUid when no uid has been stored for this file.
     */
    public static String getUid(Context context) {
        synchronized (PreferenceStore.class) {
            return getPrefs(context).getString(KEY_UID, defaultUid);
        }
    }

    /**
     * Reads the same entry as getLong(KEY_LAST_WEATHER_DATE) and returns 0 until
     * setLastWeatherDate has run.
     */
    public static long getLastWeatherDate() {
        synchronized (PreferenceStore.class) {
            return getPrefs(AppContext.appContext).getLong(KEY_LAST_WEATHER_DATE, 0);
        }
    }

    /**
     * Equivalent to setLong(KEY_LAST_WEATHER_DATE, date), written out with an explicit editor.
     */
    public static void setLastWeatherDate(long date) {
        synchronized (PreferenceStore.class) {
            SharedPreferences sp = getPrefs(AppContext.appContext);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(KEY_LAST_WEATHER_DATE, date);
            editor.apply();
        }
    }

    /**
     * 记录壁纸缓存地址（多个）
     */
    public static void addWallpaper(String date) {
        // Set semantics make repeats harmless. With {a} stored, adding b stores {a, b}; adding a
        // again leaves {a}. The whole set is written back in place of the old one.
        synchronized (PreferenceStore.class) {
            SharedPreferences sp = getPrefs(AppContext.appContext);
            Set<String> json = sp.getStringSet(KEY_WALLPAPER, null);
            if (json != null) {
                // copy: the set returned by getStringSet must not be modified in place
                json = new HashSet<String>(json);
                json.add(date);
            } else {
                json = new HashSet<String>();
                json.add(date);
            }

            sp.edit().putStringSet(KEY_WALLPAPER, json).apply();
        }
    }

    /**
     * 获取壁纸缓存地址（多个）
     */
    public static Set<String> getWallpapers() {
        synchronized (PreferenceStore.class) {

            // When the key is absent this returns Collections.emptySet(), which is immutable.
            // Otherwise it returns the set that SharedPreferences itself hands out.
            SharedPreferences sp = getPrefs(AppContext.appContext);
            Set<String> json = sp.getStringSet(KEY_WALLPAPER, Collections.<String>emptySet());

            return json;
        }
    }

    /**
     * 删除无效的下载壁纸地址
     */
    public static void removeWallpapers(Collection<String> invalidActivityList) {
        synchronized (PreferenceStore.class) {
            // A null or empty list leaves the stored set untouched and skips both disk writes.
            if(invalidActivityList == null || invalidActivityList.size() == 0){
                return;
            }

            Set<String> downloadWallpaper = getWallpapers();
            // Filters the stored set. For example, {a, b, c} minus [b] leaves {a, c}.
            downloadWallpaper.removeAll(invalidActivityList);

            SharedPreferences prefs = getPrefs(AppContext.appContext);
            // Both writes use commit, which blocks until the file is written, unlike the apply
            // used elsewhere. The key is cleared in its own commit before the filtered set is
            // stored.
            prefs.edit().remove(PreferenceStore.KEY_WALLPAPER).commit();
            prefs.edit().putStringSet(KEY_WALLPAPER, downloadWallpaper).commit();
        }
    }

    public static void setGestureType(Context context, String type) {
        synchronized (PreferenceStore.class) {
            getPrefs(context).edit().putString(KEY_GESTURE_TYPE, type).apply();
        }
    }

    /**
     * Returns "0" when no gesture type has been saved.
     */
    public static String getGestureType(Context context) {
        synchronized (PreferenceStore.class) {
            return getPrefs(context).getString(KEY_GESTURE_TYPE, "0");
        }
    }

    public static void setLockscreenNumber(Context context, String number) {
        synchronized (PreferenceStore.class) {
            getPrefs(context).edit().putString(KEY_LOCKSCREEN_NUMBER, number).apply();
        }
    }

    /**
     * Returns "" when no lock-screen number has been saved.
     */
    public static String getLockscreenNumber(Context context) {
        synchronized (PreferenceStore.class) {
            return getPrefs(context).getString(KEY_LOCKSCREEN_NUMBER, "");
        }
    }

    public static void setIsClose(Context context, String isClose) {
        synchronized (PreferenceStore.class) {
            getPrefs(context).edit().putString(KEY_IS_CLOSE, isClose).apply();
        }
    }

    /**
     * Unlike the other string flags, this one defaults to "1" when unset.
     */
    public static String getIsClose(Context context) {
        synchronized (PreferenceStore.class) {
            return getPrefs(context).getString(KEY_IS_CLOSE, "1");
        }
    }

    public static void setIsLastWallpaper(Context context, String number) {
        synchronized (PreferenceStore.class) {
            getPrefs(context).edit().putString(KEY_IS_LAST_WALLPAPER, number).apply();
        }
    }

    /**
     * This and the three flag getters below all default to "" when unset.
     */
    public static String getIsLastWallpaper(Context context) {
        synchronized (PreferenceStore.class) {
            return getPrefs(context).getString(KEY_IS_LAST_WALLPAPER, "");
        }
    }

    public static void setIsLastAdWallpaper(Context context, String number) {
        synchronized (PreferenceStore.class) {
            getPrefs(context).edit().putString(KEY_IS_LAST_AD_WALLPAPER, number).apply();
        }
    }

    public static String getIsLastAdWallpaper(Context context) {
        synchronized (PreferenceStore.class) {
            return getPrefs(context).getString(KEY_IS_LAST_AD_WALLPAPER, "");
        }
    }

    public static void setIsLocalAdWallpaper(Context context, String number) {
        synchronized (PreferenceStore.class) {
            getPrefs(context).edit().putString(KEY_IS_LOCAL_AD_WALLPAPER, number).apply();
        }
    }

    public static String getIsLocalAdWallpaper(Context context) {
        synchronized (PreferenceStore.class) {
            return getPrefs(context).getString(KEY_IS_LOCAL_AD_WALLPAPER, "");
        }
    }

    public static void setIsLocalAndHttp(Context context, String number) {
        synchronized (PreferenceStore.class) {
            getPrefs(context).edit().putString(KEY_IS_LOCAL_AND_HTTP, number).apply();
        }
    }

    public static String getIsLocalAndHttp(Context context) {
        synchronized (PreferenceStore.class) {
            return getPrefs(context).getString(KEY_IS_LOCAL_AND_HTTP, "");
        }
    }

}
