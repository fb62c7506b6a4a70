/*
 * Walks a first-time user through two settings screens before entering the main screen. Each step
 * button starts a settings screen together with GuideCoverActivity on top of it, choosing the
 * cover's hint by the openpage extra, and sets an in-memory flag. The success button opens
 * MainActivity and finishes only when both flags are set; otherwise it shows a guide dialog.
 * Either way it stores firstuse as false in PreferenceStore. The flags are plain fields, so a
 * recreated activity starts with both false.
 */
package com.quabemex.dianjing.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.util.PreferenceStore;

public class GuideActivity extends BaseActivity {
    private RelativeLayout step2Layout;
    private boolean step1Done = false;
    private boolean step2Done = false;
    /**
     * Created once by showGuideDialog and reused on later calls.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    @Override
    protected void onScreenOn() {

    }

    @Override
    protected void onScreenOff() {

    }

    private void initViews() {
        step2Layout = (RelativeLayout) findViewById(R.id.guide_step2);
    }

    /**
     * Dispatches on the tapped view's id; any other id does nothing.
     */
    public void guide_onclick(View view) {
        String mAndroidManufacturer = Build.MANUFACTURER.toLowerCase().trim();
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.guide_step1:
                Intent itt = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                Intent intent = new Intent(this, GuideCoverActivity.class);
                intent.putExtra("openpage", "openautosystem");
                Intent[] intents;

                intents = new Intent[]{itt, intent};
                // startActivities stacks the intents in order, so the cover hint opens above the
                // development settings screen and closing it reveals that screen.
                startActivities(intents);
                // Set when the screens are launched, not when the user actually changes any
                // setting.
                step1Done = true;
                break;

            case R.id.guide_step2:

                Intent autointent = new Intent(this, GuideCoverActivity.class);
                autointent.putExtra("openpage", "openauto");
                // The first intent opens this app's details screen, with the openauto cover on top
                // of it.
                Intent[] settingsIntents = {createAppSettingsIntent(this), autointent};
                startActivities(settingsIntents);
                step2Done = true;
                break;

            case R.id.guide_step_success:
                if (step1Done && step2Done) {
                    startActivity(new Intent(this, MainActivity.class));
                    // Written in both branches, so one tap on success clears firstuse even with
                    // steps left undone.
                    PreferenceStore.setBoolean("firstuse", false);
                    finish();
                } else {
                    showGuideDialog();
                    PreferenceStore.setBoolean("firstuse", false);
                }
                break;
        }

    }

    /**
     * SDK 9 and above use the application details settings action with a package URI for this app;
     * the else branch, which covers SDK 8 and below, names the settings component directly and
     * passes the package name as an extra.
     */
    private Intent createAppSettingsIntent(Context paramContext) {
        Intent localIntent = new Intent();
        localIntent.addFlags(268435456);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else {
            if (Build.VERSION.SDK_INT <= 8) {
                localIntent.setAction("android.intent.action.VIEW");
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
        }
        return localIntent;
    }


    /**
     * 展示引导性对话框
     */
    private void showGuideDialog() {
        // The dialog is built once and shown only when not already showing; the window setup below
        // runs on every call, so each call sets the content and listeners again.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setLayout(-2, -2);
        window.setContentView(R.layout.guide_dialog_layout);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = -30;
        window.setAttributes(lp);


        TextView tv_dialog_title_text = (TextView) window.findViewById(R.id.tv_dialog_title_text);
        TextView tv_dialog_text = (TextView) window.findViewById(R.id.tv_dialog_text);
        ImageView iv_dialog_dismiss = (ImageView) window.findViewById(R.id.iv_dialog_dismiss);
        ImageView step_2_title = (ImageView) window.findViewById(R.id.step_2_title);
        TextView step_2_bottom = (TextView) window.findViewById(R.id.step_2_bottom);
        LinearLayout step1_dialog_linearlayout = (LinearLayout) window.findViewById(R.id.step1_dialog_linearlayout);
        LinearLayout step2_dialog_linearlayout = (LinearLayout) window.findViewById(R.id.step2_dialog_linearlayout);

        TextView step3_text_dialog = (TextView) window.findViewById(R.id.step3_text_dialog);
        window.findViewById(R.id.step_line);
        Button submit_btn = (Button) window.findViewById(R.id.submit_btn);

        iv_dialog_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon dismisses the dialog and starts MainActivity without finishing
                // this activity.
                dialog.cancel();
                dialog.dismiss();

                startActivity(new Intent(GuideActivity.this, MainActivity.class));

            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submit button only closes the dialog, leaving the user on the guide.
                dialog.cancel();
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
