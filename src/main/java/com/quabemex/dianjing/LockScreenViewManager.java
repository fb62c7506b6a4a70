/*
 * Shows or hides the lock-screen floating window depending on call state and offline rules, and
 * broadcasts screen on and off events. The constructor registers a phone-state listener that
 * writes the shared static idle flag and PhoneReceiver.inCall, and broadcasts ring and hang-up
 * actions. a(Context, d) later reads idle and, when idle, consults isOfflineAllowed and the
 * offlinelimittime preference to decide whether StandOutWindow shows LockScreenActivity.
 * isOfflineAllowed reads isconnected, close_self and offlinelimittime from PreferenceStore and may
 * clear close_self, so asking it also changes state. Until the listener first fires, idle keeps
 * its default of true.
 */
package com.quabemex.dianjing;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.daldato.lockscreen_sdk.d;
import com.daldato.lockscreen_sdk.e;
import com.daldato.lockscreen_sdk.f;
import com.daldato.lockscreen_sdk.a.a_2;
import com.quabemex.dianjing.api.ApiConstants.IntentActions;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.iview.PhoneReceiver;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

import java.util.List;

import wei.mark.standout.StandOutWindow;

public class LockScreenViewManager extends f {

    private final static String TAG = "LockScreenViewManager";
    private TelephonyManager telephonyManager;
    /**
     * Static and shared by every instance: true until the listener sees OFFHOOK or RINGING, set
     * back to true on IDLE, and read by a() to choose between hiding and showing.
     */
    public static boolean idle = true;

    private ActivityManager activityManager;
    private BroadcastReceiver receiver;

