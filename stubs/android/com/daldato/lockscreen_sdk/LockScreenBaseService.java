// Stand-in for the lock-screen SDK's service (com.daldato.lockscreen_sdk.LockScreenBaseService):
// listens for screen off/on and drives the app's view manager, made through a(Context, d).
package com.daldato.lockscreen_sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public abstract class LockScreenBaseService extends Service {
    private static final String TAG = "LockScreenBaseService";
    private f viewManager;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (e.a) {
                Log.d(TAG, "screen event " + intent.getAction());
            }
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                viewManager.onScreenOff();
                b();
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                viewManager.onScreenOn();
            }
        }
    };

    /** Creates the app's view manager. */
    public abstract f a(Context context, d mediator);

    /** Called after the view manager has handled a lock (screen off). */
    public abstract void b();

    @Override
    public void onCreate() {
        super.onCreate();
        viewManager = a(this, new d(this));
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
