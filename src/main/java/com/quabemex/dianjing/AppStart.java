/*
 * Entry activity that always finishes itself after forwarding. When it is started with the HOME
 * category and a default desktop has been saved, it builds a launch intent for that desktop. If
 * the lock-screen window is showing, it hands that intent to the lock screen and shows the window
 * again; otherwise it starts the desktop at once. Any other start sets the started flags and opens
 * GuideActivity on first use and MainActivity after that.
 */
package com.quabemex.dianjing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quabemex.dianjing.ui.GuideActivity;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.MainActivity;
import com.quabemex.dianjing.util.PreferenceStore;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/**
 * 启动页：第一次使用进入引导，之后进入主界面。
 * 作为Home时转到设置里保存的常用桌面，锁屏显示时先解锁再进入
 */
public class AppStart extends Activity {

    /** 应用已从桌面启动 */
    public static boolean started;
    /** 正在启动，解锁时清除 */
    public static boolean isStarting;
    /** 锁屏状态：0 亮屏，1 已刷新，2 暂停，3 灭屏 */
    public static int lockState;
    public static boolean screenChanged;
    public static int startMode;
    public static boolean isNewsDetailShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved value has the form package#class. The default "" splits to a single element,
        // so without a saved desktop the HOME branch is skipped. Example: "com.a#com.a.Home" gives
        // desk[0] "com.a" and desk[1] "com.a.Home".
        String[] desk = getSharedPreferences("default_desk", MODE_PRIVATE).getString("default", "").split("#");
        if (getIntent().hasCategory(Intent.CATEGORY_HOME) && desk.length >= 2) {
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setClassName(desk[0], desk[1]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // getInstance may return null, and the window may be missing or hidden; each of these
            // cases falls through to a direct launch.
            LockScreenActivity lock = LockScreenActivity.getInstance();
            Window window = lock == null ? null : lock.getWindow(StandOutWindow.DEFAULT_ID);
            if (window != null && window.shown) {
                isStarting = true;
                // The desktop intent is passed on as a URI string; isStarting is set before the
                // hand-over.
                lock.onLockFromSource(home.toUri(0));
                StandOutWindow.show(this, LockScreenActivity.class, StandOutWindow.DEFAULT_ID);
            } else {
                startActivity(home);
            }
            finish();
            return;
        }
        started = true;
        isStarting = true;
        // KEY_FIRST_USE defaults to true, so a fresh install shows the guide first.
        boolean firstUse = PreferenceStore.getBooleanWithDefault(PreferenceStore.KEY_FIRST_USE, true);
        startActivity(new Intent(this, firstUse ? GuideActivity.class : MainActivity.class));
        finish();
    }
}
