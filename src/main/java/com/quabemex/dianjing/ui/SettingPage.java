/*
 * Runs a settings screen inside a StandOut floating window. createAndAttachView inflates the
 * layout, lets initViews bind the rows and wire the H5/app-version toggle, then restores three
 * more toggles from PreferenceStore. Each toggle listener reports an action and saves its new
 * value under the key it was read from. onClick handles row taps by view id, and onReceiveData
 * calls refreshUnlockState to reset the click guards, redraw the background and show the current
 * gesture-password type.
 */
package com.quabemex.dianjing.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.Debug;
import com.quabemex.dianjing.LockScreenService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.gesturepsw.PasswordOptionsPage;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.freeData.FreeDataActivity;
import com.quabemex.dianjing.ui.webView.WebNewsDetialPage;
import com.quabemex.dianjing.util.AppUpdater;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.VersionUtil;
import com.quabemex.dianjing.util.download.DownloadService;
import com.quabemex.dianjing.util.download.NetworkUtil;
import com.quabemex.freedatasdk.FreeDataStoreImpl;

import wei.mark.standout.StandOutWindow;

/**
 * 
 * 系统设置页面
 */
public class SettingPage extends BaseStandOutPage implements
		View.OnClickListener {

	private RelativeLayout isFirstLayout;// 首次使用
	private RelativeLayout exitButton;
	private RelativeLayout feedbackLayout;// 联系我们

	private TextView versionText;// 给版本号赋值
	private TextView unlockStatusText;// 锁屏显示状态
	private ToggleButton updateToggle;
	private ToggleButton wallpaperToggle;
	private ToggleButton advertisingToggle;
	private RelativeLayout problemsLayout;// 问题反馈
	private RelativeLayout problemsRow;
	private RelativeLayout titleLayout;
	private ImageView returnIcon;// 返回键图标
	private View unlockLayout;// 锁屏设置
	/**
	 * Public and static, so the value is shared across instances; it is set after the problems
	 * page is opened, and this class clears it only in refreshUnlockState, so the page opens once
	 * per refresh.
	 */
	public static boolean problemsOpened = false;// 防止重复打开 问题反馈H5页
	private Handler handler = new Handler();
	/**
	 * Set false on an about tap and set true again 1000 ms later by a posted runnable or earlier
	 * by refreshUnlockState.
	 */
	private boolean aboutEnabled = true;// 防止快速点击关于屏幕
	private RelativeLayout aboutLayout;// 关于屏幕
	private ImageView settingBg; /* 设置页面背景 */
	private AlertDialog exitDialog;
	private View freeDataLayout;// 免流量下载
	private RelativeLayout appVersionLayout; /* 切换到app版本 */
	private TextView appVersionText; /* 切换到app版本 */
	private ToggleButton appVersionToggle; /* 切换到app版本 */

	private FreeDataStoreImpl freeDataManager;
	private TextView freeDataTipText; /* 免流量下载小标签提示文字 */
	private ImageView redDot;
	/**
	 * Must run before refreshUnlockState and the toggle code in createAndAttachView, which use the
	 * fields assigned here.
	 */
	private void initViews(View contentView) {
		redDot=(ImageView) contentView.findViewById(R.id.red);
		unlockStatusText = (TextView) contentView
				.findViewById(R.id.jiesuo_setting_text);
		problemsLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_settring_problems);
		problemsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				@SuppressWarnings("unused")
				Intent in = new Intent();

				// The action is reported on every tap, even when problemsOpened blocks the page
				// from opening again.
				ApiClient.reportAction(SettingPage.this, 14023, "查看常见问题",
						"");
				if (!problemsOpened) {// 未被打开过
					String mUrl;
					if (AppConfig.isDebugBuild) {
						mUrl = "http://bugs.example/";
					} else {
						if (AppContext.isTestEnvironment) {
							mUrl = "http://bugs.example/";
						} else {
							mUrl = "http://bugs.example/";
						}
					}
					// The page is shown first and then sent a bundle holding the URL and a from
					// value of 5, with request code 0.
					showPage(WebNewsDetialPage.class);

					Bundle args = new Bundle();
					args.putString("newsurl", mUrl);
					args.putInt("from", 5);
					sendData(0, WebNewsDetialPage.class, 0, 0, args);
					// Further taps do nothing until refreshUnlockState clears the flag.
					SettingPage.problemsOpened = true;

				}

			}
		});
		isFirstLayout = (RelativeLayout) contentView.findViewById(R.id.isfirst);
		isFirstLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		appVersionLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_change_to_app_version);
		// The row starts hidden, but its toggle is still restored and listened to in
		// createAndAttachView.
		appVersionLayout.setVisibility(View.GONE);
		appVersionText = (TextView) contentView
				.findViewById(R.id.tv_change_LR_page_version);

		appVersionToggle = (ToggleButton) contentView
				.findViewById(R.id.app_version_togbtn);

		appVersionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)// 切换到客户端版本
				{
					appVersionText.setText("切换到客户端版本");
				} else // 切换到H5版本
				{
					appVersionText.setText("切换到H5版本");
				}
				// Saved under the same key that createAndAttachView reads, with
				// AppConfig.USE_H5_PAGES as its default.
				PreferenceStore.setBoolean("change_to_app_version", isChecked);
			}
		});

		settingBg = (ImageView) contentView.findViewById(R.id.ll_setting_bg);
		titleLayout = (RelativeLayout) contentView
				.findViewById(R.id.title_layout);
		returnIcon = (ImageView) contentView
				.findViewById(R.id.iv_setting_return);

		wallpaperToggle = (ToggleButton) contentView
				.findViewById(R.id.wallpaper_togbtn);
		advertisingToggle = (ToggleButton) contentView
				.findViewById(R.id.advertising_togbtn);
		updateToggle = (ToggleButton) contentView
				.findViewById(R.id.updata_togbtn);
		feedbackLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_settring_feedback);
		problemsRow = (RelativeLayout) contentView
				.findViewById(R.id.rl_settring_problems);
		unlockLayout = contentView.findViewById(R.id.rl_settring_unlock);
		unlockLayout.setOnClickListener(this);
		versionText = (TextView) contentView.findViewById(R.id.version_text);// 显示版本号
		versionText.setText(VersionUtil.getVersionName(this));// 在text上显示版本号

		aboutLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_setting_about);
		exitButton = (RelativeLayout) contentView.findViewById(R.id.exit);
		exitButton.setVisibility(View.GONE);
		freeDataLayout = contentView.findViewById(R.id.rl_settring_freeData);// 免流量下载

		freeDataTipText = (TextView) contentView.findViewById(R.id.freeDataTip);

		freeDataLayout.setVisibility(View.GONE);
		// The stored server version is parsed as an int, with "1" as the default; a non-numeric
		// stored value throws NumberFormatException. Example: stored "12" and installed version
		// code 10 gives 12 > 10, so the dot is shown. Nothing in this method hides it.
		if (Integer.parseInt(PreferenceStore.getStringWithDefault(
				"serverversion", "1")) > VersionUtil
				.getVersionCode(getApplicationContext())) {
			redDot.setVisibility(View.VISIBLE);
		}
		settingBg.setBackgroundDrawable(AppContext.backgroundDrawable);
	}

	protected void refreshUnlockState() {
		problemsOpened = false;
		// Draws a semi-transparent black image over the shared background drawable, which dims it.
		settingBg.setImageDrawable(new ColorDrawable(Color
				.parseColor("#66000000")));
		settingBg.setBackgroundDrawable(AppContext.backgroundDrawable);
		// Gesture type "1" shows the pattern label and "2" the number label; any other value shows
		// the no-password label.
		if (PreferenceStore.getGestureType(AppContext.appContext)
				.equals("1")) {
			// 图案密码
			unlockStatusText.setText(R.string.pattern);
		} else if (PreferenceStore.getGestureType(
				AppContext.appContext).equals(
				"2")) {
			// 数字密码
			unlockStatusText.setText(R.string.number);
		} else {
			// 无密码
			unlockStatusText.setText(R.string.no);
		}
		// Re-enables the about row even if a debounce runnable is still pending.
		aboutEnabled = true;
	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
		// The labels and guards are refreshed before the data is passed on to the superclass.
		refreshUnlockState();
		super.onReceiveData(id, requestCode, data, fromCls, fromId);
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		View contentView = mLayoutInflater.inflate(R.layout.setting_activity,
				frame, true);
		initViews(contentView);


		
		// Used only by the free-data branch of onClick; initViews hides that row.
		freeDataManager = new FreeDataStoreImpl();

		// setChecked fires the listener set in initViews only when the checked state changes. So a
		// stored false on an unchecked button leaves the label unset, which is why the if below
		// sets it as well.
		appVersionToggle.setChecked(PreferenceStore.getBooleanWithDefault(
				"change_to_app_version", AppConfig.USE_H5_PAGES));

		if (PreferenceStore.getBooleanWithDefault("change_to_app_version",
				AppConfig.USE_H5_PAGES))// 切换到客户端版本
		{
			appVersionText.setText("切换到客户端版本");
		} else // 切换到H5版本
		{
			appVersionText.setText("切换到H5版本");
		}

		// These three are restored before their listeners are attached, so restoring them neither
		// reports actions nor writes the preferences back.
		wallpaperToggle.setChecked(PreferenceStore.getBooleanWithDefault(
				"automatic_wallpaper", true));
		updateToggle.setChecked(PreferenceStore.getBooleanWithDefault(
				"updata", true));
		advertisingToggle.setChecked(PreferenceStore.getBooleanWithDefault(
				"advertising", true));

		wallpaperToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ApiClient.reportAction(SettingPage.this, 14013, "打开壁纸切换",
							"");
				} else {
					ApiClient.reportAction(SettingPage.this, 14014, "关闭壁纸自动切换",
							"");
				}

				// Written under the key read above, so the next createAndAttachView restores this
				// state.
				PreferenceStore.setBoolean("automatic_wallpaper", isChecked);
			}
		});
		updateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ApiClient.reportAction(SettingPage.this, 14003, "打开提示",
							"");
				} else {
					ApiClient.reportAction(SettingPage.this, 14004, "关闭提示",
							"");
				}
				// The key is "updata", the spelling used when the value was read above.
				PreferenceStore.setBoolean("updata", isChecked);
			}
		});
		
		advertisingToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ApiClient.reportAction(SettingPage.this, 14006,
									"打开广告", "");
						} else {
							ApiClient.reportAction(SettingPage.this, 14007,
									"关闭广告", "");
						}

						// Like the other toggles, it reports first and then saves the new state.
						PreferenceStore.setBoolean("advertising", isChecked);
					}
				});

	}

	@Override
	protected void onScreenOn() {
		
	}

	@Override
	protected void onScreenOff() {

	}

	@Override
	public void onClick(View arg1) {
		Intent in = new Intent();
		// A labelled block; the default case breaks out of it, which ends the method just as a
		// plain break would.
		override: {
			switch (arg1.getId()) {
			case R.id.iv_setting_return:
				stopSelf();
				break;
			case R.id.rl_settring_freeData:// 跳转至免流量下载页面
				freeDataManager.startRegisterActivity(this,
						FreeDataActivity.class);
				break;
			case R.id.rl_settring_unlock:// 跳转手机锁屏设置
				// The manufacturer name is lowercased and trimmed before matching. One brand gets
				// the settings app's launcher entry by package; every other device targets the
				// lock-screen chooser class directly.
				String brand = Build.MANUFACTURER.toLowerCase().trim();
				Intent toUnlockSystemScreen = new Intent();
				if (brand.contains("xiaomi")) {
					toUnlockSystemScreen.addCategory(Intent.CATEGORY_LAUNCHER);
					toUnlockSystemScreen.setPackage("com.android.settings");
				} else {
					toUnlockSystemScreen
							.setAction("com.android.settings.SETUP_LOCK_SCREEN");
					toUnlockSystemScreen.setClassName("com.android.settings",
							"com.android.settings.ChooseLockGeneric");
				}
				// Needed because the activity is started from a service context rather than from
				// an activity.
				toUnlockSystemScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// If the start fails, a toast is shown and the error logged; the action below is
				// reported either way.
				try {
					Debug.instance.startActivity(toUnlockSystemScreen);
				} catch (Exception exception) {
					Toast.makeText(this, R.string.gotoSettingFailTips,
							Toast.LENGTH_SHORT).show();
					LogUtil.log("rl_settring_unlock", exception);
				}
				ApiClient
						.reportAction(this, 14016, "关闭系统锁屏", "");
				break;
			case R.id.rl_settring_gespsw:// 跳转手势密码
				ApiClient
						.reportAction(this, 10303, "点击解锁设置进入菜单", "");
				showPage(PasswordOptionsPage.class);
				break;
			case R.id.rl_setting_update:// 版本检测
				// Without a network, only the error toast is shown and no version check is made.
				if (NetworkUtil
						.isNetworkAvailable(getApplicationContext())) {
					AppUpdater.checkAppVersion(arg1, true, 2, null,
							getBaseContext());
					
				} else {
					Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case R.id.rl_settring_feedback:// 联系我们跳转
				ApiClient
						.reportAction(SettingPage.this, 14001, "进入联系我们",
								"");
				showPage(FeedbackPage.class);
				break;
			case R.id.rl_setting_about:// 跳转到关于我们页面
				// Debounce trace: a tap at 0 ms opens the page and clears the flag; a tap at 500
				// ms is skipped but posts another runnable; the first runnable sets the flag again
				// at 1000 ms.
				if (aboutEnabled) {
					showPage(AboutUsPage.class);
					ApiClient.reportAction(SettingPage.this,
							14024, "点击关于我们", "");
				}
				aboutEnabled = false;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						aboutEnabled = true;
					}
				}, 1000);
				break;
			case R.id.exit:
				LogUtil.log("alex", "1");
				new AlertDialog.Builder(SettingPage.this)
						.setMessage(R.string.note)
						.setMessage(R.string.isExitdianjing)
						.setPositiveButton(R.string.Determine,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										ApiClient
										.reportAction(SettingPage.this,
												14025,
												"点击退出锁屏按钮", "");
										// On confirm, the close flag and the current time in
										// milliseconds are saved before the services are told to
										// stop.
										PreferenceStore.setBoolean(
												"close_self", true);
										// 将禁用时间记录

										PreferenceStore.setLong(
												"offlinelimittime",
												System.currentTimeMillis());
										// The same intent is used twice: first it goes to
										// LockScreenService with exit=true, then it is given a new
										// action, component and type 7 for DownloadService, still
										// carrying the exit extra.
										Intent sintent = new Intent();
										sintent.putExtra("exit", true);

											sintent.setComponent(new ComponentName(
													SettingPage.this,
													LockScreenService.class));
										startService(sintent);

										sintent.setAction("com.dianjing.download");
										sintent.setComponent(new ComponentName(
												SettingPage.this,
												DownloadService.class));
										sintent.putExtra("type",
												7);
										startService(sintent);

										// Sent after both services have been started.
										sendBroadcast(new Intent(
												"dianjing.intent.action.SCREEN_OFF"));

									}
								}).setNegativeButton(R.string.cancel, null)
						.show();
				break;
			default:
				break override;
			}
		}
	}

}
