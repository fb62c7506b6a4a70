/*
 * Floating-window version of setting an unlock pattern, plus the PatternSetup helper shared with
 * CreateGesturePasswordActivity. PatternSetup listens to a LockPatternView and keeps the first
 * completed draw in memory. The second draw must match it exactly, and only then is the pattern
 * hashed and saved, the unlock type set, the action reported and a broadcast sent, before the
 * host's onSaved callback runs. A mismatch discards the first draw, so the user restarts from step
 * one.
 */
package com.quabemex.dianjing.gesturepsw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置图案密码的浮窗页：画两遍相同的图案后保存，解锁方式改为图案（"1"）
 */
public class CreateGesturePasswordPage extends BaseStandOutPage {

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		View root = mLayoutInflater.inflate(R.layout.gesturepassword_create, frame, true);
		root.findViewById(R.id.gesturepwd_create_layout).setBackgroundDrawable(AppContext.backgroundDrawable);
		// The Runnable is the host-specific ending: here it toasts and stops this floating page,
		// while the activity version finishes itself.
		new PatternSetup(this, root, new Runnable() {
			@Override
			public void run() {
				showToast(getString(R.string.pattern_saved));
				stopSelf();
			}
		});
	}

	@Override
	protected void onScreenOn() {
	}

	@Override
	protected void onScreenOff() {
	}

	public void finish(View view) {
		stopSelf();
	}

	/**
	 * 两步绘制：第一遍至少连 3 个点，第二遍与第一遍相同才保存。
	 * 保存后发出 set_lockscreen_finish，选项页和锁屏窗口据此刷新
	 */
	static class PatternSetup implements LockPatternView.LockPatternListener {
		private final Context context;
		private final LockPatternView patternView;
		private final TextView hintText;
		private final Runnable onSaved;
		/**
		 * Null while waiting for the first draw, set once a valid one arrives, and reset to null
		 * on a mismatch.
		 */
		private List<LockPatternView.PatternCell> firstPattern;
		/**
		 * Posted 2 s after a wrong draw so the red pattern stays visible briefly; onPatternStart
		 * and onPatternCleared cancel it so it cannot wipe a draw already under way.
		 */
		private final Runnable clearRunnable = new Runnable() {
			@Override
			public void run() {
				patternView.clearPattern();
			}
		};

		PatternSetup(Context context, View root, Runnable onSaved) {
			this.context = context;
			this.onSaved = onSaved;
			patternView = (LockPatternView) root.findViewById(R.id.gesturepwd_create_lockview);
			hintText = (TextView) root.findViewById(R.id.gesturepwd_create_text);
			hintText.setText(R.string.Drawgesturepassword);
			patternView.setTactileFeedbackEnabled(true);
			patternView.setOnPatternListener(this);
		}

		@Override
		public void onPatternStart() {
			patternView.removeCallbacks(clearRunnable);
		}

		@Override
		public void onPatternCleared() {
			patternView.removeCallbacks(clearRunnable);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
			if (firstPattern == null) {
				// A short first draw, e.g. two dots, is refused without storing anything, so the
				// user stays on step one.
				if (pattern.size() < 3) {
					showHint(R.string.Enterthelengthisnotenough, Color.RED);
					patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					patternView.postDelayed(clearRunnable, 2000);
					return;
				}
				firstPattern = new ArrayList<LockPatternView.PatternCell>(pattern);
				showHint(R.string.pattern_confirm, Color.WHITE);
				patternView.clearPattern();
			} else if (firstPattern.equals(pattern)) {
				new GesturePasswordManager(context).saveLockPattern(pattern);
				PreferenceStore.setGestureType(AppContext.appContext, "1");
				ApiClient.reportAction(context, 14020, "成功设置图案密码", "");
				AppContext.context.sendBroadcast(new Intent("dianjing.intent.action.set_lockscreen_finish"));
				onSaved.run();
			} else {
				firstPattern = null;
				showHint(R.string.pattern_mismatch, Color.RED);
				patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				patternView.postDelayed(clearRunnable, 2000);
			}
		}

		private void showHint(int text, int color) {
			hintText.setText(text);
			hintText.setTextColor(color);
		}
	}
}
