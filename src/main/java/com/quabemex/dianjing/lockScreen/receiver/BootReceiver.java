/*
 * On boot, starts KeyGuardService every time, then decides whether to bring up the rest of the
 * lock screen. A "close_self" flag together with the "offlinelimittime" timestamp, which
 * NetChangeReceiver stamps, keeps LockScreenService and the LockScreenActivity floating window off
 * for up to 72 hours. Once that window has passed, both preferences are reset and startup
 * continues. It ends by sending the app's own screen-off broadcast, then its screen-on broadcast.
 */
package com.quabemex.dianjing.lockScreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.LockScreenService;
import com.quabemex.dianjing.lockScreen.KeyGuardService;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.util.PreferenceStore;

import wei.mark.standout.StandOutWindow;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		context.startService(new Intent(context, KeyGuardService.class));

		// 关闭服务连续3天后, 就自动打开所有服务
		boolean isClosedSlef = PreferenceStore.getBooleanWithDefault("close_self", false);
		if (isClosedSlef) {
			long limitTime = PreferenceStore.getLongWithDefault("offlinelimittime", -1);
			// A stored 0 skips both the age check and the reset, and startup goes ahead.
			if (limitTime != 0) {
				// 72 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int. With the default -1
				// the difference is now + 1, far past the limit, so startup goes on and both flags
				// are reset.
				if ((System.currentTimeMillis() - limitTime) <= (72 * 60 * 60 * 1000)) { // 3天之内
					return;
				}
				PreferenceStore.setLong("offlinelimittime", 0);
				PreferenceStore.setBoolean("close_self", false);
			}
		}

		context.startService(new Intent(context, LockScreenService.class));
		StandOutWindow.show(AppContext.applicationContext,
				LockScreenActivity.class, StandOutWindow.DEFAULT_ID);

		/**
		 * 开机流程(含锁屏):开机收到开机启动广播---->启动锁屏服务(KeyGuardService)---->启动页面(LockScreenActivity)------->
		 */
		context.sendBroadcast(new Intent(
				"dianjing.intent.action.SCREEN_OFF"));

		// Sent after SCREEN_OFF, so receivers of the pair finish in the screen-on state.
		context.sendBroadcast(new Intent(
				"dianjing.intent.action.SCREEN_ON"));
	}
}
