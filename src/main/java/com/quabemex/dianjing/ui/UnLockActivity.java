/*
 * Walks the user through making this app the default home screen and choosing a second launcher to
 * record. onResume checks the resolved home activity and the recorded preferred home to mark steps
 * done, and reads the "default_desk" entry to show the saved launcher. HomePickerDialog is the
 * only code shown that writes that entry. Step taps go through onClick to system settings screens,
 * an overlay window or a shared AlertDialog, with branches by manufacturer and model. The "from"
 * extra chooses the layout and whether Back is swallowed.
 */
package com.quabemex.dianjing.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class UnLockActivity extends BaseActivity {
  /**
   * Lower-cased and trimmed so that the contains() checks below match regardless of case, e.g.
   * "Xiaomi" becomes "xiaomi".
   */
  private String manufacturer;
  private TextView step1StatusText;
  private TextView step2StatusText;
  private TextView step3StatusText;
  private RelativeLayout step1Layout;
  private RelativeLayout step2Layout;
  private RelativeLayout step4Layout;
  /**
   * Holds one string under key "default", shaped "package#activity#label". HomePickerDialog writes
   * it, and onResume and isSuccess read it.
   */
  private SharedPreferences defaultPrefs;
  private ImageView imageButton;
  private ImageButton stepSuccessButton;
  /**
   * Value of the launch intent's "from" extra. onKeyDown also calls equals on it, so it must be
   * non-null for the life of the activity.
   */
  private String fromSource;
  private RelativeLayout stepTitleLayout;
  private Intent intent;
  /**
   * Records which step row was tapped last, from 1 to 4, as set in onClick.
   */
  private int currentStep = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Clears the "firstuse" flag every time this screen is created.
    PreferenceStore.setBoolean("firstuse", false);

    setContentView(R.layout.unlock_activity);
    intent = getIntent();
    ImageView cover = (ImageView) findViewById(R.id.cover);
    // A translucent black layer drawn over the shared background drawable, so the background shows
    // through dimmed.
    cover.setImageDrawable(new ColorDrawable(Color.parseColor("#66000000")));
    cover.setBackgroundDrawable(AppContext.backgroundDrawable);

    defaultPrefs = getSharedPreferences("default_desk", Context.MODE_PRIVATE);

    findViewById(R.id.close).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Stores "2" through PreferenceStore.setIsClose before finishing. The top-left return
        // button only finishes.
        PreferenceStore.setIsClose(getApplicationContext(), "2");
        finish();
      }
    });

    findViewById(R.id.iv_setting_return).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        finishActivity();
      }
    });

    manufacturer = Build.MANUFACTURER.toLowerCase().trim();
    step1StatusText = (TextView) this.findViewById(R.id.isSuccess);
    step2StatusText = (TextView) this.findViewById(R.id.isstep2Success);
    step3StatusText = (TextView) this.findViewById(R.id.isstep3Success);
    step1Layout = (RelativeLayout) this.findViewById(R.id.step1);
    step2Layout = (RelativeLayout) this.findViewById(R.id.step2);
    step4Layout = (RelativeLayout) this.findViewById(R.id.step4);
    // Same R.id.close view that got the click listener above. Its visibility is switched according
    // to the launch source.
    imageButton = (ImageView) this.findViewById(R.id.close);
    stepTitleLayout = (RelativeLayout) findViewById(R.id.step_title);
    stepSuccessButton = (ImageButton) findViewById(R.id.step_success);

    // The launch intent must carry an extras bundle with "from". If either is missing, this line
    // or the equals call below throws.
    fromSource = intent.getExtras().getString("from");

    // "lockscreen" shows the close button and hides the title bar. "setting" hides the close
    // button and step 4 and shows the title. Any other value leaves the layout's own defaults.
    if (fromSource.equals("lockscreen")) {
      stepTitleLayout.setVisibility(View.GONE);
      imageButton.setVisibility(View.VISIBLE);
    } else if (fromSource.equals("setting")) {
      imageButton.setVisibility(View.GONE);
      step4Layout.setVisibility(View.GONE);
      stepTitleLayout.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Opens the system lock-screen chooser by explicit component in a new task. Any launch failure
   * ends in a toast instead of a crash.
   */
  private void openLockSettings() {
    Intent lockIntent = new Intent("com.android.settings.SETUP_LOCK_SCREEN");
    lockIntent.setClassName("com.android.settings", "com.android.settings.ChooseLockGeneric");
    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    try {
      startActivity(lockIntent);
    } catch (Exception localActivityNotFoundException) {
      Toast.makeText(this, R.string.gotoSettingFailTips, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onResume() {
    // Two sources are checked: getPreferredHome reads the recorded default home, and
    // getHomePackage reads what HOME actually resolves to right now.
    ComponentName currentHome = getPreferredHome();
    LogUtil.log("liym", "brandbrandbrand==" + Build.MODEL);


    LogUtil.log("liym", "currentHome==" + getHomePackage());
    // When HOME resolves to a package containing "dianjing", step 1 counts as done. Step 2 is also
    // marked done except on Xiaomi, which keeps its own step 2 flow.
    if (getHomePackage().contains("dianjing")) {
      LogUtil.log("liym", "getHomeLauncher" + getHomePackage());
      step1StatusText.setText(R.string.completed);
      step1Layout.setClickable(false);
      step1StatusText.setText(R.string.completed);
      if (!manufacturer.contains("xiaomi")) {
        step2StatusText.setText(R.string.completed);
      }
      step1Layout.setClickable(false);
    } else {
      // A recorded preferred home is compared with this app only when HOME does not resolve to the
      // "android" package, which hosts the system chooser. With no recorded preferred home, or
      // when the chooser is shown, there is no other default to clear, so step 1 is marked done.
      if (currentHome != null && !getHomePackage().equals("android")) {

        LogUtil.log("liym", "1111112221" + currentHome.getPackageName() + "  getPackageName()" + getPackageName());
        if (TextUtils.equals(currentHome.getPackageName(), getPackageName())) {

          LogUtil.log("liym", "111111111" + currentHome.getPackageName() + "  getPackageName()" + getPackageName());
          step1StatusText.setText(R.string.completed);
          if (!manufacturer.contains("xiaomi")) {
            step2StatusText.setText(R.string.completed);
          }
          step1Layout.setClickable(false);
        } else {
          // Some other app is still the default home, so the step 1 status is cleared.
          step1StatusText.setText("");
        }

      } else {
        step1StatusText.setText(R.string.completed);
        step1Layout.setClickable(false);
      }

    }


    // Shows the saved launcher's label from the third "#" field, e.g. "com.a#com.a.Main#Alpha"
    // shows "Alpha". When nothing is saved, the text is left as it is.
    String str = defaultPrefs.getString("default", null);
    if (str != null) {
      String[] arr = str.split("#");
      step3StatusText.setText(arr[2]);
    }

    // Step 2 is made clickable again on every resume, whatever the step 1 result.
    step2Layout.setClickable(true);
    super.onResume();
  }

  private void finishActivity() {
    finish();
  }

  /**
   * Resolves a bare MAIN/HOME intent with no flags. With one default home this gives that app's
   * package; with several homes and no default it gives the system chooser, whose package is
   * "android".
   */
  private String getHomePackage() {
    final Intent home = new Intent(Intent.ACTION_MAIN);
    home.addCategory(Intent.CATEGORY_HOME);

    ResolveInfo resolveInfo = getPackageManager().resolveActivity(home, 0);
    final String currentHomePackage = resolveInfo.activityInfo.packageName;

    return currentHomePackage;
  }

  /**
   * Takes a View so it can serve as a click handler. It reports action 10314, then finishes only
   * when HOME already resolves to a "dianjing" package, or when this app is the preferred home and
   * a step 3 launcher is saved. Each other case shows its own toast: no saved launcher, a
   * different preferred home, or no usable preferred home.
   */
  public void isSuccess(View view) {
    ApiClient.reportAction(getApplicationContext(), 10314, "完成锁HOME设置", "");
    ComponentName currentHome = getPreferredHome();
    LogUtil.log("liym", "currentHome== " + currentHome);
    if (getHomePackage().contains("dianjing")) {
      finishActivity();
    } else if (currentHome != null && !getHomePackage().contains("android")) {
      if (TextUtils.equals(currentHome.getPackageName(), getPackageName())) {
        LogUtil.log("liym", "111111111" + currentHome.getPackageName() + "  getPackageName()" + getPackageName());

        String str = defaultPrefs.getString("default", null);
        if (str != null) {
          finishActivity();
        } else {
          Toast.makeText(this, R.string.finishOne, Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(this, R.string.finishTwo, Toast.LENGTH_SHORT).show();
      }
    } else {
      Toast.makeText(this, R.string.finishthree, Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * The intent has no action, only the settings package and CATEGORY_LAUNCHER, so it opens the
   * Settings app's launcher entry. A failure shows the same toast as openLockSettings.
   */
  private void openSettingsLauncher() {
    Intent localIntent2 = new Intent();
    localIntent2.setPackage("com.android.settings");
    localIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
    localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      startActivity(localIntent2);
    } catch (Exception localActivityNotFoundException) {
      Toast.makeText(this, R.string.gotoSettingFailTips, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onScreenOn() {

  }

  @Override
  protected void onScreenOff() {
    // The activity finishes whenever the screen turns off.
    finish();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }


  /**
   * One handler for all four step rows, dispatched on the view id. Each row except step 4 first
   * reports its own action code: 10311, 10312 or 10313.
   */
  public void onClick(View view) {
    int id = view.getId();
    switch (id) {
      case R.id.step1:
        ApiClient.reportAction(getApplicationContext(), 10311, "完成清除桌面", "");
        currentStep = 1;
        ComponentName currentHome = getPreferredHome();
        // When another app is the recorded default home, its app details page is opened so its
        // defaults can be cleared there. The step 1 guide is shown over it.
        if (currentHome != null && !TextUtils.equals(currentHome.getPackageName(), getPackageName())) {
          openAppDetails(currentHome.getPackageName());
        }
        showFloatingStep(1, getResources().getString(R.string.clearDefaultfirst));
        break;
      case R.id.step2:
        ApiClient.reportAction(getApplicationContext(), 10312, "完成选择点睛", "");
        currentStep = 2;
        ComponentName currentHome2 = getPreferredHome();
        LogUtil.log("brand", "" + manufacturer);
        // Xiaomi, Samsung, the two named models, vivo and yulong all get the in-app step 2 dialog.
        // showStepDialog then sets device-specific text for Xiaomi, G621-TL00 and "vivo X5Pro D".
        if (manufacturer.contains("xiaomi")) {
          showStepDialog(2, getResources().getString(R.string.clearDefaultTwo));
        } else if (manufacturer.contains("samsung")) {
          showStepDialog(2, getResources().getString(R.string.clearDefaultTwo));
        } else if (android.os.Build.MODEL.equals("G621-TL00")) {
          showStepDialog(2, getResources().getString(R.string.clearDefaultTwo));
        } else if (android.os.Build.MODEL.equals("vivo X5Pro D")) {
          showStepDialog(2, getResources().getString(R.string.clearDefaultTwo));
        } else if (manufacturer.contains("vivo")) {
          showStepDialog(2, getResources().getString(R.string.clearDefaultTwo));
        } else if (manufacturer.contains("yulong")) {
          showStepDialog(2, getResources().getString(R.string.clearDefaultTwo));
        } else {
          LogUtil.log("brand", "currentHome=" + currentHome2);
          // For other devices, something happens only when no preferred home is recorded. Home
          // settings open and DialogActivity is started on top with the step 2 title and "posstep"
          // = "2". If a preferred home exists, the tap does nothing.
          if (currentHome2 == null) {
            openHomeSettings();
            Intent it = new Intent(getApplicationContext(), DialogActivity.class);
            it.putExtra("title", getResources().getString(R.string.clearDefaultTwo));
            it.putExtra("posstep", "2");
            startActivity(it);
          }
        }
        break;
      case R.id.step3:
        ApiClient.reportAction(getApplicationContext(), 10313, "完成选择桌面", "");
        currentStep = 3;
        // Step 3 lets the user pick a launcher from HomePickerDialog. The choice is saved there,
        // not here.
        HomePickerDialog dialog = new HomePickerDialog(this);
        dialog.show();
        break;
      case R.id.step4:
        currentStep = 4;
        // The step 4 row reuses dialog layout 3, whose button leads to lock-screen settings.
        showStepDialog(3, getResources().getString(R.string.clearDefaultThree));
        break;
      default:
        break;
    }
  }

  /**
   * Sends the user to wherever the default home can be changed on this device. On Xiaomi that is
   * the system chooser by explicit component. On Huawei it is the Settings launcher for G621-TL00,
   * or the applications list for other models. Everywhere else it is a plain HOME intent.
   */
  private void openHomeSettings() {
    if (manufacturer.contains("xiaomi")) {
      Toast.makeText(this, "小米的无法直接设置", Toast.LENGTH_SHORT).show();
      Intent localIntent2 = new Intent();
      localIntent2.setAction(Intent.ACTION_MAIN);
      localIntent2.addCategory(Intent.CATEGORY_HOME);
      localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Naming the chooser activity in the "android" package makes the home choice list open
      // directly.
      localIntent2.setClassName("android", "com.android.internal.app.ResolverActivity");
      startActivity(localIntent2);

    } else if (manufacturer.contains("huawei")) {
      if (android.os.Build.MODEL.equals("G621-TL00")) {
        Intent localIntent2 = new Intent();
        localIntent2.setPackage("com.android.settings");
        localIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
        localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          startActivity(localIntent2);
        } catch (Exception localActivityNotFoundException) {
          Toast.makeText(this, R.string.gotoSettingFailTips, Toast.LENGTH_SHORT).show();
        }
      } else {
        Intent intent2 = new Intent();
        intent2.setAction(Intent.ACTION_MAIN);
        intent2.setClassName("com.android.settings", "com.android.settings.ManageApplications");
        startActivity(intent2);
      }

    } else {
      // With CATEGORY_DEFAULT and no default home set, the system shows its home chooser. If a
      // default exists, that home opens instead.
      Intent homeIntent = new Intent(Intent.ACTION_MAIN);
      homeIntent.addCategory(Intent.CATEGORY_HOME);
      homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
      startActivity(homeIntent);
    }

  }

  /**
   * Opens the system app info page for pkgName in a new task, where that app's defaults can be
   * cleared.
   */
  public void openAppDetails(String pkgName) {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.fromParts("package", pkgName, null));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  /**
   * Shows the labels of all home activities in a plain list dialog. The list has no item click
   * handler.
   */
  public void showHomeAppList() {
    List<ResolveInfo> home = queryHomeActivities();
    PackageManager pm = getPackageManager();
    String[] pkgs = new String[home.size()];
    int i = 0;
    for (ResolveInfo info : home) {
      info.loadIcon(pm);
      pkgs[i++] = info.loadLabel(pm).toString();
    }
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setItems(pkgs, null).create();
    dialog.show();
  }


  /**
   * getPreferredActivities fills two parallel lists, so filters.get(i) belongs to
   * activities.get(i). The first filter with MAIN, HOME and DEFAULT wins. The result is null when
   * no home preference is recorded; a null package argument means all packages are checked.
   */
  public ComponentName getPreferredHome() {
    ComponentName desktopActivity = null;
    PackageManager pm = getPackageManager();
    ArrayList<IntentFilter> filters = new ArrayList<IntentFilter>();
    ArrayList<ComponentName> activities = new ArrayList<ComponentName>();
    pm.getPreferredActivities(filters, activities, null);
    for (int i = 0; i < filters.size(); i++) {
      IntentFilter dhIF = filters.get(i);

      if (dhIF.hasAction(Intent.ACTION_MAIN) && dhIF.hasCategory(Intent.CATEGORY_HOME) && dhIF.hasCategory(Intent.CATEGORY_DEFAULT)) {
        desktopActivity = activities.get(i);
        break;
      }
    }
    return desktopActivity;
  }

  private List<ResolveInfo> queryHomeActivities() {
    PackageManager pm = getPackageManager();
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    // MATCH_DEFAULT_ONLY keeps only home activities that declare CATEGORY_DEFAULT, i.e. those that
    // could be picked as the default home.
    return pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Created on first use and reused by every later showStepDialog call, so at most one step dialog
   * exists at a time.
   */
  AlertDialog lockDialog;

  protected void showFloatingStep(int pos, String title) {
    // From Android M, drawing over other apps needs the overlay permission. Without it, the
    // in-activity dialog is shown instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
      showStepDialog(pos, title);
      return;
    }
    View floatVie = LayoutInflater.from(getApplicationContext()).inflate(R.layout.step_dialog_layout, null);

    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

    final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();


    // From Android O, overlays must use TYPE_APPLICATION_OVERLAY, so the older system-alert type
    // is used only below that level.
    wlp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    wlp.format = PixelFormat.RGBA_8888;
    // A not-focusable window does not take key input, so the settings screen opened behind it
    // stays usable while the guide floats on top.
    wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    wlp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    wlp.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

    // Added through the application's WindowManager, so the guide can stay above other apps'
    // screens. Only the two click listeners below remove it.
    wm.addView(floatVie, wlp);

    TextView titleText = (TextView) floatVie.findViewById(R.id.tv_dialog_title_text);
    TextView dianjiText = (TextView) floatVie.findViewById(R.id.tv_dialog_text);
    ImageView view1 = (ImageView) floatVie.findViewById(R.id.iv_dialog_dismiss);
    LinearLayout step1Linearlayout = (LinearLayout) floatVie.findViewById(R.id.step1_dialog_linearlayout);
    LinearLayout step2Linearlayout = (LinearLayout) floatVie.findViewById(R.id.step2_dialog_linearlayout);
    TextView step3_bottom_text = (TextView) floatVie.findViewById(R.id.step3_text_dialog);
    View lineview = (View) floatVie.findViewById(R.id.step_line);
    Button submit_btn = (Button) floatVie.findViewById(R.id.submit_btn);

    titleText.setText(title);
    // pos 1 shows the step 1 block, pos 2 the step 2 block without the divider, and pos 3 the
    // divider and bottom text. Any other pos leaves the layout's defaults.
    if (pos == 1) {
      step1Linearlayout.setVisibility(View.VISIBLE);
      step2Linearlayout.setVisibility(View.GONE);
      step3_bottom_text.setVisibility(View.GONE);
    } else if (pos == 2) {
      step2Linearlayout.setVisibility(View.VISIBLE);
      lineview.setVisibility(View.GONE);
      step1Linearlayout.setVisibility(View.GONE);
      step3_bottom_text.setVisibility(View.GONE);
    } else if (pos == 3) {
      lineview.setVisibility(View.VISIBLE);
      step3_bottom_text.setVisibility(View.VISIBLE);
      step1Linearlayout.setVisibility(View.GONE);
      step2Linearlayout.setVisibility(View.GONE);
    }

    dianjiText.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        wm.removeViewImmediate(floatVie);
      }
    });

    submit_btn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Only pos 3 opens anything: the Settings launcher on Xiaomi, the lock-screen chooser
        // elsewhere. Every pos then removes the overlay.
        if (pos == 1) {

        } else if (pos == 2) {

        } else if (pos == 3) {
          if (manufacturer.contains("xiaomi")) {
            openSettingsLauncher();
          } else {
            openLockSettings();
          }
        }
        wm.removeViewImmediate(floatVie);
      }
    });


  }

  /**
   * The dialog is shown before its window content is replaced with step_dialog_layout, and the
   * layout is set again on every call. So each call finds fresh views and sets new listeners,
   * replacing the old ones.
   */
  protected void showStepDialog(int pos, String title) {
    if (lockDialog == null) {
      lockDialog = new AlertDialog.Builder(this).create();
      if (!lockDialog.isShowing()) {
        lockDialog.show();
      }
    } else {
      if (!lockDialog.isShowing()) {
        lockDialog.show();
      }
    }
    // Touching outside the dialog or pressing Back cancels it.
    lockDialog.setCanceledOnTouchOutside(true);
    lockDialog.setCancelable(true);

    Window w = lockDialog.getWindow();
    w.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    w.setContentView(R.layout.step_dialog_layout);
    WindowManager.LayoutParams lp = w.getAttributes();
    // Moves the window 30 pixels up from where the dialog would otherwise sit.
    lp.y = -30;
    w.setAttributes(lp);


    TextView titleText = (TextView) w.findViewById(R.id.tv_dialog_title_text);
    TextView dianjiText = (TextView) w.findViewById(R.id.tv_dialog_text);
    ImageView view1 = (ImageView) w.findViewById(R.id.iv_dialog_dismiss);
    ImageView step_2_title = (ImageView) w.findViewById(R.id.step_2_title);
    TextView step_2_bottom = (TextView) w.findViewById(R.id.step_2_bottom);

    LinearLayout step1Linearlayout = (LinearLayout) w.findViewById(R.id.step1_dialog_linearlayout);
    LinearLayout step2Linearlayout = (LinearLayout) w.findViewById(R.id.step2_dialog_linearlayout);
    TextView step3_bottom_text = (TextView) w.findViewById(R.id.step3_text_dialog);
    View lineview = (View) w.findViewById(R.id.step_line);
    Button submit_btn = (Button) w.findViewById(R.id.submit_btn);

    titleText.setText(title);
    if (pos == 1) {
      step1Linearlayout.setVisibility(View.VISIBLE);
      step2Linearlayout.setVisibility(View.GONE);
      step3_bottom_text.setVisibility(View.GONE);
    } else if (pos == 2) {
      // On Xiaomi, G621-TL00 and "vivo X5Pro D", the step 2 title image is hidden, the divider is
      // shown and device-specific bottom text is used. Other devices keep the title image and hide
      // the divider.
      if (manufacturer.contains("xiaomi")) {
        step_2_title.setVisibility(View.GONE);
        lineview.setVisibility(View.VISIBLE);
        step_2_bottom.setText(R.string.step2_bottom_xiaomi);
      } else if (android.os.Build.MODEL.equals("G621-TL00")) {
        lineview.setVisibility(View.VISIBLE);
        step_2_title.setVisibility(View.GONE);
        step_2_bottom.setText(R.string.step2_bottom_huaweig621);
      } else if (android.os.Build.MODEL.equals("vivo X5Pro D")) {
        lineview.setVisibility(View.VISIBLE);
        step_2_title.setVisibility(View.GONE);
        step_2_bottom.setText(R.string.step2_bottom_vivo);
      } else {
        lineview.setVisibility(View.GONE);
      }
      step2Linearlayout.setVisibility(View.VISIBLE);
      step1Linearlayout.setVisibility(View.GONE);
      step3_bottom_text.setVisibility(View.GONE);
    } else if (pos == 3) {
      lineview.setVisibility(View.VISIBLE);
      step3_bottom_text.setVisibility(View.VISIBLE);
      step1Linearlayout.setVisibility(View.GONE);
      step2Linearlayout.setVisibility(View.GONE);
    }

    // Does the same as the step 1 button: opens the details page of another default home, if any,
    // then cancels the dialog.
    dianjiText.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        ComponentName currentHome = getPreferredHome();
        if (currentHome != null && !TextUtils.equals(currentHome.getPackageName(), getPackageName())) {
          openAppDetails(currentHome.getPackageName());
        }
        lockDialog.cancel();
      }
    });

    submit_btn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (pos == 1) {
          ComponentName currentHome = getPreferredHome();
          if (currentHome != null && !TextUtils.equals(currentHome.getPackageName(), getPackageName())) {
            openAppDetails(currentHome.getPackageName());
          }
        } else if (pos == 2) {
          LogUtil.log("liym", "brandbrandbrand==" + manufacturer);
          if (manufacturer.contains("xiaomi")) {
            Intent localIntent2 = new Intent();
            localIntent2.setAction(Intent.ACTION_MAIN);
            localIntent2.addCategory(Intent.CATEGORY_HOME);
            localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent2.putExtra("extra_do_not_launch_home", true);
            localIntent2.setClassName("android", "com.android.internal.app.ResolverActivity");
            startActivity(localIntent2);
          } else if (manufacturer.contains("huawei")) {

            if (android.os.Build.MODEL.equals("G621-TL00")) {
              Intent localIntent2 = new Intent();
              localIntent2.setPackage("com.android.settings");
              localIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
              localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              try {
                startActivity(localIntent2);
              } catch (Exception localActivityNotFoundException) {
              }
            } else {
              Toast.makeText(UnLockActivity.this, "华为的无法直接设置", Toast.LENGTH_SHORT).show();
              Intent intent2 = new Intent();
              intent2.setAction(Intent.ACTION_MAIN);
              intent2.setClassName("com.android.settings", "com.android.settings.ManageApplications");
              startActivity(intent2);
            }

          } else {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(homeIntent);
          }


        } else if (pos == 3) {
          // Same choice as in the overlay button: Xiaomi goes to the Settings launcher, other
          // devices go to the lock-screen chooser.
          if (manufacturer.contains("xiaomi")) {
            openSettingsLauncher();


          } else {
            openLockSettings();
          }
        }
        // Cancelled after any launch, so the dialog is not left showing when the user returns.
        lockDialog.cancel();
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // When opened from the lock screen, Back returns false without calling super, so the default
    // Back handling that closes the activity does not run. Other keys and sources go to the normal
    // handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && fromSource.equals("lockscreen")) {
      return false;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * A list of installed home apps other than this one. Choosing an item saves it to "default_desk"
   * and updates the step 3 status on the outer activity.
   */
  class HomePickerDialog extends Dialog {

    private PackageManager packageManager;
    private Context context;
    private ListView listView;
    private List<ResolveInfo> homeList;

    public HomePickerDialog(Context context) {
      super(context, R.style.LoadingDialogStyle);
      this.context = context;
      packageManager = this.context.getPackageManager();

      View root = View.inflate(context, R.layout.home_picker, null);
      setContentView(root);
      listView = (ListView) root.findViewById(R.id.list);

      // Fills the list with the same MATCH_DEFAULT_ONLY query as queryHomeActivities, so only home
      // activities that declare CATEGORY_DEFAULT appear.
      homeList = queryHomeActivities();
      String mPkgName = getPackageName();
      // Hide this app from the list of selectable home apps
      for (ResolveInfo ri : homeList) {
        if (TextUtils.equals(ri.activityInfo.packageName, mPkgName)) {
          homeList.remove(ri);
          // Stopping right after the removal is required, because continuing a for-each loop over
          // a list that was just changed would throw ConcurrentModificationException.
          break;
        }
      }
      listView.setAdapter(new HomeAppAdapter());
      listView.setOnItemClickListener(new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
          ResolveInfo resInfo = homeList.get(position);
          // Saved fields are package, activity class and app label, joined with "#". For example
          // "com.a", "com.a.Main" and "Alpha" become "com.a#com.a.Main#Alpha", and onResume later
          // shows field 2.
          String[] arr = { resInfo.activityInfo.packageName, resInfo.activityInfo.name, (String) resInfo.activityInfo.applicationInfo.loadLabel(context.getPackageManager()) };
          String value = arr[0] + "#" + arr[1] + "#" + arr[2];
          // apply() writes asynchronously. The label is also set on the status text at once, so
          // the screen does not wait for the write.
          getSharedPreferences("default_desk", Context.MODE_PRIVATE).edit().putString("default", value).apply();
          dismiss();
          step3StatusText.setText(arr[2]);
        }
      });
    }

    /**
     * Reads homeList from the dialog directly, so row positions match onItemClick's
     * homeList.get(position).
     */
    class HomeAppAdapter extends BaseAdapter {

      @Override
      public int getCount() {
        return homeList.size();
      }

      public ResolveInfo getResolveInfo(int position) {
        return homeList.get(position);
      }

      @Override
      public Object getItem(int position) {
        return getResolveInfo(position);
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated for every position and convertView is not used.
        View view = View.inflate(context, R.layout.home_item, null);

        TextView textView = (TextView) view.findViewById(R.id.home);
        ResolveInfo info = getResolveInfo(position);
        textView.setText(info.loadLabel(packageManager));
        Drawable draw = info.loadIcon(packageManager);
        // Compound drawables need bounds set by hand. Half the intrinsic size is used, so a 96x96
        // icon is drawn at 48x48 left of the label.
        draw.setBounds(0, 0, draw.getIntrinsicWidth() / 2, draw.getIntrinsicHeight() / 2);
        textView.setCompoundDrawables(draw, null, null, null);
        return view;
      }

    }
  }
}
