/*
 * Gives the same unlock-mode options as a page drawn inside a supplied frame instead of as an
 * activity. createAndAttachView inflates the layout, binds the views and then sets the displayed
 * state. That state is set again only when a screen-on resume carries the set_lockscreen_finish
 * action. Navigation goes through showPage with a Bundle in place of Intent extras, and
 * finish(View) closes the page with stopSelf. The screen on and off hooks do nothing, so unlike
 * the activity version this page stays open when the display turns off.
 */
package com.quabemex.dianjing.gesturepsw;

import android.content.Context;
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
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.page.LockNumberStandOutPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

public class PasswordOptionsPage extends BaseStandOutPage implements
		View.OnClickListener {
	
	protected FrameLayout guideLayout;
	private ImageView wuImage,shuziImage,shoushiImage;
	private ToggleButton emergencyUnlockToggle;
	
	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		// Because attachToRoot is true, inflate returns frame itself, so bindViews searches the
		// whole frame.
		View root = mLayoutInflater.inflate(R.layout.gesturepassword_choose, frame, true);
		
		bindViews(root);
		// bindViews must run first, because refreshState uses the image fields and guideLayout
		// that it assigns.
		refreshState();
	}

	@Override
	protected void onScreenOnResume(Context context, Intent intent) {
		// Putting the constant first means a null action just skips the refresh. Every intent,
		// matching or not, is still passed on to super afterward.
		if ("dianjing.intent.action.set_lockscreen_finish".equals(intent.getAction())) {
			refreshState();
		}
		
		super.onScreenOnResume(context, intent);
	}
	
	@Override
	protected void onScreenOn() {
	}

	@Override
	protected void onScreenOff() {
	}
	
	private void bindViews(View container) {
		guideLayout = (FrameLayout)container.findViewById(R.id.guide_yanzheng_layout);
		wuImage = (ImageView) container.findViewById(R.id.choose_wu_image);
		shuziImage = (ImageView) container.findViewById(R.id.choose_shuzi_image);
		shoushiImage = (ImageView) container.findViewById(R.id.choose_shoushi_image);
		
		emergencyUnlockToggle = (ToggleButton)container.findViewById(R.id.emergencyUnLock_togbtn);
		
		// The saved value is restored before the listener is attached, so no report is sent for
		// it; the default is checked.
		emergencyUnlockToggle.setChecked(PreferenceStore.getBooleanWithDefault(
				"is_openemergencyUnLock", true));
		
		emergencyUnlockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The preference is saved first, then the change is reported: 14018 for on, 14019
				// for off.
				PreferenceStore.setBoolean("is_openemergencyUnLock", isChecked);
				if (isChecked) {
					ApiClient.reportAction(PasswordOptionsPage.this, 14018, "应急解锁开","");
				} else {
					ApiClient.reportAction(PasswordOptionsPage.this, 14019, "应急解锁关","");
				}
			}
		});
	}
	
	protected void refreshState() {
		// The stored type picks the single visible image: "1" shows shoushiImage, "2" shows
		// shuziImage, and anything else shows wuImage.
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
		
		// This is applied on every refresh, so the background follows the current value of the
		// shared AppContext.guideBackground.
		guideLayout.setBackgroundDrawable(AppContext.guideBackground);
	}

	public void finish(View view) {
		stopSelf();
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		// The Bundle carries the same "from" and "type" keys the activity puts in Intent extras.
		// It is passed to showPage with id 0.
		Bundle data = new Bundle();
		switch (v.getId()) {
		case R.id.choose_wu:
			ApiClient.reportAction(this, 10317,
					"设置其他解锁方式后点击无解锁", "");

			if (PreferenceStore.getGestureType(AppContext.appContext).equals("1")) {// 如果之前图形密码设置过
				data.putString("from", "wu");
				showPage(GuideGesturePasswordPage.class, 0, data);
			} else if (PreferenceStore.getGestureType(AppContext.appContext).equals("2")) {// 如果之前九键密码设置过

				data.putInt("type", 1);
				data.putString("from", "wu");
				showPage(LockNumberStandOutPage.class, 0, data);
			} else {
				// Reached only when the type is neither "1" nor "2". "0" is stored and the images
				// update without opening a new page.
				PreferenceStore.setGestureType(getApplicationContext(), "0");
				wuImage.setVisibility(View.VISIBLE);
				shuziImage.setVisibility(View.GONE);
				shoushiImage.setVisibility(View.GONE);
			}
			break;
		case R.id.choose_shoushi:
			ApiClient.reportAction(this, 10319,
					"点击图案解锁设置", "");
			if (PreferenceStore.getGestureType(AppContext.appContext).equals("1")) {// 如果之前图形密码设置过
				data.putString("from", "shoushi");
				showPage(GuideGesturePasswordPage.class, 0, data);
			} else if (PreferenceStore.getGestureType(AppContext.appContext).equals("2")) {// 如果之前九键密码设置过
				data.putString("from", "shoushi");
				data.putInt("type", 1);
				showPage(LockNumberStandOutPage.class, 0, data);
			} else {
				// With no stored type, the creation page opens through the overload that takes no
				// id or data.
				showPage(CreateGesturePasswordPage.class);
			}
			break;
		case R.id.choose_num:
			ApiClient.reportAction(this, 10318,
					"点击数字解锁设置", "");
			// The stored type is logged before branching on it.
			LogUtil.print("点击数字----old密码type：："+PreferenceStore.getGestureType(AppContext.appContext));
			if (PreferenceStore.getGestureType(AppContext.appContext).equals("1")) {// 如果之前图形密码设置过
				data.putString("from", "shuzi");
				showPage(GuideGesturePasswordPage.class, 0, data);
			} else if (PreferenceStore.getGestureType(AppContext.appContext).equals("2")) {// 如果之前九键密码设置过

				data.putInt("type", 1);
				data.putString("from", "shuzi");
				showPage(LockNumberStandOutPage.class, 0, data);
			} else {
				// Type 0 marks the no-stored-type case, while the branch above sends 1 along with
				// "from".
				data.putInt("type", 0);
				showPage(LockNumberStandOutPage.class, 0, data);
			}
			break;
		}
	}
}
