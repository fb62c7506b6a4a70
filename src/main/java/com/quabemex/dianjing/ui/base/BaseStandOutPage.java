/*
 * Base for floating-window pages built on the StandOut library; each page shows a single window
 * whose id is ID_EDITPAGE. Every start command moves that window to the origin, refocuses it and
 * registers one receiver for screen, page, music and network broadcasts. The receiver hands each
 * intent to onScreenOnResume, then sends screen on/off to abstract hooks and throttled
 * connectivity changes to netStateChanged. The class also overlays a short-lived toast and a
 * dismissible dialog inside the window, and routes the back key to onBackPressed, stopping the
 * service if that returns false. onDestroy clears the toast and unregisters the receiver only if
 * it was registered.
 */
package com.quabemex.dianjing.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.util.LogUtil;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public abstract class BaseStandOutPage extends StandOutWindow {
	public static final int ID_EDITPAGE = 0;

	/**
	 * Does nothing unless the window exists. A toast still showing is removed and its pending
	 * removal cancelled first, so a new call replaces it: a call at 0 s followed by another at 1.5
	 * s leaves the second text visible until about 3.5 s.
	 */
	public void showToast(String content) {
		if (getWindow(ID_EDITPAGE) != null) {
			if (toastView != null) {
				handler.removeCallbacks(cancelToast);
				getWindow(ID_EDITPAGE).removeView(toastView);
			}
			toastView = mLayoutInflater.inflate(R.layout.layout_toast, null,
					true);
			getWindow(ID_EDITPAGE).addView(toastView,
					new FrameLayout.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT));
			TextView tv_title = (TextView) toastView
					.findViewById(R.id.tv_toast_content);
			tv_title.setText(content);
			handler.postDelayed(cancelToast, 2000);
		}
	}

	/**
	 * Created with the service on its thread and used only to schedule cancelToast.
	 */
	Handler handler = new Handler();

	private View toastView;
	/**
	 * Removes whatever view toastView holds when it runs, which is the latest toast, since
	 * showToast cancels earlier posts.
	 */
	Runnable cancelToast = new Runnable() {
		public void run() {
			if (getWindow(ID_EDITPAGE) != null)
				getWindow(ID_EDITPAGE).removeView(toastView);
		}
	};

	@Override
	public String getAppName() {
		return "dianjing";
	}

	@Override
	public int getAppIcon() {
		return 0;
	}

	@Override
	public abstract void createAndAttachView(int id, FrameLayout frame);

	@Override
	public StandOutLayoutParams getParams(int id,
			Window window) {
		// The window params match the parent in both dimensions.
		StandOutLayoutParams params = new StandOutLayoutParams(id,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				-2147483647, -2147483647);
		params.flags |= 0x4000120;
		params.flags |= 0x800;
		return params;
	}

	@Override
	public int getThemeStyle() {
		return R.style.Theme_PageIndicator_Translucent;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// super.onStartCommand runs first; the steps below act only if a window with ID_EDITPAGE
		// exists afterwards, and they unfocus before they focus.
		int num = super.onStartCommand(intent, flags, startId);
		LogUtil.trace("Window", "onStartCommand------setPosition 00");
		if (getWindow(ID_EDITPAGE) != null) {
			getWindow(ID_EDITPAGE).edit().setPosition(0, 0);
			unfocus(ID_EDITPAGE);
			focus(ID_EDITPAGE);
			// The receiverRegistered flag skips registration on later commands, and no
			// registration happens while no window exists.
			registerKeyguardBroadcastReceiver();
		}
		return num;
	}

	private View dialogView = null;

	@Override
	public void onDestroy() {
		LogUtil.log("devlog", "BaseStandOutPage  onDestroy");
		// The pending toast removal is cancelled before the view is removed, so cancelToast cannot
		// run after teardown.
		handler.removeCallbacks(cancelToast);
		if (getWindow(ID_EDITPAGE) != null) {
			getWindow(ID_EDITPAGE).removeView(toastView);
		}
		// The flag guard means a service destroyed before any registration never calls
		// unregisterReceiver on a receiver that was not registered, which Android rejects with
		// IllegalArgumentException.
		if (receiverRegistered) {
			unregisterReceiver(mBaseStandOutPageReceiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyEvent(int id, Window window,
			android.view.KeyEvent event) {
		if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
			LogUtil.trace("basestandoutpage onKeyEvent");
			// A subclass that returns true consumes back and keeps the page open; if it returns
			// false, the service is stopped and the event still goes on to super.
			if (onBackPressed())
				return true;
			stopSelf();
		}
		return super.onKeyEvent(id, window, event);
	}

	protected boolean onBackPressed() {
		LogUtil.trace("basestandoutpage onBackPressed");
		return false;
	}

	protected void showPage(Class<? extends BaseStandOutPage> toClass) {
		StandOutWindow.show(AppContext.context, toClass, ID_EDITPAGE);
	}

	protected void showPage(Class<? extends BaseStandOutPage> toClass,
			int requestCode, Bundle data) {
		StandOutWindow.show(AppContext.context, toClass, ID_EDITPAGE);
		// requestCode reaches the target page only when data is non-null; with null data the page
		// is shown without any sendData.
		if (data != null) {
			sendData(ID_EDITPAGE, toClass, ID_EDITPAGE, requestCode, data);
		}
	}

	public View showDialog(String dialogMessage) {
		// Each call inflates a new dialog and overwrites dialogView. The click handlers remove the
		// instance captured in dialog and leave the field set, while dismissDialog removes
		// whatever the field holds and then clears it.
		dialogView = mLayoutInflater.inflate(R.layout.dialog_layout2, null,
				true);
		final View dialog = dialogView;
		getWindow(ID_EDITPAGE).addView(dialogView);
		dialogView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getWindow(ID_EDITPAGE).removeView(dialog);
			}
		});
		ImageView iv_close = (ImageView) dialogView
				.findViewById(R.id.iv_dialog_dismiss);
		iv_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getWindow(ID_EDITPAGE).removeView(dialog);
			}
		});
		TextView tv_title = (TextView) dialogView
				.findViewById(R.id.tv_dialog_text);
		tv_title.setText(dialogMessage);
		return dialogView;
	}

	public void dismissDialog() {
		if (dialogView != null) {
			getWindow(ID_EDITPAGE).removeView(dialogView);
			dialogView = null;
		}
	}

	private BroadcastReceiver mBaseStandOutPageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			LogUtil.log(" BaseStandOutPage  action" + action);

			// Every received action, including the ones matched below, goes to onScreenOnResume
			// first; actions such as SCREEN_ONRESUME or changeWallpaper are handled only there.
			onScreenOnResume(context, intent);
			if ("dianjing.intent.action.SCREEN_ON".equals(action)) {
				LogUtil.log(" BaseStandOutPage  action__onScreenOn");
				BaseStandOutPage.this.onScreenOn();
			} else if ("dianjing.intent.action.SCREEN_OFF".equals(action)) {
				LogUtil.log(" BaseStandOutPage ___guolvhou_ wallpaperscreen action__onScreenOff");
				BaseStandOutPage.this.onScreenOff();
			} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)
					&& canCheck) {
				// Same throttle as the activity base but with a 1 s delay: connectivity broadcasts
				// during the wait are dropped, and canCheck reopens after netStateChanged returns.
				canCheck = false;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						netStateChanged();
						canCheck = true;
					}
				}, 1000);
			}
		}

	};
	/**
	 * The receiver and its delayed runnable both touch this field on the main thread, because
	 * receivers registered without a handler are delivered there and the Handler is created inside
	 * onReceive.
	 */
	private boolean canCheck = true;

	protected void netStateChanged() {

	}

	/** Every show and sendData is a start command; the receiver is registered on the first only. */
	private boolean receiverRegistered = false;

	private void registerKeyguardBroadcastReceiver() {
		if (receiverRegistered) {
			return;
		}
		receiverRegistered = true;
		IntentFilter filter2 = new IntentFilter();

		filter2.addAction("dianjing.intent.action.SCREEN_ONRESUME");
		filter2.addAction("dianjing.intent.action.set_lockscreen_finish");
		filter2.addAction("dianjing.intent.action.changeWallpaper");
		filter2.addAction("dianjing.intent.action.SCREEN_OFF");
		filter2.addAction("dianjing.intent.action.SCREEN_ON");
		filter2.addAction("dianjing.intent.action.open_ad_unlock_screen");
		filter2.addAction("dianjing.intent.action.PAGE_SWITCH");
		filter2.addAction("dianjing.intent.action.PAGE_INIT");
		filter2.addAction("com.dianjing.music.start");
		filter2.addAction("com.dianjing.music.stop");

		filter2.addAction("android.net.wifi.RSSI_CHANGED");
		filter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		registerReceiver(mBaseStandOutPageReceiver, filter2);

	}

	protected void onScreenOnResume(Context context, Intent intent) {

	}

	protected abstract void onScreenOn();

	protected abstract void onScreenOff();
}
