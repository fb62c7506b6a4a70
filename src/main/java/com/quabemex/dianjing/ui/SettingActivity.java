/*
 * Runs the settings screen of the lock-screen app. It looks up the layout's rows and toggles,
 * restores each toggle from PreferenceStore, and writes every change back under the same key. Many
 * user actions are also sent to ApiClient.reportAction with a numeric action id and a label.
 * initViews must run right after setContentView in onCreate, because every later step, onResume
 * included, uses the view fields it fills. Two boolean guards, webOpening and aboutEnabled, stop
 * repeated launches of the FAQ page and the about page, and onResume clears both when the activity
 * returns to the front.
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
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.freeData.FreeDataActivity;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.util.AppUpdater;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.MediaUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.VersionUtil;
import com.quabemex.dianjing.util.download.DownloadService;
import com.quabemex.dianjing.util.download.NetworkUtil;
import com.quabemex.freedatasdk.FreeDataStoreImpl;

import java.io.IOException;

import org.json.JSONException;

/**
 * The activity is its own View.OnClickListener, so onClick below handles taps for any view that
 * has it as listener, picking the action by view id.
 */
public class SettingActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Built while the activity is constructed on the main thread, so the delayed Runnable in
     * onClick resets aboutEnabled on the main looper and needs no locking.
     */
    private Handler handler = new Handler();

    private TextView lockTypeText;
    private RelativeLayout feedbackLayout;
    private RelativeLayout exitLayout;
    private RelativeLayout aboutLayout;
    private ToggleButton wallpaperToggle;
    private ToggleButton appVersionToggle;
    private RelativeLayout appVersionLayout;
    private ToggleButton updateToggle;

    private ToggleButton advertisingToggle;
    private View freeDataLayout;
    /**
     * Created in onCreate after initViews; only the free-data case in onClick uses it.
     */
    private FreeDataStoreImpl freeDataManager;
    private TextView freeDataTipText;

    private ImageView backImage;
    private TextView versionText;
    private ImageView backgroundImage;
    private TextView appVersionText;
    /**
     * Kept so that a second update check does not open another dialog while this one is still
     * showing.
     */
    private AlertDialog updateDialog;
    private RelativeLayout titleLayout;
    private ImageView redDot;
    private RelativeLayout homeLockLayout;

    /**
     * True from launching the FAQ WebActivity until the next onResume; while true, taps on the
     * problems row only report the action.
     */
    private boolean webOpening = false;
    private RelativeLayout problemsLayout;
    private View unlockLayout;
    private RelativeLayout problemsEntryLayout;

    /**
     * Cleared by each tap on the about row and set again one second later or by onResume, so rapid
     * taps start AboutActivity once.
     */
    private boolean aboutEnabled = true;

    /**
     * Binds every view field and wires the listeners that live on the views themselves; onCreate
     * and onResume dereference these fields, so it must run after setContentView and before either
     * of them uses a view.
     */
    private void initViews() {
        redDot = (ImageView) findViewById(R.id.red);
        lockTypeText = (TextView)findViewById(R.id.jiesuo_setting_text);
        // 初始化常见问题项
        problemsLayout = (RelativeLayout) findViewById(R.id.rl_settring_problems);
        problemsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Intent intent=new Intent();
                // The report is sent on every tap, even when webOpening blocks the page from
                // opening again.
                ApiClient.reportAction(SettingActivity.this,
                        14023,
                        "查看常见问题",
                        "");
                if (!webOpening) {
                    String mUrl;
                    // The URL is picked first by the debug-build flag, then, in release builds, by
                    // AppContext.useTestServer.
                    if (AppConfig.isDebugBuild) {
                        mUrl = "http://faq.example/";
                    } else {
                        if (AppContext.useTestServer) {
                            mUrl = "http://faq.example/";
                        } else {
                            mUrl = "http://faq.example/";
                        }
                    }
                    intent.setClass(SettingActivity.this, WebActivity.class);
                    intent.putExtra("url", mUrl);
                    intent.putExtra("from", "0");
                    startActivity(intent);
                    // Set only after startActivity, so a second tap before this activity resumes
                    // opens nothing; onResume sets it back to false.
                    webOpening = true;
                }
            }
        });
        // 初始化防止home键解锁设置项
        homeLockLayout = (RelativeLayout) findViewById(R.id.isfirst);
        homeLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                ApiClient.reportAction(SettingActivity.this,
                        14017,"防止home键解锁设置进入菜单","");
                intent.putExtra("from","setting");
                startActivity(intent.setClass(SettingActivity.this, UnLockActivity.class));
            }
        });
        // 初始化切换到app版
        appVersionLayout = (RelativeLayout) findViewById(R.id.rl_change_to_app_version);
        // The row for switching between H5 and client pages starts hidden, yet its toggle still
        // gets this listener and an initial state in onCreate.
        appVersionLayout.setVisibility(View.GONE);

        appVersionText = (TextView) findViewById(R.id.tv_change_LR_page_version);
        appVersionToggle = (ToggleButton) findViewById(R.id.app_version_togbtn);
        // Registered before onCreate calls setChecked, so that call fires this listener whenever
        // the restored value differs from the toggle's layout state, rewriting the same preference
        // and label. Checked makes the label offer the client version, unchecked the H5 version.
        // No action is reported for this toggle.
        appVersionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    appVersionText.setText("切换到客户端版本");
                } else {
                    appVersionText.setText("切换到H5版本");
                }
                PreferenceStore.setBoolean("change_to_app_version", isChecked);

            }
        });

        backgroundImage=(ImageView) findViewById(R.id.ll_setting_bg);
        titleLayout=(RelativeLayout) findViewById(R.id.title_layout);
        backImage = (ImageView) findViewById(R.id.iv_setting_return);
        wallpaperToggle = (ToggleButton) findViewById(R.id.wallpaper_togbtn);
        advertisingToggle = (ToggleButton) findViewById(R.id.advertising_togbtn);
        updateToggle = (ToggleButton) findViewById(R.id.updata_togbtn);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_settring_feedback);
        problemsEntryLayout = (RelativeLayout) findViewById(R.id.rl_settring_problems);
        unlockLayout = findViewById(R.id.rl_settring_unlock);
        unlockLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The manufacturer is lower-cased and trimmed so the match ignores case and
                // padding; for example "Xiaomi " becomes "xiaomi" and takes the first branch.
                String brand = Build.MANUFACTURER.toLowerCase().trim();
                Intent toUnlockSystemScreen = new Intent();
                // On Xiaomi devices the intent carries only the launcher category and the
                // com.android.settings package. On every other device it names the
                // ChooseLockGeneric activity of the settings app with the SETUP_LOCK_SCREEN
                // action.
                if (brand.contains("xiaomi")) {
                    toUnlockSystemScreen.addCategory(Intent.CATEGORY_LAUNCHER);
                    toUnlockSystemScreen.setPackage("com.android.settings");
                } else {
                    toUnlockSystemScreen
                            .setAction("com.android.settings.SETUP_LOCK_SCREEN");
                    toUnlockSystemScreen.setClassName("com.android.settings",
                            "com.android.settings.ChooseLockGeneric");
                }
                // FLAG_ACTIVITY_NEW_TASK starts the system settings screen in its own task rather
                // than on top of this activity's task.
                toUnlockSystemScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Either target can be missing on a given device. Any exception, such as
                // ActivityNotFoundException, becomes a short toast plus a log entry instead of a
                // crash.
                try {
                    startActivity(toUnlockSystemScreen);
                } catch (Exception e) {
                    Toast.makeText(SettingActivity.this, R.string.gotoSettingFailTips,
                            Toast.LENGTH_SHORT).show();
                    LogUtil.log("rl_settring_unlock",e);
                }
                // Reported after the attempt, whether or not the settings screen actually opened.
                ApiClient.reportAction(SettingActivity.this,
                        14016,
                        "关闭系统锁屏",
                        "");
            }
        });
        versionText = (TextView) findViewById(R.id.version_text);
        versionText.setText(VersionUtil.getVersionName(this));
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_setting_about);
        exitLayout = (RelativeLayout) findViewById(R.id.exit);
        // The exit row and the free-data row both start hidden.
        exitLayout.setVisibility(View.GONE);
        freeDataLayout=findViewById(R.id.rl_settring_freeData);
        freeDataTipText = (TextView) findViewById(R.id.freeDataTip);
        freeDataLayout.setVisibility(View.GONE);
        // The red dot appears when the stored server version code is higher than the installed
        // one. With "serverversion" stored as "25" and version code 24, 25 > 24 makes it visible,
        // while the default "1" keeps it hidden for any version code of 1 or more. A non-numeric
        // stored value makes parseInt throw NumberFormatException here. This method only ever
        // shows the dot, never hides it.
        if (Integer.parseInt(PreferenceStore.getStringWithDefault(
                "serverversion", "1")) > VersionUtil
                .getVersionCode(getApplicationContext())) {
            redDot.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs each time the activity comes to the front: it reopens the FAQ and about guards,
     * repaints the background, and refreshes the lock-type label from the stored gesture type.
     */
    @Override
    protected void onResume() {
        super.onResume();
        webOpening = false;
        // 0x66 is 102 of 255 alpha, so a black image at about 40% opacity is drawn over the shared
        // background drawable set underneath it.
        backgroundImage.setImageDrawable(new ColorDrawable(Color.parseColor(
                "#66000000")));
        backgroundImage.setBackgroundDrawable(AppContext.backgroundDrawable);
        // Gesture type "1" shows the pattern label, "2" the number label, and any other value the
        // none label; the preference is read once per comparison.
        if (PreferenceStore.getGestureType(AppContext.appContext).equals("1")) {
            lockTypeText.setText(R.string.pattern);
        } else if(PreferenceStore.getGestureType(AppContext.appContext).equals("2")) {
            lockTypeText.setText(R.string.number);
        } else {
            lockTypeText.setText(R.string.no);
        }
        aboutEnabled = true;
    }

    /**
     * Order matters here. Views must exist before the toggles are restored. The three preference
     * toggles get their saved state before their listeners are attached, so restoring them neither
     * reports an action nor writes the preference back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        initViews();
        freeDataManager=new FreeDataStoreImpl();
        // Both the toggle and its label fall back to AppConfig.USE_H5_PAGES when no value is
        // stored. The label is set here as well because setChecked fires the listener only when
        // the state actually changes.
        appVersionToggle.setChecked(PreferenceStore.getBooleanWithDefault(
                "change_to_app_version", AppConfig.USE_H5_PAGES));
        if (PreferenceStore.getBooleanWithDefault("change_to_app_version", AppConfig.USE_H5_PAGES)) {
            appVersionText.setText("切换到客户端版本");
        } else {
            appVersionText.setText("切换到H5版本");
        }
        // Wallpaper switching, update prompts and ads all default to on when their key is missing.
        wallpaperToggle.setChecked(PreferenceStore.getBooleanWithDefault(
                "automatic_wallpaper", true));
        updateToggle.setChecked(PreferenceStore.getBooleanWithDefault("updata",
                true));
        advertisingToggle.setChecked(PreferenceStore.getBooleanWithDefault("advertising",
                true));

        wallpaperToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each of the three toggles reports an on/off pair of action ids and then saves
                // the new state under its own key: 14013/14014 here, 14003/14004 for updates under
                // "updata", and 14006/14007 for ads.
                if(isChecked){
                    ApiClient.reportAction(SettingActivity.this,
                            14013,
                            "打开壁纸切换",
                            "");
                }else{
                    ApiClient.reportAction(SettingActivity.this,
                            14014,
                            "关闭壁纸切换",
                            "");
                }
                PreferenceStore.setBoolean("automatic_wallpaper",isChecked);
            }
        });

        updateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ApiClient.reportAction(SettingActivity.this,
                            14003,
                            "打开提示",
                            "");
                }else{
                    ApiClient.reportAction(SettingActivity.this,
                            14004,
                            "关闭提示",
                            "");
                }
                PreferenceStore.setBoolean("updata", isChecked);
            }

        });

        advertisingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ApiClient.reportAction(SettingActivity.this,
                            14006,
                            "打开广告",
                            "");
                }else{
                    ApiClient.reportAction(SettingActivity.this,
                            14007,
                            "关闭广告",
                            "");
                }
                PreferenceStore.setBoolean("advertising", isChecked);
            }

        });

    }

    @Override
    protected void onScreenOn() {
    }

    /**
     * The settings screen is closed as soon as the screen turns off, while turning the screen on
     * does nothing.
     */
    @Override
    protected void onScreenOff() {
        finish();
    }

    /**
     * Dispatches taps by view id. One Intent is created up front and filled in only by the cases
     * that start an activity.
     */
    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()) {
            case R.id.iv_setting_return:
                finish();
                break;
            case R.id.rl_settring_freeData:
                freeDataManager.startRegisterActivity(SettingActivity.this, FreeDataActivity.class);
                break;
            case R.id.rl_settring_gespsw:
                ApiClient.reportAction(this,
                        10303,
                        "点击解锁设置进入菜单",
                        "");
                startActivity(intent.setClass(this, PasswordOptionsActivity.class));
                break;
            case R.id.rl_setting_update:
                // Without a network connection, no check is attempted and only the network-error
                // toast appears.
                if (NetworkUtil.isNetworkAvailable(SettingActivity.this)) {
                    AppUpdater.checkAppVersion(
                            v,
                            true,
                            2,
                            new AppUpdater.UpdateCallback() {
                                @Override
                                public void onNewVersion(
                                        final String appUrl, String updateInfo, final String version) {
                                    // A new dialog is built only if none exists or the previous
                                    // one is no longer showing, so repeated checks never stack two
                                    // update dialogs.
                                    if (updateDialog == null
                                            || !updateDialog.isShowing()) {
                                        // Being non-cancelable, the dialog ignores back presses
                                        // and outside taps; only the update or cancel button
                                        // closes it.
                                        updateDialog = new AlertDialog.Builder(
                                                SettingActivity.this)
                                                .setTitle(
                                                        R.string.checkForUpdates)
                                                .setCancelable(false)
                                                .setMessage(updateInfo)
                                                .setPositiveButton(
                                                        R.string.update,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // The offered version string is appended to the
                                                                // report label, so each reported update names the
                                                                // version chosen.
                                                                ApiClient.reportAction(SettingActivity.this,
                                                                        14005,
                                                                        "主动更新版本"+version,
                                                                        "");
                                                                dialog.dismiss();
                                                                MediaUtil
                                                                        .downloadUpdate(
                                                                                AppContext.context,
                                                                                appUrl, version);
                                                            }
                                                        })
                                                .setNegativeButton(
                                                        R.string.cancel,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                .create();
                                        // The callback can arrive after the activity has begun
                                        // finishing. Showing a dialog then can throw a window
                                        // BadTokenException, so show is skipped, although
                                        // updateDialog still refers to the unshown dialog.
                                        if (!isFinishing()) {
                                            updateDialog.show();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    // JSON failures show the update-failed toast and I/O failures
                                    // the network-error toast; any other exception type ends
                                    // silently with no feedback.
                                    if (e instanceof JSONException) {
                                        Toast.makeText(SettingActivity.this,
                                                R.string.updateFail,
                                                Toast.LENGTH_SHORT).show();
                                    } else if (e instanceof IOException) {
                                        Toast.makeText(SettingActivity.this,
                                                R.string.netError,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, this);
                } else {
                    Toast.makeText(this,
                            R.string.netError,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_settring_feedback:
                ApiClient.reportAction(this,
                        14001,
                        "进入联系我们",
                        "");
                startActivity(intent.setClass(this, FeedbackActivity.class));
                break;
            case R.id.rl_setting_about:
                // The report is sent only when AboutActivity is actually started, but every tap,
                // allowed or not, clears the flag and schedules its own reset.
                if(aboutEnabled){
                    startActivity(intent.setClass(this, AboutActivity.class));
                    ApiClient.reportAction(this,
                            14024,
                            "点击关于我们",
                            "");
                }
                // 防止快速重复点击，一秒后才可再次进入
                aboutEnabled = false;
                // Each tap posts a separate reset. Two taps 0.5 s apart therefore re-enable the
                // row 1 s after the first tap, only 0.5 s after the second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aboutEnabled = true;
                    }
                },1000);

                break;
            case R.id.exit:
                LogUtil.log("tester","2");
                new AlertDialog.Builder(this)
                        .setMessage(R.string.note)
                        .setMessage(R.string.isExitdianjing)
                        .setPositiveButton(
                                R.string.Determine,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ApiClient.reportAction(SettingActivity.this,
                                                14025,
                                                "点击退出锁屏按钮",
                                                "");
                                        // Before anything stops, close_self is set and the current
                                        // time in milliseconds is stored as offlinelimittime.
                                        PreferenceStore.setBoolean("close_self", true);
                                        PreferenceStore.setLong(
                                                "offlinelimittime", System.currentTimeMillis());
                                        // One Intent object serves both service starts. The
                                        // LockScreenService start carries exit=true, and the later
                                        // DownloadService start changes action, component and
                                        // type=7 but still carries exit=true as well.
                                        Intent intent = new Intent();
                                        intent.putExtra("exit", true);
                                        intent.setComponent(new ComponentName(SettingActivity.this, LockScreenService.class));
                                        SettingActivity.this.startService(intent);
                                        intent.setAction("com.dianjing.download");
                                        intent.setComponent(new ComponentName(SettingActivity.this, DownloadService.class));
                                        intent.putExtra("type",7);
                                        SettingActivity.this.startService(intent);
                                        sendBroadcast(new Intent("dianjing.intent.action.SCREEN_OFF"));
                                    }
                                }
                        ).setNegativeButton(
                        R.string.cancel, null).show();
                break;
        }
    }
}
