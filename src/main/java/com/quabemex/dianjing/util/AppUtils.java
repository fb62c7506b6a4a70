package com.quabemex.dianjing.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * 旧壁纸页使用的工具入口，实现在 MediaUtil。
 */
public class AppUtils {

    public static int dpToPx(Context context, int dipValue) {
        return MediaUtil.dipToPx(context, dipValue);
    }

    public static File getFileFromUri(Context context, Uri uri) {
        return MediaUtil.getFileFromUri(context, uri);
    }
}
