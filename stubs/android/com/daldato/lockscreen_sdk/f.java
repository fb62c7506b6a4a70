// Stand-in for the lock-screen SDK's view manager (com.daldato.lockscreen_sdk.f): the app subclasses
// it; the LockScreenBaseService asks it for the lock view on screen off and tells it of lock and
// screen-on.
package com.daldato.lockscreen_sdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

import com.daldato.lockscreen_sdk.a.a_2;

public abstract class f {
    protected Context a;
    private final d mediator;

    public f(Context context, d mediator) {
        this.a = context;
        this.mediator = mediator;
    }

    /** Creates (or shows by itself) the lock view; a returned view is put on screen. */
    public abstract a_2 a(Context context, d mediator);

    /** The device has locked (screen off). */
    protected void b() {
    }

    /** The screen has turned on. */
    protected void c() {
    }

    /** Lets the app adjust the window parameters of the lock view. */
    protected void a(WindowManager.LayoutParams wallpaperParams) {
    }

    void onScreenOff() {
        a_2 view = a(a, mediator);
        if (view != null && view.getWindowToken() == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT);
            a(params);
            ((WindowManager) a.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        }
        b();
    }

    void onScreenOn() {
        c();
    }
}
