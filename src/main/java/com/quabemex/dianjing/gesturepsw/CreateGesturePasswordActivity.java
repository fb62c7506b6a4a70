/*
 * Activity screen for drawing a new unlock pattern. It inflates the shared layout, paints the app
 * background, and hands the pattern view to CreateGesturePasswordPage.PatternSetup, which runs the
 * two-draw check and the saving. On success it shows a toast and closes, and it also closes when
 * the screen turns off.
 */
package com.quabemex.dianjing.gesturepsw;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.base.BaseActivity;

/**
 * 设置图案密码（界面版，PasswordOptionsActivity 打开），与 CreateGesturePasswordPage 步骤相同
 */
public class CreateGesturePasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_create);
		View root = getWindow().getDecorView();
		findViewById(R.id.gesturepwd_create_layout).setBackgroundDrawable(AppContext.backgroundDrawable);
		new CreateGesturePasswordPage.PatternSetup(this, root, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CreateGesturePasswordActivity.this, R.string.pattern_saved, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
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
