/*
 * Schedules an update check through UpdateManager once the device finishes booting; any other
 * action it receives is only logged, and only when debugging is on.
 */
package com.daldato.appupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PowerOnReceiver extends BroadcastReceiver {
	private static final String TAG = "PowerOnReceiver";
	private static final boolean DEBUG = UpdateConfig.DEBUG;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DEBUG) {
			Log.v(TAG, "Receive broadcast, action:" + action);
		}
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Schedule a check for UpdateManager
			UpdateManager mgr = UpdateManager.getInstance(context);
			mgr.scheduleUpdateCheck();
			if (DEBUG) {
				Log.d(TAG, "Check update scheduled");
			}
		}
	}
}
