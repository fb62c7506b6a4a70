/*
 * Reacts to connectivity broadcasts by asking UpdateManager to schedule an update check. When a
 * network is present and an earlier download is flagged for redownload, it also arms an alarm that
 * starts AppUpdateService with the retry action five seconds later.
 */
package com.daldato.appupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class NetworkStatusChangedReceiver extends BroadcastReceiver {
	private static final String TAG = "NetworkStatusChangedReceiver";
	private static final boolean DEBUG = UpdateConfig.DEBUG;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            // Schedule an update check
			UpdateManager mgr = UpdateManager.getInstance(context);
			// Scheduled on every connectivity change, including a loss of network.
			mgr.scheduleUpdateCheck();

			if (DEBUG) {
				Log.d(TAG, "Check update scheduled");
			}

			final boolean isFailover = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_IS_FAILOVER, false);
			final boolean noNetwork = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			
			if (DEBUG) {
				Log.d(TAG, "Receive network status chaned broadcast, failover:" + isFailover
						+ ", noNetwork:" + noNetwork);
			}

			// A missing EXTRA_NO_CONNECTIVITY counts as connected, and failover is only logged.
			if (!noNetwork
					&& PrefUtils.getBoolean(context, "pref-need-redownload", false)) {
				if (DEBUG) {
					Log.d(TAG, "Schedule re-download");
				}

				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

				Intent retry = new Intent(AppUpdateService.DOWNLOAD_RETRY_ACTION);
				retry.setPackage(context.getPackageName());
				// FLAG_CANCEL_CURRENT with the fixed request code 0 cancels the intent from any
				// earlier broadcast, so a burst of network changes leaves only the latest alarm
				// able to fire.
				PendingIntent pi = PendingIntent.getService(context, 0, retry,
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000L, pi);
			}
		}
	}
}
