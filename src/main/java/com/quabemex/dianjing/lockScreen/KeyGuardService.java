/*
 * Keeps a lock-screen window over the device. Each screen-on or screen-off broadcast is relayed
 * under the app's own action, and unless "close_self" is set it shows LockScreenActivity as a
 * StandOut window. In-process LOCK_SCREEN and UNLOCK_SCREEN broadcasts show or hide that same
 * window (id 0). The static disableKeyguard and enableKeyguard share one KeyguardManager and one
 * KeyguardLock. The service starts itself again when destroyed, unless exiting was set by an
 * "exit" start extra or by the binder's stopLockScreen.
 */
package com.quabemex.dianjing.lockScreen;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.Debug;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

import java.util.List;

import wei.mark.standout.StandOutWindow;

public class KeyGuardService extends Service {
    /**
     * Static so both static keyguard methods share it; null means the next disableKeyguard creates
     * a fresh lock.
     */
    private static KeyguardManager.KeyguardLock keyguardLock;
    private static KeyguardManager keyguardManager;
    private static String tag = KeyGuardService.class.getSimpleName();
    private ActivityManager activityManager;
    private BroadcastReceiver screenReceiver = null;
    /**
     * Created while the service is constructed, so unlockRunnable runs on that thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * Posted by updateKeyguard 300 ms after the user is present; it is removed before re-enabling,
     * so a pending disable cannot undo the re-enable.
     */
    private Runnable unlockRunnable = new Runnable() {
        @Override
        public void run() {
            disableKeyguard();
        }
    };

    /**
     * Binder handed to clients through onBind; isLocked reports false here, and stopLockScreen is
     * the call that ends the service for good.
     */
    private ILockScreenService.Stub binder = new ILockScreenService.Stub() {
        @Override
        public void unlock() throws RemoteException {
        }

        @Override
        public boolean isLocked() throws RemoteException {
            return false;
        }

        @Override
        public void setLocked(boolean locked) throws RemoteException {

        }

        @Override
        public void stopLockScreen() throws RemoteException {
            // exiting must be set before stopSelf, or onDestroy would start the service again
            // instead of unregistering.
            KeyGuardService.this.exiting = true;
            KeyGuardService.this.stopSelf();
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this process reach
     * it; the two actions are checked independently.
     */
    private BroadcastReceiver lockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("dianjing.intent.action.UNLOCK_SCREEN".equals(intent.getAction())) {
                LogUtil.log(tag, "unlock_screen_receiver");
                StandOutWindow.hide(AppContext.context, LockScreenActivity.class, 0);
                if (Debug.actionCallback != null) {
                    Debug.actionCallback.onDone();
                }
            }
            if ("dianjing.intent.action.LOCK_SCREEN".equals(intent.getAction())) {
                LogUtil.log(tag, "lock_screen_ds_receiver");
                StandOutWindow.show(AppContext.context, LockScreenActivity.class, 0);
            }
        }
    };

