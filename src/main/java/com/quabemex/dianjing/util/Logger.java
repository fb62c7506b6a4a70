package com.quabemex.dianjing.util;

/**
 * 页面回调使用的日志入口，输出交给 LogUtil。
 */
public class Logger {

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    /** 跟踪：标签、位置、附加信息 */
    public static void trace(String tag, String where, String msg) {
        LogUtil.verbose(tag, where, msg);
    }
}
