/*
 * Shows which unlock mode is currently stored and lets the user pick another mode or turn
 * emergency unlock on and off. The stored gesture type drives the display: "1" shows shoushiImage,
 * "2" shows shuziImage, and any other value shows wuImage. When "1" or "2" is already stored,
 * picking any mode opens that type's screen with a "from" extra naming the chosen mode. With no
 * such type stored, the click goes straight to creation, or for "wu" writes "0" and updates the
 * images in place. The activity finishes when the screen turns off and re-reads the stored type on
 * every resume.
 */
package com.quabemex.dianjing.gesturepsw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.page.LockNumberPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

public class PasswordOptionsActivity extends BaseActivity implements
		View.OnClickListener {
	
	protected FrameLayout guideLayout;
	/**
	 * onResume and the unset branch of the "wu" click each leave one of these visible and hide the
	 * other two.
	 */
	private ImageView wuImage,shuziImage,shoushiImage;
	private ToggleButton emergencyUnlockToggle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_choose);
		
		initViews();
	}

	private void initViews() {
		guideLayout = (FrameLayout)findViewById(R.id.guide_yanzheng_layout);
		wuImage = (ImageView) this.findViewById(R.id.choose_wu_image);
		shuziImage = (ImageView) this.findViewById(R.id.choose_shuzi_image);
		shoushiImage = (ImageView) this.findViewById(R.id.choose_shoushi_image);
		
		emergencyUnlockToggle = (ToggleButton)findViewById(R.id.emergencyUnLock_togbtn);
		// The saved state is restored before the listener is attached, so restoring it neither
		// rewrites the preference nor sends a report; if nothing is stored yet, the toggle starts
		// checked.
		emergencyUnlockToggle.setChecked(PreferenceStore.getBooleanWithDefault(
				"is_openemergencyUnLock", true));
		
		emergencyUnlockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The preference is written before reporting, then code 14018 is sent when the
				// toggle is turned on and 14019 when it is turned off.
				PreferenceStore.setBoolean("is_openemergencyUnLock", isChecked);
				if (isChecked) {
					ApiClient.reportAction(PasswordOptionsActivity.this, 14018, "应急解锁开","");
				} else {
					ApiClient.reportAction(PasswordOptionsActivity.this, 14019, "应急解锁关","");
				}
			}
		});
	}

	@Override
	protected void onScreenOn() {

	}

	@Override
	protected void onScreenOff() {
		LogUtil.log("passwordoptions", "onscreenoff___is_runing");
		// The toggle saves its own changes, so nothing needs saving before finishing here.
		finish();
	}

	@Override
	protected void onResume() {
		// This runs on every resume, so a type changed by a child screen shows once the user comes
		// back. For example, "2" shows shuziImage, and "0" or any other value falls to the last
		// branch.
		if (PreferenceStore.getGestureType(AppContext.appContext).equals("1")) {
			shoushiImage.setVisibility(View.VISIBLE);
			shuziImage.setVisibility(View.GONE);
			wuImage.setVisibility(View.GONE);
		} else if (PreferenceStore.getGestureType(AppContext.appContext).equals("2")) {
			shuziImage.setVisibility(View.VISIBLE);
			shoushiImage.setVisibility(View.GONE);
			wuImage.setVisibility(View.GONE);
		} else {
			wuImage.setVisibility(View.VISIBLE);
			shuziImage.setVisibility(View.GONE);
			shoushiImage.setVisibility(View.GONE);
		}

		super.onResume();
	}

	/**
	 * The View parameter is ignored; it exists only so the method has a click-handler shape.
	 */
	public void finish(View view) {
		LogUtil.log("PasswordOptionsActivity", "finish_____run");
		finish();
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click, and only the branch that runs adds extras to it.
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.choose_wu:
			ApiClient.reportAction(this, 10317,
					"设置其他解锁方式后点击无解锁", "");

			if (PreferenceStore.getGestureType(AppContext.appContext)
					.equals("1")) {// 如果之前图形密码设置过
				it.putExtra("from", "wu");
				it.setClass(this, GuideGesturePasswordActivity.class);
				startActivity(it);
			} else if (PreferenceStore.getGestureType(AppContext.appContext).equals("2")) {// 如果之前九键密码设置过

				// "type" 1 is sent when a numeric type is already stored; the choose_num branch
				// sends 0 when no type is stored.
				it.putExtra("type", 1);
				it.putExtra("from", "wu");
				it.setClass(this, LockNumberPage.class);
				startActivity(it);

			} else {
				// Only reached when the stored type is neither "1" nor "2", so any other value
				// becomes "0". No new screen starts, and the images change here directly.
				PreferenceStore.setGestureType(getApplicationContext(), "0");
				wuImage.setVisibility(View.VISIBLE);
				shuziImage.setVisibility(View.GONE);
				shoushiImage.setVisibility(View.GONE);
			}
			break;
		case R.id.choose_shoushi:
			ApiClient.reportAction(this, 10319,
					"点击图案解锁设置", "");
			if (PreferenceStore.getGestureType(AppContext.appContext)
					.equals("1")) {// 如果之前图形密码设置过
				it.putExtra("from", "shoushi");
				it.setClass(this, GuideGesturePasswordActivity.class);
				startActivity(it);
			} else if (PreferenceStore.getGestureType(AppContext.appContext).equals("2")) {// 如果之前九键密码设置过
				it.putExtra("type", 1);
				it.putExtra("from", "shoushi");
				it.setClass(this, LockNumberPage.class);
				startActivity(it);
			} else {
				// With no stored type, the creation screen opens without extras.
				it.setClass(this, CreateGesturePasswordActivity.class);
				startActivity(it);
			}
			break;
		case R.id.choose_num:
			ApiClient.reportAction(this, 10318,
					"点击数字解锁设置", "");
			
			if (PreferenceStore.getGestureType(AppContext.appContext).equals("1")) {// 如果之前图形密码设置过
				it.putExtra("from", "shuzi");
				it.setClass(this, GuideGesturePasswordActivity.class);
				startActivity(it);
			} else if (PreferenceStore.getGestureType(AppContext.appContext).equals("2")) {// 如果之前九键密码设置过

				it.putExtra("type", 1);
				it.putExtra("from", "shuzi");
				it.setClass(this, LockNumberPage.class);
				startActivity(it);
			} else {
				// Type 0 sets this apart from the stored-type case above, which sends type 1 with
				// a "from" extra.
				it.putExtra("type", 0);
				it.setClass(this, LockNumberPage.class);
				startActivity(it);
			}
			break;
		}
	}
}
