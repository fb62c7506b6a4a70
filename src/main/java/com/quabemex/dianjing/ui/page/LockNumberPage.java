/*
 * Hosts a NumberLockCustomView and steers it through its listener. The intent's "type" extra sets
 * the view's mode (1 checks the current password, 0 sets a new one), and "from" decides what a
 * successful check leads to. Wrong entries are counted here, and the fifth one in a row locks
 * input for thirty seconds. Saving a password reports the action, broadcasts the
 * lockscreen-finished action and closes the page.
 */
package com.quabemex.dianjing.ui.page;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.gesturepsw.CreateGesturePasswordActivity;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.customview.NumberLockCustomView;
import com.quabemex.dianjing.util.PreferenceStore;

/**
 * 数字密码界面（PasswordOptionsActivity 打开），与 LockNumberStandOutPage 相同。
 * extra type：1 验证原密码，0 设置新密码；from：验证通过后去哪（shoushi / shuzi / wu）
 */
public class LockNumberPage extends BaseActivity {
	private NumberLockCustomView numberLock;
	private TextView titleView;
	private int pageMode;
	private String sourceFrom;
	/**
	 * Counts consecutive wrong entries. It is cleared only when a lockout ends, so errors carry
	 * over between attempts until then.
	 */
	private int wrongCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locknumberpage);
		// A missing extra falls back to 1, the verify mode.
		pageMode = getIntent().getIntExtra("type", 1);
		sourceFrom = getIntent().getStringExtra("from");
		ImageView backgroundView = (ImageView) findViewById(R.id.ll_setting_bg);
		backgroundView.setImageDrawable(new ColorDrawable(Color.parseColor("#66000000")));
		backgroundView.setBackgroundDrawable(AppContext.backgroundDrawable);
		titleView = (TextView) findViewById(R.id.number_title_tv);
		numberLock = (NumberLockCustomView) findViewById(R.id.lockpage_numberlock_custom);
		numberLock.mode = pageMode;
		titleView.setText(pageMode == 1 ? R.string.verifyPassword : R.string.dialog_ok);
		numberLock.setOnNumberLockListener(new NumberLockCustomView.NumberLockListener() {
			@Override
			public void onVerifySuccess() {
				// An unknown or missing "from" value matches no branch, so the page simply stays
				// open after a correct entry.
				if ("shoushi".equals(sourceFrom)) {
					startActivity(new Intent(LockNumberPage.this, CreateGesturePasswordActivity.class));
					finish();
				} else if ("shuzi".equals(sourceFrom)) {
					// 验证通过后就地改为设置新密码
					pageMode = 0;
					numberLock.mode = pageMode;
					numberLock.hintText.setTextColor(Color.WHITE);
					numberLock.hintText.setText(R.string.please_input_pwd);
					titleView.setText(R.string.dialog_ok);
				} else if ("wu".equals(sourceFrom)) {
					PreferenceStore.setGestureType(getApplicationContext(), "0");
					sendBroadcast(new Intent("dianjing.intent.action.set_lockscreen_finish"));
					finish();
				}
			}

			@Override
			public void onPasswordSaved() {
				ApiClient.reportAction(LockNumberPage.this, 14021, "成功设置数字密码", "");
				sendBroadcast(new Intent("dianjing.intent.action.set_lockscreen_finish"));
				finish();
			}

			@Override
			public void onPasswordError() {
				wrongCount++;
				// Gives the attempts left before lockout: after the third error left is 2, and
				// after the fifth it is 0, so the else branch locks input.
				int left = 5 - wrongCount;
				if (left > 0) {
					numberLock.hintText.setText(String.format(getString(R.string.lockpatternErrerNum), left));
					numberLock.hintText.setTextColor(Color.RED);
					numberLock.reset();
				} else {
					Toast.makeText(LockNumberPage.this, R.string.LockNumError, Toast.LENGTH_SHORT).show();
					lockout();
				}
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
	}

	/** 错误 5 次后 30 秒内不能输入 */
	private void lockout() {
		// Input is blocked both on the view and on its passwordInput flag, and onFinish restores
		// both.
		numberLock.setEnabled(false);
		numberLock.passwordInput.inputEnabled = false;
		// Counts down 30 seconds and refreshes the hint once a second with the whole seconds
		// remaining, so 29999 ms shows 29.
		new CountDownTimer(30000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				numberLock.hintText.setText(String.format(getString(R.string.Retry), millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				numberLock.setEnabled(true);
				numberLock.passwordInput.inputEnabled = true;
				numberLock.reset();
				numberLock.hintText.setTextColor(Color.WHITE);
				numberLock.hintText.setText(R.string.please_input_pwd);
				// Only here does the error count go back to zero, which gives a fresh five
				// attempts.
				wrongCount = 0;
			}
		}.start();
	}

	public void viewfinish(View view) {
		finish();
	}

	@Override
	protected void onScreenOn() {
	}

	@Override
	protected void onScreenOff() {
		// Turning the screen off abandons the page, so a half-entered password never survives it.
		finish();
	}
}
