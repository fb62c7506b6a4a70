/*
 * Shows the about screen as an activity. It fills the version text from the package manager and
 * closes itself when the screen goes off or the return view is clicked.
 */
package com.quabemex.dianjing.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.base.BaseActivity;

public class AboutActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private ImageView bgImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
	}

	private void initViews() {
		bgImageView = (ImageView) findViewById(R.id.fl_about_bg);
		TextView textView = (TextView) findViewById(R.id.tv_version);
		// The empty-string prefix keeps the argument a String, so a null versionName shows as
		// "null".
		textView.setText("" + getVersionName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onScreenOn() {

	}

	@Override
	protected void onScreenOff() {
		// The about screen never stays open across a screen-off.
		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_about_return:
			finish();
			break;
		default:
			break;

		}

	}

	/**
	 * Reads the versionName of this app's own package with flags 0. Any failure, including
	 * NameNotFoundException, is printed and returns the fixed label "V2.0".
	 */
	public String getVersionName() {
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			return packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "V2.0";
		}

	}
}
