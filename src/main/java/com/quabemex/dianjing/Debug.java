/*
 * Activity that records its live instance in a static field and offers dismiss to finish it. The
 * static actionCallback and finishListener fields are slots for other components to fill.
 */
package com.quabemex.dianjing;

import android.app.Activity;
import android.os.Bundle;

import com.quabemex.dianjing.ui.iview.ActionCallback;

/**
 * 锁屏时垫在锁屏窗口下面的透明界面，解锁时关闭
 */
public class Debug extends Activity {

    public static Debug instance;
    public static ActionCallback actionCallback;
    public static FinishListener finishListener;

    public interface FinishListener {
        void onFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public void dismiss() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points to this activity, so a newer instance
        // created before this one is destroyed stays registered.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
