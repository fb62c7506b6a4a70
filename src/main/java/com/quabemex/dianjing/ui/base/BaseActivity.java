/*
 * Base for the app's activities: onCreate registers ActionReceiver for screen, page, music, call
 * and network broadcasts, and the receiver turns each action into a call on a hook method that
 * subclasses override, most of which are empty here. Network changes are throttled through
 * canCheck, and checkNetState turns them into a numeric state passed to netStateChanged. The class
 * also reports resume and pause to the analytics and push SDKs. It plays a slide-in transition
 * after every startActivity and a slide-out after finish, and onDestroy unregisters the receiver
 * that onCreate registered.
 */
package com.quabemex.dianjing.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.Debug;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends SlideBackActivity {
	protected LocalBroadcastManager broadcastManager;

	@Override
	public void onBackPressed() {
		// Back finishes the activity unless its runtime class name contains "Main", so for a
		// subclass such as MainActivity back does nothing; super is not called, so no default back
		// handling runs either.
		if (!this.getClass().getName().contains("Main"))
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		registerKeyguardBroadcastReceiver();
		// The edge size is a third of AppConfig.screenWidth using integer division: 1080 gives
		// 360, and 1081 also gives 360.
		setEdgeSize(AppConfig.screenWidth / 3);

	}

	/**
	 * Each activity instance gets its own receiver, registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver mKeyguardBroadcastReceiver = new ActionReceiver();
	/**
	 * Network check gate: it is false while a delayed check is pending, so connectivity broadcasts
	 * that arrive during that wait are dropped.
	 */
	private boolean canCheck = true;

	private void registerKeyguardBroadcastReceiver() {
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("dianjing.intent.action.SCREEN_OFF");
		filter2.addAction("dianjing.intent.action.SCREEN_ON");
		filter2.addAction("dianjing.intent.action.PAGE_INIT");
		filter2.addAction("dianjing.intent.action.PAGE_SWITCH");
		filter2.addAction("dianjing.intent.action.main.PAGE_SWITCH");

		filter2.addAction("com.dianjing.music.replay");
		filter2.addAction("com.dianjing.music.start");
		filter2.addAction("com.dianjing.music.stop");
		filter2.addAction("com.dianjing.music.current_position_change");

		filter2.addAction("dianjing.intent.action.PHONE_STATE_RING");
		filter2.addAction("dianjing.intent.action.PHONE_STATE_OFF");

		filter2.addAction("android.net.wifi.RSSI_CHANGED");
		filter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		registerReceiver(mKeyguardBroadcastReceiver, filter2);
	}

	class ActionReceiver extends BroadcastReceiver {

		private ActionReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			LogUtil.log(action);

			if ("dianjing.intent.action.SCREEN_ON".equals(action)) {
				BaseActivity.this.onScreenOn();
			} else if ("dianjing.intent.action.SCREEN_OFF".equals(action)) {
				BaseActivity.this.onScreenOff();
			} else if ("dianjing.intent.action.PAGE_INIT".equals(action)) {
				int homePagePosition = intent
						.getIntExtra("homePagePosition", 1);
				BaseActivity.this.onPageInit(homePagePosition);
			} else if ("dianjing.intent.action.PAGE_SWITCH".equals(action)) {
				int toTab = intent.getIntExtra("toTab", 1);
				BaseActivity.this.pageSwitch(toTab);
			}
			// A second chain of checks starts here; none of its actions appear in the chain above,
			// so each action still reaches at most one hook.
			if ("dianjing.intent.action.main.PAGE_SWITCH".equals(action)) {
				int toTab = intent.getIntExtra("toTab", 0);
				BaseActivity.this.mainpageSwitch(toTab);
				LogUtil.log("push___baseactivity_receive");
			}

			else if ("com.dianjing.music.start".equals(action)) {
				BaseActivity.this.musicStart();
			} else if ("com.dianjing.music.stop".equals(action)) {
				BaseActivity.this.musicStop();
			} else if ("com.dianjing.music.replay"
					.equals(action)) {
				// Replay is handled the same way as start.
				BaseActivity.this.musicStart();
			} else if ("com.dianjing.music.current_position_change"
					.equals(action)) {
				// The position defaults to -1 when the extra is absent.
				BaseActivity.this.musicChanged(intent.getIntExtra("musicPos",
						-1));
			} else if ("dianjing.intent.action.PHONE_STATE_RING".equals(action)) {
				BaseActivity.this.commingCall();
			} else if ("dianjing.intent.action.PHONE_STATE_OFF".equals(action)) {
				BaseActivity.this.endCall();
			} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)
					&& canCheck) {
				// Throttle: the first CONNECTIVITY_CHANGE schedules one check 2 s later, e.g.
				// broadcasts at 0 ms, 300 ms and 1500 ms produce a single checkNetState at about
				// 2000 ms, and canCheck reopens only after it runs. RSSI_CHANGED is in the filter
				// but matches no branch, so it is only logged.
				canCheck = false;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// 2秒执行一次
						LogUtil.log("BaseActivity---checkNetState()-----"
								+ "action==" + action);
						checkNetState();
						canCheck = true;
					}
				}, 2000);

			}
		}

	}

	protected abstract void onScreenOff();

	protected abstract void onScreenOn();

	public void onPageInit(int homePagePosition) {

	}

	protected void pageSwitch(int toTab) {

	}

	protected void mainpageSwitch(int toTab) {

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
		exitAnim();

	}

	protected void noanimfinish() {
		// Calls super.finish directly, which skips this class's finish override and its exit
		// animation, then notifies Debug.finishListener when one is set.
		super.finish();
		if (Debug.finishListener != null) {
			Debug.finishListener.onFinish();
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

	protected void commingCall() {

	}

	protected void endCall() {

	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy, pairing with the single
		// registration made in onCreate.
		unregisterReceiver(mKeyguardBroadcastReceiver);
		super.onDestroy();
	}

	protected void musicStart() {

	}

	protected void musicStop() {

	}

	protected void musicChanged(int currMusicPosition) {

	}

	private void checkNetState() {

		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(this.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		LogUtil.log("BaseActivity---checkNetState()-----");
		// Codes passed to netStateChanged: Wi-Fi gives 6, mobile gives 5, and no active network
		// gives -1. An active network of another type that is available triggers no callback, and
		// one that is not available gives -1.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			netStateChanged(6);
		} else if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

			netStateChanged(5);
		} else if (activeNetInfo != null && activeNetInfo.isAvailable()) {

		} else {
			netStateChanged(-1);
		}

	}

	protected void netStateChanged(int currState) {

	}

}
