/*
 * Gates all app logging behind one flag and funnels every public method into write, which picks a
 * tag, turns the message into text and passes it to Log.println. The many names are level aliases:
 * d, debug and log use DEBUG; verbose and trace use VERBOSE; i, info and print use INFO; w and
 * warn use WARN; e, error and logException use ERROR.
 */
package com.quabemex.dianjing.util;

import android.text.TextUtils;
import android.util.Log;

import com.quabemex.dianjing.AppConfig;

/**
 * 应用的日志工具。输出到 android.util.Log，由 AppConfig.ENABLE_LOGGING 开关。
 * 消息参数可以是字符串或异常；第二个字符串参数是子标签（如方法名）。
 */
public class LogUtil {

    /** 默认标签 */
    public static final String TAG = "dianjing";

    /** 是否输出日志 */
    public static boolean enabled = AppConfig.ENABLE_LOGGING;

    public static void d(String msg) {
        write(Log.DEBUG, null, null, msg);
    }

    public static void d(String tag, Object msg) {
        write(Log.DEBUG, tag, null, msg);
    }

    public static void debug(String msg) {
        write(Log.DEBUG, null, null, msg);
    }

    public static void debug(String tag, Object msg) {
        write(Log.DEBUG, tag, null, msg);
    }

    public static void debug(String tag, String sub, Object msg) {
        write(Log.DEBUG, tag, sub, msg);
    }

    public static void i(String tag, Object msg) {
        write(Log.INFO, tag, null, msg);
    }

    public static void info(String msg) {
        write(Log.INFO, null, null, msg);
    }

    public static void info(String tag, Object msg) {
        write(Log.INFO, tag, null, msg);
    }

    public static void info(String tag, String sub, Object msg) {
        write(Log.INFO, tag, sub, msg);
    }

    public static void log(String msg) {
        write(Log.DEBUG, null, null, msg);
    }

    public static void log(String tag, Object msg) {
        write(Log.DEBUG, tag, null, msg);
    }

    public static void log(String tag, String sub, Object msg) {
        write(Log.DEBUG, tag, sub, msg);
    }

    public static void verbose(String msg) {
        write(Log.VERBOSE, null, null, msg);
    }

    public static void verbose(String tag, Object msg) {
        write(Log.VERBOSE, tag, null, msg);
    }

    public static void verbose(String tag, String sub, Object msg) {
        write(Log.VERBOSE, tag, sub, msg);
    }

    public static void w(String msg) {
        write(Log.WARN, null, null, msg);
    }

    public static void warn(String msg) {
        write(Log.WARN, null, null, msg);
    }

    public static void warn(String tag, Object msg) {
        write(Log.WARN, tag, null, msg);
    }

    public static void warn(String tag, String sub, Object msg) {
        write(Log.WARN, tag, sub, msg);
    }

    public static void e(String msg) {
        write(Log.ERROR, null, null, msg);
    }

    public static void e(String tag, Object msg) {
        write(Log.ERROR, tag, null, msg);
    }

    public static void error(String tag, Object msg) {
        write(Log.ERROR, tag, null, msg);
    }

    public static void error(String tag, String sub, Object msg) {
        write(Log.ERROR, tag, sub, msg);
    }

    /** 跟踪执行位置 */
    public static void trace(String msg) {
        write(Log.VERBOSE, null, null, msg);
    }

    public static void trace(String tag, Object msg) {
        write(Log.VERBOSE, tag, null, msg);
    }

    public static void print(String msg) {
        write(Log.INFO, null, null, msg);
    }

    /**
     * Logs the full stack trace at ERROR, not only the message.
     */
    public static void logException(String tag, Throwable e) {
        write(Log.ERROR, tag, null, e);
    }

    private static void write(int priority, String tag, String sub, Object msg) {
        // Checked first, so a disabled log builds no text, not even a stack trace.
        if (!enabled) {
            return;
        }
        // Null or empty tags fall back to TAG, so the one-argument methods log under "dianjing".
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        String text;
        if (msg instanceof Throwable) {
            // Throwables become their stack trace. Anything else goes through String.valueOf, so a
            // null message prints "null".
            text = Log.getStackTraceString((Throwable) msg);
        } else {
            text = String.valueOf(msg);
        }
        if (sub != null) {
            // A sub-tag is prefixed to the text, e.g. warn("VersionUtil", "parseTime", "bad time
            // x") prints "parseTime: bad time x" under tag VersionUtil.
            text = sub + ": " + text;
        }
        // println takes the priority as a value, which lets this one call serve every level.
        Log.println(priority, tag, text);
    }
}
