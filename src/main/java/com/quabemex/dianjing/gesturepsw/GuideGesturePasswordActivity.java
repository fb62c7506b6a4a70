/*
 * Asks for the current pattern before the unlock method may change, then acts on the from extra
 * read at creation. Every completed draw goes to GesturePasswordManager.checkPattern, and a match
 * calls onVerified. A miss paints the pattern red, updates the hint, and either schedules a clear
 * after 2 s or, once five counted failures are reached, closes the screen. The activity also
 * closes when the screen turns off.
 */
package com.quabemex.dianjing.gesturepsw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.page.LockNumberPage;
import com.quabemex.dianjing.util.PreferenceStore;

import java.util.List;

/**
 * 修改解锁方式前先验证原图案（界面版，与 GuideGesturePasswordPage 相同）。
 * 验证通过后按 from 打开下一步：shoushi 重设图案，wu 取消密码，其余设置数字密码
 */
public class GuideGesturePasswordActivity extends BaseActivity {
	private LockPatternView lockPatternView;
	private TextView guideText;
	private String fromSource;
	/**
	 * Counts only failed draws of three or more dots; shorter draws show the length hint but do
	 * not use up an attempt.
	 */
	private int errorCount = 0;
	private GesturePasswordManager gesturePasswordManager;
	private final Runnable resetPatternRunnable = new Runnable() {
		@Override
		public void run() {
			lockPatternView.clearPattern();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_guide);
		fromSource = getIntent().getStringExtra("from");
		gesturePasswordManager = new GesturePasswordManager(this);
		guideText = (TextView) findViewById(R.id.gesturepwd_guide_text);
		((LinearLayout) findViewById(R.id.guide_yanzheng_layout)).setBackgroundDrawable(AppContext.backgroundDrawable);
		lockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_yanzheng_lockview);
		lockPatternView.setTactileFeedbackEnabled(true);
		lockPatternView.setOnPatternListener(new LockPatternView.LockPatternListener() {
			@Override
			public void onPatternStart() {
				lockPatternView.removeCallbacks(resetPatternRunnable);
			}

			@Override
			public void onPatternCleared() {
				lockPatternView.removeCallbacks(resetPatternRunnable);
			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
			}

			@Override
			public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
				if (gesturePasswordManager.checkPattern(pattern)) {
					onVerified();
					return;
				}
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				if (pattern.size() >= 3) {
					errorCount++;
					// Remaining tries are shown as 5 minus failures, clamped at 0; e.g. after the
					// second failure the hint shows 3.
					guideText.setText(String.format(getString(R.string.lockpatternErrerNum), Math.max(5 - errorCount, 0)));
				} else {
					guideText.setText(R.string.Enterthelengthisnotenough);
				}
				guideText.setTextColor(Color.RED);
				if (errorCount >= 5) {
					// 错误 5 次后关闭，回到选项页
					finish();
				} else {
					// The delayed clear is cancelled by the listener callbacks if the user starts
					// a new draw first.
					lockPatternView.postDelayed(resetPatternRunnable, 2000);
				}
			}
		});
	}

	/**
	 * A null from value falls through to the number-password branch, since equals is called on the
	 * literals. This screen finishes in every branch, so going back does not return to
	 * verification.
	 */
	private void onVerified() {
		Intent it = new Intent();
		if ("shoushi".equals(fromSource)) {
			it.setClass(this, CreateGesturePasswordActivity.class);
			startActivity(it);
		} else if ("wu".equals(fromSource)) {
			PreferenceStore.setGestureType(getApplicationContext(), "0");
			sendBroadcast(new Intent("dianjing.intent.action.set_lockscreen_finish"));
		} else {
			it.putExtra("type", 0);
			it.setClass(this, LockNumberPage.class);
			startActivity(it);
		}
		finish();
	}

	public void finish(View view) {
		finish();
	}

	@Override
	protected void onScreenOn() {
	}

	@Override
	protected void onScreenOff() {
		finish();
	}
}
