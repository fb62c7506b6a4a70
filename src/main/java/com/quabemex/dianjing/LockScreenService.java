/*
 * Runs the lock-screen service on top of LockScreenBaseService. Any start intent whose "exit"
 * extra is true makes it request stopSelf. In onCreate it may stop at once while a self-close
 * period recorded in preferences is still running. Otherwise it binds a LockScreenTextProvider to
 * the application context and passes it to h.a. a() supplies a new LockScreenViewManager built
 * from the given context and mediator.
 */
package com.quabemex.dianjing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daldato.lockscreen_sdk.LockScreenBaseService;
import com.daldato.lockscreen_sdk.h;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

/**
 * 锁屏Service
 */
public class LockScreenService extends LockScreenBaseService {

    @Override
    public void b() {
    }

    @Override
    public com.daldato.lockscreen_sdk.f a(Context context, com.daldato.lockscreen_sdk.d mediator) {
        return new LockScreenViewManager(context, mediator);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // stopSelf is only requested here: super.onStartCommand still runs and its result is
            // returned.
            boolean exit = intent.getBooleanExtra("exit", false);
            if (exit) {
                LogUtil.d("exit LockScreenService");
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            boolean exit = intent.getBooleanExtra("exit", false);
            if (exit) {
                LogUtil.d("exit LockScreenService");
                stopSelf();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // close_self and offlinelimittime together form a pause. With close_self true and a stored
        // time 10 hours old, 10 h lies within the 72-hour OFFLINE_LIMIT_MILLIS, so the service
        // stops and returns before the text provider is set up. Once the time is older than 72
        // hours, both keys are cleared and setup continues. A missing time reads as -1, which is
        // far outside the window, so the keys are cleared. A stored 0 skips both steps.
        boolean closeSelf = PreferenceStore.getBooleanWithDefault("close_self",
                false);
        if (closeSelf) {
            long limitTime = PreferenceStore.getLongWithDefault(
                    "offlinelimittime", -1);
            if (limitTime != 0) {
                if (System.currentTimeMillis() - limitTime <= AppConfig.OFFLINE_LIMIT_MILLIS) {
                    stopSelf();
                    return;
                } else {
                    PreferenceStore.setLong("offlinelimittime", 0);
                    PreferenceStore.setBoolean("close_self", false);
                }
            }
        }
        Log.d("DeskTopDebug", "DeskTopDebug  LockScreenService  onCreate() ");
        LockScreenTextProvider textProvider = new LockScreenTextProvider();
        textProvider.setContext(getApplicationContext());
        h.a(textProvider);

    }

}
