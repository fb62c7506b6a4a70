/*
 * Builds a settings tab page from the setting_activity layout, binding its rows and toggles in the
 * constructor and handling clicks either through this class's onClick(View) switch or through
 * per-view anonymous listeners. Each toggle is restored from PreferenceStore and writes its new
 * state back under the same key, usually reporting an action code through ApiClient when it
 * changes. onResume resets the one-shot FAQ guard and the About debounce, and refreshes the
 * gesture lock label. Click handlers launch other activities, an update check whose result fills a
 * reusable dialog, and an exit confirmation that stops the lock screen and download services.
 */
package com.quabemex.dianjing.ui.page;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.LockScreenService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.gesturepsw.PasswordOptionsActivity;
import com.quabemex.dianjing.ui.AboutActivity;
import com.quabemex.dianjing.ui.FeedbackActivity;
import com.quabemex.dianjing.ui.MainActivity;
import com.quabemex.dianjing.ui.UnLockActivity;
import com.quabemex.dianjing.ui.base.BasePage;
import com.quabemex.dianjing.ui.freeData.FreeDataActivity;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.util.download.DownloadService;
import com.quabemex.dianjing.util.download.NetworkUtil;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.MediaUtil;
import com.quabemex.dianjing.util.AppUpdater;
import com.quabemex.dianjing.util.VersionUtil;
import com.quabemex.freedatasdk.FreeDataStoreImpl;

import java.io.IOException;

import org.json.JSONException;

public class SettingPage2 extends BasePage implements View.OnClickListener {

	private RelativeLayout faqLayout;
	private RelativeLayout aboutLayout;
	/**
	 * Created lazily on the first update result and reused for later results, so repeated checks
	 * refill one dialog rather than stacking new ones.
	 */
	private AlertDialog updateDialog;
	private RelativeLayout updateLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout problemsLayout;
	/**
	 * Set once the FAQ page is launched so that further taps do nothing; only onResume clears it,
	 * which allows one WebActivity per visit to this page.
	 */
	private boolean webOpened = false;
	private TextView lockStatusText;
	private RelativeLayout lockHomeLayout;
	private RelativeLayout appVersionLayout;
	private TextView versionSwitchText;
	private ToggleButton appVersionToggle;
	private FreeDataStoreImpl freeDataHelper;
	private ToggleButton wallpaperToggle;
	private ToggleButton adToggle;
	private View unlockLayout;
	private RelativeLayout feedbackRow;
	private RelativeLayout problemsRow;
	private RelativeLayout aboutRow;
	private RelativeLayout exitLayout;
	private AlertDialog exitDialog;
	private View freeDataLayout;
	private TextView freeDataTipText;
	private ImageView redDot;
	private ImageView backgroundImage;
	private RelativeLayout titleLayout;
	private ImageView returnImage;
	/**
	 * Debounce flag for the About row: cleared on each tap and set again 1000 ms later by the
	 * handler, or earlier by onResume.
	 */
	private boolean aboutClickEnabled = true;
	private TextView versionText;
	private ToggleButton updateToggle;
	/**
	 * Bound to the looper of the thread that builds the page, so the delayed About re-enable runs
	 * on that same thread.
	 */
	private Handler handler = new Handler();
	private Context context;
	private View settingView;
	private LayoutInflater inflater;
	private ToggleButton autoPlayToggle;
	private String pageName = "PageLeft";

	public SettingPage2(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns this page itself, so root.findViewById and the
		// page's own findViewById search the same view tree.
		settingView = inflater.inflate(R.layout.setting_activity, this, true);
		bindViews(settingView);
	}

	private void bindViews(View root) {

		feedbackLayout = (RelativeLayout) root.findViewById(R.id.rl_settring_feedback);
		problemsLayout = (RelativeLayout) root.findViewById(R.id.rl_settring_problems);// 问题
		updateLayout = (RelativeLayout) root.findViewById(R.id.rl_setting_update);
		aboutLayout = (RelativeLayout) root.findViewById(R.id.rl_setting_about);// 关于我们

		feedbackLayout.setOnClickListener(this);
		problemsLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);

