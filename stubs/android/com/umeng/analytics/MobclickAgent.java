// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): page sessions are timed
// and logged locally instead of being sent to Umeng.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> resumedAt = new HashMap<String, Long>();

    public static void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static void onPause(Context context) {
        Long start = resumedAt.remove(context.getClass().getName());
        if (start != null) {
            Log.d(TAG, context.getClass().getSimpleName() + " session "
                    + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
