/*
 * Throws NullPointerException when the context is null, and only logs a debug line when the
 * current thread is not named "main".
 */
package com.quabemex.dianjing.util;

import android.content.Context;
import android.text.TextUtils;

public final class ToastUtil {
    public static void checkMainThread(Context context, String content) {
        if (context == null) {
            throw new NullPointerException("ToastUtil debug context is null");
        }
        if (!TextUtils.equals(Thread.currentThread().getName(), "main")) {
            LogUtil.debug("ToastUtil currentThread not main ");
        }
    }
}