		RelativeLayout gestureLayout = (RelativeLayout) root.findViewById(R.id.rl_settring_gespsw); // 手势密码
		gestureLayout.setOnClickListener(this);

		RelativeLayout customWallpaperLayout = (RelativeLayout) root.findViewById(R.id.rl_settring_custom_wallpaper); // 自定义壁纸
		customWallpaperLayout.setOnClickListener(this);

		redDot = (ImageView) root.findViewById(R.id.red);
		lockStatusText = (TextView) root.findViewById(R.id.jiesuo_setting_text);
		// This is the same view ID as problemsLayout, and a view holds a single click listener, so
		// the anonymous listener below replaces this class's listener for that row.
		faqLayout = (RelativeLayout) root.findViewById(R.id.rl_settring_problems);
		faqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ApiClient.reportAction(context, 14023, "查看常见问题", "");
				// All three branches pick the same address, so the build flags do not change where
				// the FAQ opens.
				if (!webOpened) {
					String mUrl;
					if (AppConfig.isDebugBuild) {
						mUrl = "http://faq.example";
					} else {
						mUrl = AppContext.useTestServer ? "http://faq.example" : "http://faq.example";
					}
					intent.setClass(context, WebActivity.class);
					intent.putExtra("url", mUrl);
					intent.putExtra("from", "0");
					context.startActivity(intent);
					webOpened = true;
				}
			}
		});

		// 防止home键解锁
		lockHomeLayout = (RelativeLayout) findViewById(R.id.isfirst);
		lockHomeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ApiClient.reportAction(context, 14017, "防止home键解锁设置进入菜单", "");
				intent.putExtra("from", "setting");
				SettingPage2.this.context.startActivity(intent.setClass(SettingPage2.this.context, UnLockActivity.class));
			}
		});

		// 切换应用内版本
		appVersionLayout = (RelativeLayout) findViewById(R.id.rl_change_to_app_version);
		appVersionLayout.setVisibility(View.GONE);
		versionSwitchText = (TextView) findViewById(R.id.tv_change_LR_page_version);
		appVersionToggle = (ToggleButton) findViewById(R.id.app_version_togbtn);
		// The listener is attached before setChecked below, so restoring a true value fires it
		// once, which rewrites the preference and sets the label. Restoring false fires nothing,
		// because the toggle starts unchecked and its state does not change.
		appVersionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					versionSwitchText.setText("切换到客户端版本");
				} else {
					versionSwitchText.setText("切换到H5版本");
				}
				PreferenceStore.setBoolean("change_to_app_version", isChecked);
			}
		});

		freeDataHelper = new FreeDataStoreImpl();
		// 切换应用内版本
		appVersionToggle.setChecked(PreferenceStore.getBooleanWithDefault("change_to_app_version", AppConfig.USE_H5_PAGES));
		// The label is set again here because the listener above does not fire when the restored
		// value matches the toggle's initial unchecked state.
		if (PreferenceStore.getBooleanWithDefault("change_to_app_version", AppConfig.USE_H5_PAGES)) {
			versionSwitchText.setText("切换到客户端版本");
		} else {
			versionSwitchText.setText("切换到H5版本");
		}

		// 壁纸,广告,提示控件
		backgroundImage = (ImageView) findViewById(R.id.ll_setting_bg);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		returnImage = (ImageView) findViewById(R.id.iv_setting_return);
		// As a tab there is nothing to return to, and the host activity has no onClick(View).
		returnImage.setVisibility(View.GONE);
		wallpaperToggle = (ToggleButton) findViewById(R.id.wallpaper_togbtn);
		adToggle = (ToggleButton) findViewById(R.id.advertising_togbtn);
		updateToggle = (ToggleButton) findViewById(R.id.updata_togbtn);
		feedbackRow = (RelativeLayout) findViewById(R.id.rl_settring_feedback);
		problemsRow = (RelativeLayout) findViewById(R.id.rl_settring_problems);
		unlockLayout = findViewById(R.id.rl_settring_unlock);
		unlockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String brand = Build.MANUFACTURER.toLowerCase().trim();
				Intent toUnlockSystemScreen = new Intent();
				// One manufacturer gets a launcher intent for the settings package. Every other
				// device targets the lock screen chooser activity directly.
				if (brand.contains("xiaomi")) {
					toUnlockSystemScreen.addCategory(Intent.CATEGORY_LAUNCHER);
					toUnlockSystemScreen.setPackage("com.android.settings");
				} else {
					toUnlockSystemScreen.setAction("com.android.settings.SETUP_LOCK_SCREEN");
					toUnlockSystemScreen.setClassName("com.android.settings", "com.android.settings.ChooseLockGeneric");
				}
				// NEW_TASK lets the start succeed even when the context is not an Activity.
				toUnlockSystemScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A device without the target activity throws here; the toast is the user's only
				// feedback. The action report below is sent whether or not the start succeeded.
				try {
					SettingPage2.this.context.startActivity(toUnlockSystemScreen);
				} catch (Exception e) {
					Toast.makeText(SettingPage2.this.context, R.string.gotoSettingFailTips, Toast.LENGTH_SHORT).show();
					LogUtil.error("rl_settring_unlock", e);
				}
				ApiClient.reportAction(SettingPage2.this.context, 14016, "关闭系统锁屏", "");
			}
		});
		versionText = (TextView) findViewById(R.id.version_text);
		versionText.setText(VersionUtil.getVersionName(context));
		aboutRow = (RelativeLayout) findViewById(R.id.rl_setting_about);
		exitLayout = (RelativeLayout) findViewById(R.id.exit);
		exitLayout.setVisibility(View.GONE);
		exitLayout.setOnClickListener(this);
		freeDataLayout = findViewById(R.id.rl_settring_freeData);
		freeDataTipText = (TextView) findViewById(R.id.freeDataTip);
		freeDataLayout.setVisibility(View.GONE);

		// The stored value must parse as an integer, or parseInt throws and the constructor fails.
		// Example: stored "25" and installed versionCode 24 show the red dot; when the server
		// version is equal or lower, the dot keeps its layout visibility.
		int serverVersion = Integer.parseInt(PreferenceStore.getStringWithDefault("serverversion", "1"));
		int version = VersionUtil.getVersionCode(context);
		if (serverVersion > version) {
			redDot.setVisibility(View.VISIBLE);
		}

		// States are restored before the listeners are attached, so this setup neither reports
		// actions nor writes the preferences back.
		wallpaperToggle.setChecked(PreferenceStore.getBooleanWithDefault("automatic_wallpaper", true));
		updateToggle.setChecked(PreferenceStore.getBooleanWithDefault("updata", true));
		adToggle.setChecked(PreferenceStore.getBooleanWithDefault("advertising", true));

		// 设置切换按钮的监听器
		wallpaperToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ApiClient.reportAction(context, 14013, "打开壁纸切换", "");
				} else {
					ApiClient.reportAction(context, 14014, "关闭壁纸切换", "");
				}
				PreferenceStore.setBoolean("automatic_wallpaper", isChecked);
			}
		});

		updateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ApiClient.reportAction(context, 14003, "打开提示", "");
				} else {
					ApiClient.reportAction(context, 14004, "关闭提示", "");
				}
				PreferenceStore.setBoolean("updata", isChecked);
			}
		});

		adToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ApiClient.reportAction(context, 14006, "打开广告", "");
				} else {
					ApiClient.reportAction(context, 14007, "关闭广告", "");
				}
				PreferenceStore.setBoolean("advertising", isChecked);
			}
		});

		TextView tv_version = (TextView) root.findViewById(R.id.tv_version);
		tv_version.setText(VersionUtil.getVersionName(context));

		autoPlayToggle = (ToggleButton) root.findViewById(R.id.auto_play_togbtn);
		// Restored before the listener is added, for the same reason as the toggles above; the key
		// defaults to true when it is absent.
		autoPlayToggle.setChecked(PreferenceStore.getBooleanWithDefault("auto_play", true));
		autoPlayToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ApiClient.reportAction(context, 14048, "打开自动播放", "");
				} else {
					ApiClient.reportAction(context, 14047, "关闭自动播放", "");
				}
				PreferenceStore.setBoolean("auto_play", isChecked);
			}
		});

	}

	@Override
	public void load() {

	}

	@Override
	public void stop() {

	}

	@Override
	public void onResume() {
		super.onResume();
		webOpened = false;
		// 设置背景透明度
		backgroundImage.setImageDrawable(new ColorDrawable(Color.parseColor("#66000000")));
		// Gesture type "1" shows the pattern label, "2" the number label, and any other value
		// shows the none label.
		if (PreferenceStore.getGestureType(AppContext.appContext).equals("1")) {
			lockStatusText.setText(R.string.pattern);
		} else if (PreferenceStore.getGestureType(AppContext.appContext).equals("2")) {
			lockStatusText.setText(R.string.number);
		} else {
			lockStatusText.setText(R.string.no);
		}
		aboutClickEnabled = true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_settring_custom_wallpaper:
			((MainActivity) context).showWallpaperMenu();
			break;
		case R.id.rl_settring_freeData:
			freeDataHelper.startRegisterActivity(context, FreeDataActivity.class);
			break;
		case R.id.rl_settring_gespsw:
			ApiClient.reportAction(context, 10303, "点击解锁设置进入菜单", "");
			context.startActivity(intent.setClass(context, PasswordOptionsActivity.class));
			break;
		case R.id.rl_setting_update:
			LogUtil.debug("tester", "shezhizheli");
			if (NetworkUtil.isNetworkAvailable(context)) {
				// The result arrives through the callback. onNewVersion fills the dialog and
				// onError maps the failure to a toast.
				AppUpdater.checkAppVersion(v, true, 2, new AppUpdater.UpdateCallback() {
					@Override
					public void onNewVersion(final String appUrl, String updateInfo, final String version) {
						if (updateDialog == null) {
							updateDialog = new AlertDialog.Builder(getContext()).create();
							// setContentView runs after show(), because an AlertDialog installs
							// its own layout when it is first shown and would otherwise replace
							// the custom one.
							if (!updateDialog.isShowing()) {
								updateDialog.show();
							}
						} else if (!updateDialog.isShowing()) {
							updateDialog.show();
						}
						updateDialog.setCanceledOnTouchOutside(true);
						updateDialog.setCancelable(true);
						Window window = updateDialog.getWindow();
						// Width is three quarters of the screen, for example 1080 - 270 = 810 px,
						// with the height wrapping the content.
						window.setLayout(AppConfig.screenWidth - AppConfig.screenWidth / 4, WindowManager.LayoutParams.WRAP_CONTENT);
						window.setContentView(R.layout.step_dialog_layout);
						WindowManager.LayoutParams lp = window.getAttributes();
						// With the default centred gravity, a y offset of -30 lifts the dialog 30
						// px above the centre.
						lp.y = -30;
						window.setAttributes(lp);
						Button submit_btn = (Button) window.findViewById(R.id.submit_btn);
						TextView step3_top_text = (TextView) window.findViewById(R.id.tv_dialog_title_text);
						step3_top_text.setText("版本更新");

						TextView step3_bottom_text = (TextView) window.findViewById(R.id.step3_text_dialog);
						step3_bottom_text.setText(updateInfo);

						ImageView dismissImg = (ImageView) window.findViewById(R.id.iv_dialog_dismiss);

						submit_btn.setText("确定");
						submit_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateDialog.cancel();
								updateDialog.dismiss();
								ApiClient.reportAction(AppContext.appContext, 14005, "主动更新版本" + version, "");
								// The download uses the application context, so it does not depend
								// on this page or its dialog staying alive.
								MediaUtil.downloadUpdate(AppContext.appContext, appUrl, version);
							}

						});
						dismissImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateDialog.cancel();
								updateDialog.dismiss();
							}

						});
					}

					@Override
					public void onError(Exception e) {
						// Only parse and network failures show a toast. Any other exception type
						// ends the check silently.
						if (e instanceof JSONException) {
							Toast.makeText(context, R.string.updateFail, Toast.LENGTH_SHORT).show();
						} else if (e instanceof IOException) {
							Toast.makeText(context, R.string.netError, Toast.LENGTH_SHORT).show();
						}
					}
				}, context);
			} else
				Toast.makeText(context, R.string.netError, Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_settring_feedback:
			ApiClient.reportAction(context, 14001, "进入联系我们", "");
			context.startActivity(intent.setClass(context, FeedbackActivity.class));
			break;
		case R.id.rl_setting_about:
			// The flag is cleared on every tap, even one that was ignored, and each tap posts its
			// own re-enable. Example: taps at 0 ms and 500 ms open one AboutActivity, and the
			// first runnable re-enables clicks at 1000 ms.
			if (aboutClickEnabled) {
				Intent about = new Intent(context, AboutActivity.class);
				context.startActivity(about);
				ApiClient.reportAction(context, 14024, "点击关于我们", "");
			}
			aboutClickEnabled = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					aboutClickEnabled = true;
				}
			}, 1000);
			break;
		case R.id.exit:
			if (exitDialog == null) {
				exitDialog = new AlertDialog.Builder(getContext()).create();
				if (!exitDialog.isShowing()) {
					exitDialog.show();
				}
			} else if (!exitDialog.isShowing()) {
				exitDialog.show();
			}
			exitDialog.setCanceledOnTouchOutside(true);
			exitDialog.setCancelable(true);
			Window window = exitDialog.getWindow();
			// This dialog is four fifths of the screen wide, for example 1080 - 216 = 864 px.
			window.setLayout(AppConfig.screenWidth - AppConfig.screenWidth / 5, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setContentView(R.layout.step_dialog_layout);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.y = -30;
			window.setAttributes(lp);
			Button submit_btn = (Button) window.findViewById(R.id.submit_btn);

			TextView step3_bottom_text = (TextView) window.findViewById(R.id.step3_text_dialog);
			step3_bottom_text.setText(R.string.isExitdianjing);

			ImageView dismissImg = (ImageView) window.findViewById(R.id.iv_dialog_dismiss);

			submit_btn.setText("确定");
			submit_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ApiClient.reportAction(context, 14025, "点击退出锁屏按钮", "");

					// The flag and timestamp are written before the broadcast and service starts,
					// so anything those components read from PreferenceStore already sees the exit
					// state.
					PreferenceStore.setBoolean("close_self", true);
					PreferenceStore.setLong("offlinelimittime", System.currentTimeMillis());
					context.sendBroadcast(new Intent("dianjing.intent.action.SCREEN_OFF"));

					Intent i = new Intent();
					i.putExtra("exit", true);
					i.setComponent(new ComponentName(context, LockScreenService.class));
					context.startService(i);

					// The same Intent object is reused here, so the DownloadService start also
					// carries exit=true alongside the action and type 7.
					i.setAction("com.dianjing.download");
					i.setComponent(new ComponentName(context, DownloadService.class));
					i.putExtra("type", 7);
					context.startService(i);
				}

			});
			dismissImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the dismiss icon and the update dialog's icon close their dialog
					// without changing any stored state.
					exitDialog.cancel();
					exitDialog.dismiss();
				}

			});
			break;
		}
	}

}