    /**
     * Sets keyguardManager on first use, then disables through keyguardLock, creating it if
     * needed.
     */
    public static void disableKeyguard() {
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) AppContext.context.getSystemService(Context.KEYGUARD_SERVICE);
        }
            if (keyguardLock == null) {
                keyguardLock = keyguardManager.newKeyguardLock(tag);
            }
            keyguardLock.disableKeyguard();
    }

    /**
     * Sets keyguardManager the same way as disableKeyguard. It clears keyguardLock so the next
     * disable creates a new lock.
     */
    public static void enableKeyguard() {
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) AppContext.context.getSystemService(Context.KEYGUARD_SERVICE);
        }
            if (keyguardLock == null) {
                keyguardLock = keyguardManager.newKeyguardLock(tag);
            }
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
    }

    /**
     * With reenable true it acts only when a lock is held: it cancels any pending disable, then
     * re-enables. With false it first releases a held lock, then schedules a disable 300 ms later
     * if the keyguard is still restricting input.
     */
    private void updateKeyguard(boolean reenable) {
        if (reenable) {
            if (keyguardLock != null) {
                handler.removeCallbacks(unlockRunnable);
                enableKeyguard();
            }
        } else {
            if (keyguardLock != null) {
                LogUtil.log(tag, "user present enable");
                enableKeyguard();
            }
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                handler.postDelayed(unlockRunnable, 300);
            }
        }
    }

    /**
     * Screen-on and screen-off broadcasts reach only receivers registered in code, which is why
     * this runs from onCreate rather than relying on the manifest.
     */
    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            createScreenReceiver();
        }
        final IntentFilter onfilter = new IntentFilter();
        onfilter.addAction(Intent.ACTION_SCREEN_OFF);
        onfilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, onfilter);
    }

    private void createScreenReceiver() {
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                LogUtil.log(tag, "screenOnOffReceiver " + action);

                // Relays the system action as an app-specific action through a global
                // sendBroadcast.
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    Intent screenOn = new Intent("dianjing.intent.action.SCREEN_ON");
                    sendBroadcast(screenOn);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    Intent screenOff = new Intent("dianjing.intent.action.SCREEN_OFF");
                    sendBroadcast(screenOff);
                }

                // When close_self is false (the default), the lock window is shown on every
                // screen-on and every screen-off event.
                boolean closeSelf = PreferenceStore
                        .getBooleanWithDefault("close_self", false);
                if (closeSelf) {
                    // An unset preference yields -1, which is nonzero and goes through the time
                    // check. Only a stored 0 clears close_self, so the window shows again from the
                    // next screen event.
                    long offlineLimitTime = PreferenceStore
                            .getLongWithDefault("offlinelimittime", -1);
                    if (offlineLimitTime != 0) {
                        // still within three days of the stored offline limit time
                        boolean time = (System.currentTimeMillis() - offlineLimitTime) < 3L * 24 * 60 * 60 * 1000;
                        LogUtil.log("offline", "offlineLimitTime in:" + System.currentTimeMillis() + ":" + offlineLimitTime);
                        // Example: a limit stored four days ago gives a 345600000 ms difference,
                        // past the 259200000 ms window, so LOCK_SCREEN is sent locally and
                        // lockScreenReceiver shows the window. With -1 the difference is the
                        // current time plus one, so it also locks.
                        if (!time) {
                            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(
                                    new Intent("dianjing.intent.action.LOCK_SCREEN"));
                        }
                    } else {
                        PreferenceStore.setBoolean("close_self", false);
                    }
                } else {
                    StandOutWindow.show(AppContext.context, LockScreenActivity.class, 0);
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        activityManager = (ActivityManager) getSystemService(Service.ACTIVITY_SERVICE);
        registerScreenReceiver();
        // The same receiver is added under two filters; the single unregisterReceiver in onDestroy
        // removes both entries.
        LocalBroadcastManager.getInstance(this).registerReceiver(lockScreenReceiver,
                new IntentFilter("dianjing.intent.action.LOCK_SCREEN"));
        LocalBroadcastManager.getInstance(this).registerReceiver(lockScreenReceiver,
                new IntentFilter("dianjing.intent.action.UNLOCK_SCREEN"));
    }

    private boolean exiting = false;

    /**
     * A null intent leaves exiting unchanged; an "exit" extra of true stops the service without
     * the restart in onDestroy.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            exiting = intent.getBooleanExtra("exit", false);
            if (exiting) {
                LogUtil.debug("exit KeyGuardService");
                stopSelf();
            }
        }
    }


    /**
     * Asks for the single most recent task and compares its top activity's class name with
     * LockScreenActivity.
     */
    private boolean isLockScreenTop() {
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (runningTasks != null) {
            ActivityManager.RunningTaskInfo info = runningTasks.get(0);
            if (info != null) {
                ComponentName componentName = info.topActivity;
                if (componentName != null
                        && LockScreenActivity.class.getName().equals(componentName.getClassName())) {
                    LogUtil.log(tag, "getRunningComponentName", componentName.getClassName());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ignores every action except USER_PRESENT, which triggers updateKeyguard(false).
     */
    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtil.log(tag, "mUserPresentReceiver", "onReceive");
            if (!Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                return;
            }
            KeyGuardService.this.updateKeyguard(false);
        }
    };

    @Override
    public void onDestroy() {
        LogUtil.log(tag, "onDestroy");
        // Not exiting: the service restarts itself, and the screen receiver stays registered in
        // this branch. unregisterReceiver throws for a receiver that is not registered, and the
        // catch swallows that.
        if (!exiting) {
            Intent startService = new Intent();
            startService.setClass(getApplicationContext(), KeyGuardService.class);
            startService(startService);
        } else {
            try {
                if (screenReceiver != null) {
                    unregisterReceiver(screenReceiver);
                }
                if (userPresentReceiver != null) {
                    unregisterReceiver(userPresentReceiver);
                }
            } catch (Exception e) {
            }
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(lockScreenReceiver);
        super.onDestroy();
    }


}
