/*
 * Runs a floating window with a number lock that either verifies the current password (type 1, the
 * default) or takes a new one (any other type). The incoming bundle supplies the mode and a from
 * tag, and the views are bound only then. The from tag decides what a successful verification
 * leads to. Wrong entries count down from five, and the fifth starts a 30-second lockout after a
 * two-second delay.
 */
package com.quabemex.dianjing.ui.page;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.gesturepsw.CreateGesturePasswordPage;
import com.quabemex.dianjing.gesturepsw.PasswordOptionsPage;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.customview.NumberLockCustomView;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

import wei.mark.standout.StandOutWindow;

public class LockNumberStandOutPage extends BaseStandOutPage {


	private View rootView;
	private ImageView backgroundView;
	private NumberLockCustomView numberLock;
	private TextView titleView;
	/**
	 * Counts wrong entries since the last lockout ended; it is reset to zero only in the lockout
	 * timer's onFinish.
	 */
	private int wrongCount = 0;
	private Handler handler = new Handler();
	private int pageMode;//判断启动的类型
	private String sourceFrom;
	private Toast toast;
	private CountDownTimer lockTimer = null;

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		LogUtil.info("点击数字----进入LockNumberStandOutPage");
		// rootView is kept for onReceiveData, which binds the views from it, so this must run
		// first.
		rootView = mLayoutInflater.inflate(R.layout.activity_locknumberpage, frame, true);
	}

	@Override
	protected void onScreenOn() {

	}

	@Override
	protected void onScreenOff() {

	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
		// The mode is read before bindViews because bindViews copies it into the lock view and
		// picks the title from it.
		pageMode = data.getInt("type",1);
		sourceFrom = data.getString("from");
		bindViews(rootView);
		applyBackground();
		super.onReceiveData(id, requestCode, data, fromCls, fromId);
	}

	private void bindViews(View rootView) {
		backgroundView = (ImageView) rootView.findViewById(R.id.ll_setting_bg);
		titleView = (TextView) rootView.findViewById(R.id.number_title_tv);
		numberLock = (NumberLockCustomView) rootView.findViewById(R.id.lockpage_numberlock_custom);
		numberLock.mode = pageMode;
		if (pageMode == 1) {
			titleView.setText(R.string.verifyPassword);
		} else {
			titleView.setText(R.string.dialog_ok);
		}
		numberLock.setOnNumberLockListener(new NumberLockCustomView.NumberLockListener() {
			@Override
			public void onVerifySuccess() {

				// Tag "shoushi" opens CreateGesturePasswordPage and closes this window. A null or
				// unlisted tag does nothing on success.
				if (sourceFrom != null && sourceFrom.equals("shoushi")) {
					showPage(CreateGesturePasswordPage.class);
					stopSelf();
				} else if (sourceFrom != null && sourceFrom.equals("shuzi")) {
					// Tag "shuzi" switches this same window to mode 0, so the next entry sets a
					// new password, shown with white prompt text and the new title.
					pageMode = 0;
					numberLock.mode = pageMode;
					numberLock.hintText.setTextColor(Color.WHITE);
					numberLock.hintText.setText(R.string.please_input_pwd);
					titleView.setText(R.string.dialog_ok);
					applyBackground();
				} else if (sourceFrom != null && sourceFrom.equals("wu")) {
					// Tag "wu" opens PasswordOptionsPage, stores gesture type "0", broadcasts the
					// lock-screen-set finish action and closes.
					showPage(PasswordOptionsPage.class);
					PreferenceStore.setGestureType(getApplicationContext(), "0");
					AppContext.context.sendBroadcast(
							new Intent("dianjing.intent.action.set_lockscreen_finish"));
					stopSelf();
				}
			}

			@Override
			public void onPasswordSaved() {
				ApiClient.reportAction(LockNumberStandOutPage.this, 14021, "成功设置数字密码", "");
				AppContext.context.sendBroadcast(
						new Intent("dianjing.intent.action.set_lockscreen_finish"));
				stopSelf();
			}

			@Override
			public void onPasswordError() {
				wrongCount++;
				// Remaining tries are 5 minus the wrong count. The third error shows 2 in red, and
				// the fifth shows the lock-number error toast instead.
				int resultvalue = 5 - wrongCount;
				if (resultvalue >= 0) {
					if (resultvalue == 0) {
						showToast(getResources().getString(R.string.LockNumError));
					} else {
						numberLock.hintText.setText(String.format(getResources().getString(R.string.lockpatternErrerNum), resultvalue));
						numberLock.hintText.setTextColor(Color.RED);
					}
				}
				// 错误次数用完后延时锁定输入
				if (wrongCount >= 5) {
					// After the fifth error the input is not reset; lockoutRunnable runs two
					// seconds later and disables it.
					handler.postDelayed(lockoutRunnable, 2000L);
				} else {
					numberLock.reset();
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	private void displayMessage(CharSequence message) {
		// One Toast, centred and built on the app context, is reused, so a new message replaces
		// the one on screen instead of queuing.
		if (toast == null) {
			toast = Toast.makeText(AppContext.context, message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	Runnable lockoutRunnable = new Runnable() {
		@Override
		public void run() {
			numberLock.setEnabled(false);
			numberLock.passwordInput.inputEnabled = false;
			// The timer runs 30001 ms with 1000 ms ticks. Each tick shows whole seconds left minus
			// one, e.g. 15500 ms left shows 14; once that reaches zero, the white prompt returns.
			lockTimer = new CountDownTimer(30001L, 1000L) {
				@Override
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						numberLock.hintText.setText(String.format(getResources().getString(R.string.Retry), secondsRemaining));
					} else {
						numberLock.hintText.setText(R.string.please_input_pwd);
						numberLock.hintText.setTextColor(Color.WHITE);
					}
				}

				@Override
				public void onFinish() {
					// Finishing re-enables input, clears the entry and zeroes the wrong count, so
					// the next error shows four tries left.
					numberLock.setEnabled(true);
					numberLock.passwordInput.inputEnabled = true;
					numberLock.reset();
					wrongCount = 0;
				}
			}.start();
		}
	};

	protected void applyBackground() {
		// A translucent colour layer is set as the image, drawn over the shared AppContext
		// background drawable.
		backgroundView.setImageDrawable(new ColorDrawable(Color.parseColor("#66000000")));
		backgroundView.setBackgroundDrawable(AppContext.backgroundDrawable);
	}

	/**
	 * Click handler that closes the window.
	 *
	 */
	public void viewfinish(View view) {
		stopSelf();
	}
}
