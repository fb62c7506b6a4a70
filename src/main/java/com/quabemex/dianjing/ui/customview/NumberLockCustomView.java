/*
 * Builds the whole keypad in code: a hint line, four digit boxes and four rows of three buttons.
 * Every key goes through onKey, which edits the stored digits and mirrors them into the boxes. The
 * fourth digit triggers onInputComplete, which either checks the stored number or runs the
 * two-entry setup, and reports through NumberLockListener. mode and hintText are public so a host
 * can switch modes and show its own messages.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.util.PreferenceStore;

/**
 * 4 位数字密码键盘。mode 1：与保存的数字密码比对；mode 0：输入两遍相同的密码后保存，
 * 解锁方式改为数字（"2"）。锁屏窗口和 LockNumberStandOutPage / LockNumberPage 共用
 */
public class NumberLockCustomView extends LinearLayout {
	/**
	 * Sets both the number of boxes and the length at which input is complete.
	 */
	public static final int PASSWORD_LENGTH = 4;

	public interface NumberLockListener {
		void onVerifySuccess();

		void onPasswordSaved();

		void onPasswordError();

		void onCancel();
	}

	/** 已输入的数字；inputEnabled 为 false 时（错误次数用完锁定中）不接受按键 */
	public static class PasswordInput {
		/**
		 * Public so a host can block typing; cancel still works while it is false.
		 */
		public boolean inputEnabled = true;
		/**
		 * Only reset and onKey change the digits.
		 */
		private final StringBuilder digits = new StringBuilder();
	}

	/** 1 验证，0 设置 */
	public int mode = 1;
	public TextView hintText;
	public final PasswordInput passwordInput = new PasswordInput();
	private final PasswordTextView[] boxes = new PasswordTextView[PASSWORD_LENGTH];
	private NumberLockListener listener;
	/** 设置密码时第一遍的输入 */
	private String firstInput;

	public NumberLockCustomView(Context context) {
		this(context, null);
	}

	public NumberLockCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		hintText = new TextView(context);
		hintText.setTextColor(Color.WHITE);
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		hintText.setGravity(Gravity.CENTER);
		hintText.setText(R.string.please_input_pwd);
		addView(hintText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout boxRow = new LinearLayout(context);
		boxRow.setGravity(Gravity.CENTER);
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			boxes[i] = new PasswordTextView(context, null);
			boxes[i].setTextColor(Color.WHITE);
			boxes[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			boxes[i].setGravity(Gravity.CENTER);
			boxes[i].setBackgroundResource(R.drawable.number_box);
			// Each box is 40 dp square, with 6 dp side margins and 12 dp top and bottom margins.
			LayoutParams lp = new LayoutParams(dp(40), dp(40));
			lp.setMargins(dp(6), dp(12), dp(6), dp(12));
			boxRow.addView(boxes[i], lp);
		}
		addView(boxRow);

		// Twelve keys placed three per row give rows 1-3, 4-6, 7-9 and cancel-0-delete.
		String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "cancel", "0", "delete" };
		LinearLayout row = null;
		for (int i = 0; i < keys.length; i++) {
			// A new row starts at indexes 0, 3, 6 and 9. Index 0 creates the first row, so row is
			// never null when a button is added.
			if (i % 3 == 0) {
				row = new LinearLayout(context);
				row.setGravity(Gravity.CENTER);
				addView(row);
			}
			final String key = keys[i];
			Button button = new Button(context);
			button.setTag(key);
			if ("cancel".equals(key)) {
				button.setText(R.string.number_cancel);
			} else if ("delete".equals(key)) {
				button.setText(R.string.number_delete);
			} else {
				button.setText(key);
			}
			button.setTextColor(Color.WHITE);
			button.setBackgroundResource(R.drawable.number_key);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onKey(key);
				}
			});
			LayoutParams lp = new LayoutParams(dp(72), dp(56));
			lp.setMargins(dp(8), dp(6), dp(8), dp(6));
			row.addView(button, lp);
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 6 dp at density 2.75 is 16.5, plus 0.5 gives 17.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setOnNumberLockListener(NumberLockListener listener) {
		this.listener = listener;
	}

	/** 清空已输入的数字 */
	public void reset() {
		// Clears only the digits and the boxes. firstInput is kept, so a setup already under way
		// continues.
		passwordInput.digits.setLength(0);
		for (PasswordTextView box : boxes) {
			box.setPassword("");
		}
	}

	private void onKey(String key) {
		// Cancel is checked before the enabled checks, so it works even while input is blocked,
		// and it also drops a half-finished setup.
		if ("cancel".equals(key)) {
			reset();
			firstInput = null;
			if (listener != null) {
				listener.onCancel();
			}
			return;
		}
		if (!isEnabled() || !passwordInput.inputEnabled) {
			return;
		}
		StringBuilder digits = passwordInput.digits;
		if ("delete".equals(key)) {
			if (digits.length() > 0) {
				digits.setLength(digits.length() - 1);
				// After shortening, the new length is the index of the box that held the removed
				// digit: going from 3 digits to 2 clears box 2.
				boxes[digits.length()].setPassword("");
			}
			return;
		}
		// Once four digits are in, more digits are ignored until reset or delete. In verify mode a
		// wrong entry therefore stays until the host clears it.
		if (digits.length() >= PASSWORD_LENGTH) {
			return;
		}
		digits.append(key);
		// Fills the box at the new last index with the digit.
		boxes[digits.length() - 1].setPassword(key);
		if (digits.length() == PASSWORD_LENGTH) {
			onInputComplete(digits.toString());
		}
	}

	private void onInputComplete(String input) {
		if (mode == 1) {
			// A match clears the input before the success callback runs.
			if (input.equals(PreferenceStore.getLockscreenNumber(AppContext.appContext))) {
				reset();
				if (listener != null) {
					listener.onVerifySuccess();
				}
			} else if (listener != null) {
				// 是否清空、是否锁定由调用者根据错误次数决定
				listener.onPasswordError();
			}
			return;
		}
		// Setup always clears the boxes before comparing, so the next entry starts empty.
		reset();
		// The first entry is kept and the hint asks for it again; the second entry must equal it.
		if (firstInput == null) {
			firstInput = input;
			hintText.setTextColor(Color.WHITE);
			hintText.setText(R.string.input_pwd_again);
		} else if (firstInput.equals(input)) {
			firstInput = null;
			// Both preferences are written before the listener fires, so the callback already sees
			// the new settings.
			PreferenceStore.setLockscreenNumber(AppContext.appContext, input);
			PreferenceStore.setGestureType(AppContext.appContext, "2");
			if (listener != null) {
				listener.onPasswordSaved();
			}
		} else {
			// A mismatch discards the first entry too, so the user starts over with two entries,
			// and the hint turns red. The next first entry sets the hint back to white.
			firstInput = null;
			hintText.setTextColor(Color.RED);
			hintText.setText(R.string.pwd_mismatch);
		}
	}
}
