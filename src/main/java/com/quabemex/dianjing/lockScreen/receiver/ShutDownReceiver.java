/*
 * On shutdown broadcasts, reports a single action event with code 14011 through ApiClient, with an
 * empty last argument.
 */
package com.quabemex.dianjing.lockScreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabemex.dianjing.api.ApiClient;

public class ShutDownReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// 关机操作
		ApiClient.reportAction(
				context, 14011, "关机操作", "");
	}

}
