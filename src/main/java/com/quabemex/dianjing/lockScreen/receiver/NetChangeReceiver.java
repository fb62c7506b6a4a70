/*
 * On connectivity changes, stores whether the network is now available in the "isconnected"
 * preference, but only while that preference is still false. In that same case it stamps
 * "offlinelimittime" with the current time if it still holds the -1 default, giving BootReceiver
 * the start of its 72-hour window.
 */
package com.quabemex.dianjing.lockScreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.download.NetworkUtil;

public class NetChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		LogUtil.log("offline",
				"netchange_ISCONNECTED:" + PreferenceStore.getBooleanWithDefault("isconnected", false));
		// Once "isconnected" has been stored as true, later changes do nothing here.
		if (!PreferenceStore.getBooleanWithDefault("isconnected", false)) {
			PreferenceStore.setBoolean("isconnected",
					NetworkUtil.isNetworkAvailable(context));

			LogUtil.log("offline",
					"netchange_ISCONNECTED:" + PreferenceStore.getBooleanWithDefault("isconnected", false));
			long limitTime = PreferenceStore.getLongWithDefault("offlinelimittime",
					-1);
			LogUtil.log("offline", "netchange_limitTime:" + limitTime);
			// Only the first stamp sticks; BootReceiver later resets the value to 0, not -1, so it
			// is not stamped again after a reset.
			if (limitTime == -1) {
				PreferenceStore.setLong("offlinelimittime",
						System.currentTimeMillis());
				LogUtil.log("offline", "netchange_limitTime:"
						+ System.currentTimeMillis());
			}
		}
	}
}
