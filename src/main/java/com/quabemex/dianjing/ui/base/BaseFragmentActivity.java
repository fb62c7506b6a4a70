/*
 * Simpler base for FragmentActivity screens: onCreate forces full screen and registers
 * ScreenReceiver for only the screen on/off broadcasts, which it routes to the two abstract hooks,
 * and onDestroy unregisters it. Like the plain base activity, it reports resume and pause to the
 * analytics and push SDKs and adds slide-in and slide-out transitions around startActivity and
 * finish.
 */
package com.quabemex.dianjing.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {
	protected LocalBroadcastManager broadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag is set right after super.onCreate, so it is already in place when a
		// subclass's onCreate continues.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		registerScreenReceiver();
	}

	protected abstract void onScreenOn();

	protected abstract void onScreenOff();

	/**
	 * Each instance has its own receiver; it is registered in onCreate and unregistered in
	 * onDestroy, so every created activity registers exactly once.
	 */
	private BroadcastReceiver screenReceiver = new ScreenReceiver();

	private void registerScreenReceiver() {
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("dianjing.intent.action.SCREEN_OFF");
		filter2.addAction("dianjing.intent.action.SCREEN_ON");
		registerReceiver(screenReceiver, filter2);
	}

	class ScreenReceiver extends BroadcastReceiver {

		private ScreenReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			LogUtil.log(action);

			// Only these two actions are in the filter, so no other action reaches this point.
			if ("dianjing.intent.action.SCREEN_ON".equals(action)) {
				BaseFragmentActivity.this.onScreenOn();
			} else if ("dianjing.intent.action.SCREEN_OFF".equals(action)) {
				BaseFragmentActivity.this.onScreenOff();
			}
		}

	}

	@Override
	protected void onPause() {

		super.onPause();

		// 统计
		MobclickAgent.onPause(this);
		// 极光统计
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// 统计
		MobclickAgent.onResume(this);
		// 极光统计
		JPushInterface.onResume(this);
	}

	protected void exitAnim() {
		this.overridePendingTransition(0, R.anim.slide_out_right);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		inAnim();

	}

	protected void inAnim() {
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}

	@Override
	public void finish() {

		super.finish();
		// exitAnim runs after super.finish, so the pending transition it sets applies to this
		// activity's closing.
		exitAnim();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}

}