    public LockScreenViewManager(Context context, d mediator) {
        super(context, mediator);
        activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // No reference to the listener is kept; it runs on every call-state change and updates the
        // static flags that a() reads.
        telephonyManager.listen(new PhoneStateListener() {
                                    @Override
                                    public void onCallStateChanged(int state, String incomingNumber) {
                                        super.onCallStateChanged(state, incomingNumber);
                                        switch (state) {
                                            case TelephonyManager.CALL_STATE_IDLE: // 挂断电话
                                                LogUtil.debug("\u6302\u65ad");
                                                // Both in-call flags are cleared before the
                                                // broadcast is sent, so receivers of
                                                // phoneStateOffAction already see the idle state.
                                                PhoneReceiver.inCall = false;
                                                LockScreenViewManager.idle = true;
                                                AppContext.context.sendBroadcast(new Intent(
                                                        IntentActions.phoneStateOffAction));
                                                break;
                                            case TelephonyManager.CALL_STATE_OFFHOOK: // 接听或者拨号
                                                LogUtil.debug("\u63a5\u542c");
                                                // Answering or dialing only flips idle; unlike
                                                // ringing and hang-up, it sends no broadcast.
                                                LockScreenViewManager.idle = false;
                                                break;
                                            case TelephonyManager.CALL_STATE_RINGING: // 响铃状态
                                                LogUtil.debug("\u54cd\u94c3:\u6765\u7535\u53f7\u7801" + incomingNumber);
                                                LockScreenViewManager.idle = false;
                                                AppContext.context.sendBroadcast(new Intent(
                                                        IntentActions.phoneStateRingAction));
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                }, PhoneStateListener.LISTEN_CALL_STATE // 监听电话
        );

    }

    // 根据通话状态和离线状态显示或隐藏锁屏窗口
    @Override
    public a_2 a(Context context,
                 d mediator) {
        // Always returns null: the window is driven through StandOutWindow show and hide calls,
        // not returned as a view.
        LogUtil.debug("debug  createLockScreenView" + idle);
        // Example: idle true, isconnected true and close_self false make isOfflineAllowed return
        // false, so offlinelimittime is read; any stored value other than 0, including the -1
        // default, shows the window.
        if (!idle) {

            StandOutWindow.hide(AppContext.context, LockScreenActivity.class,
                    StandOutWindow.DEFAULT_ID);

        } else {
            // When offline use is allowed, nothing is shown or hidden, so the window keeps
            // whatever state it had.
            if (!isOfflineAllowed()) {

                LogUtil.info(TAG, "offlineLimitTime end");
                // Only a stored value of exactly 0 falls through to the top-activity check; every
                // other value shows the window directly.
                if (PreferenceStore.getLongWithDefault(
                        "offlinelimittime", -1L) != 0) {
                    StandOutWindow.show(AppContext.context, LockScreenActivity.class,
                            StandOutWindow.DEFAULT_ID);
                } else {
                    // 判断锁屏是否为顶部Activity
                    if (!isLockScreenTopActivity()) {
                        // The window is shown only when some other activity tops the task stack.
                        StandOutWindow.show(AppContext.context,
                                LockScreenActivity.class,
                                StandOutWindow.DEFAULT_ID);
                    } else {
                        // When LockScreenActivity is already on top nothing is shown; a non-zero
                        // lockState only adds a log line.
                        if (LockScreenActivity.lockState != 0) {
                            LogUtil.debug("moveTaskToFront");
                        }
                    }
                }
            }
        }
        return null;

    }

    /**
     * Looks at only the most recent task and compares its top activity's class name with
     * LockScreenActivity; a null or empty list, a null task or a null component all give false.
     */
    private boolean isLockScreenTopActivity() {
        boolean isTop = false;
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
            if (runningTaskInfo != null) {
                ComponentName topActivity = runningTaskInfo.topActivity;
                if (topActivity != null) {
                    if (LockScreenActivity.class.getName().equals(
                            topActivity.getClassName())) {
                        // LockScreenActivity处于最前端
                        isTop = true;
                        LogUtil.debug(TAG, "getRunningComponentName", topActivity.getClassName());
                    }

                }
            }
        }
        return isTop;
    }

    // 锁屏时发送屏幕关闭广播
    @Override
    protected void b() {
        if (e.a) {
            Log.i(TAG, "onLock");
        }
        // b() and c() differ only in the action they broadcast and in the optional log in b().
        Intent intent = new Intent(
                IntentActions.screenOffAction);
        a.sendBroadcast(intent);
    }

    // 发送屏幕打开广播
    @Override
    protected void c() {
        Intent intent = new Intent(
                IntentActions.screenOnAction);
        a.sendBroadcast(intent);
    }

    @Override
    protected void a(WindowManager.LayoutParams wallpaperParams) {
        // 使用动态壁纸时显示壁纸
        WallpaperManager mWallpaperManager = WallpaperManager.getInstance(a);
        // getWallpaperInfo is non-null only for a live wallpaper, which then gets TYPE_PHONE and
        // FLAG_SHOW_WALLPAPER; with a static wallpaper the params are left unchanged.
        if (mWallpaperManager.getWallpaperInfo() != null) {
            wallpaperParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            wallpaperParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
        }
    }

    // 未连接时返回true；已连接时仅在主动断网且未超过三天时返回true
    private boolean isOfflineAllowed() {
        LogUtil.debug("offline", "classic_lockscreen_ISCONNECTED:" + PreferenceStore.getBooleanWithDefault(
                "isconnected", false));
        // A missing isconnected key reads as false, so offline use is allowed; when connected, a
        // false close_self or an offlinelimittime of 0 returns false.
        if (PreferenceStore.getBooleanWithDefault("isconnected",
                false)) {
            boolean isSelfClose = PreferenceStore.getBooleanWithDefault(
                    "close_self", false); // 主动断网
            if (isSelfClose) {
                long offlineLimitTime = PreferenceStore.getLongWithDefault(
                        "offlinelimittime", -1L);
                if (offlineLimitTime != 0) {
                    // Elapsed milliseconds since the stored time; 259200000 ms is 72 hours.
                    // Example: stored one day ago gives 86400000, under the limit, so true; four
                    // days ago gives 345600000, so false, and close_self is cleared, so later
                    // calls return false without reaching here.
                    long time = System.currentTimeMillis() - offlineLimitTime;
                    LogUtil.info(
                            TAG,
                            "offlineLimitTime in:"
                                    + System.currentTimeMillis()
                                    + ":"
                                    + offlineLimitTime);
                    boolean isLimit = time < 259200000L;
                    if (!isLimit) {
                        // 断网超过三天，清除此标志
                        PreferenceStore.setBoolean("close_self",
                                false);
                    }
                    return isLimit;
                }
            }
            return false;
        } else {
            return true;

        }

    }

}
