/*
 * Shows a step guidance dialog under a title from the "title" extra, with the visible section
 * picked by the "posstep" extra ("1", "2" or "3"). The dismiss text and the submit button both
 * just close it. Two helpers open the system lock-screen chooser or the Settings launcher, showing
 * a failure toast and closing if the target can't be started.
 */
package com.quabemex.dianjing.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.base.BaseActivity;

public class DialogActivity extends BaseActivity {
    /**
     * Both values are overwritten from intent extras in onCreate, even when an extra is absent, so
     * posStep can end up null.
     */
    private String title = "";
    private String posStep = "";

    private String manufacturer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_dialog_layout);
        // getExtras() must be non-null, so the activity must be started with extras. "posstep"
        // must also be present, because initViews calls posStep.equals.
        title = getIntent().getExtras().getString("title");
        posStep = getIntent().getExtras().getString("posstep");
        manufacturer = Build.MANUFACTURER.toLowerCase().trim();
        initViews();
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_dialog_title_text);
        TextView dianjiText = (TextView) findViewById(R.id.tv_dialog_text);
        ImageView view1 = (ImageView) findViewById(R.id.iv_dialog_dismiss);
        LinearLayout step1Linearlayout = (LinearLayout) findViewById(R.id.step1_dialog_linearlayout);
        LinearLayout step2Linearlayout = (LinearLayout) findViewById(R.id.step2_dialog_linearlayout);
        TextView step3_bottom_text = (TextView) findViewById(R.id.step3_text_dialog);
        View lineview = findViewById(R.id.step_line);
        Button submit_btn = (Button) findViewById(R.id.submit_btn);
        titleText.setText(title);

        // Step 1 shows only the first block; step 2 shows the second block and hides the divider;
        // step 3 shows the divider and the bottom text. Any other value leaves every view as the
        // layout defines it.
        if (posStep.equals("1")) {
            step1Linearlayout.setVisibility(View.VISIBLE);
            step2Linearlayout.setVisibility(View.GONE);
            step3_bottom_text.setVisibility(View.GONE);
        } else if (posStep.equals("2")) {
            step2Linearlayout.setVisibility(View.VISIBLE);
            lineview.setVisibility(View.GONE);
            step1Linearlayout.setVisibility(View.GONE);
            step3_bottom_text.setVisibility(View.GONE);
        } else if (posStep.equals("3")) {
            lineview.setVisibility(View.VISIBLE);
            step3_bottom_text.setVisibility(View.VISIBLE);
            step1Linearlayout.setVisibility(View.GONE);
            step2Linearlayout.setVisibility(View.GONE);
        }

        dianjiText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (posStep.equals("1")) {
                } else if (posStep.equals("2")) {
                } else if (posStep.equals("3")) {
                }
                // Whatever the step, the click ends by closing the dialog.
                finish();
            }
        });
    }

    @Override
    protected void onScreenOn() {

    }

    @Override
    protected void onScreenOff() {

    }

    private void gotoLockScreenSettings() {
        // Names the ChooseLockGeneric component in the com.android.settings package directly.
        // Where that component doesn't exist, startActivity throws, and the catch below shows the
        // toast and closes the dialog.
        Intent intent = new Intent("com.android.settings.SETUP_LOCK_SCREEN");
        intent.setClassName("com.android.settings",
                "com.android.settings.ChooseLockGeneric");
        // NEW_TASK launches Settings in its own task rather than on top of this dialog.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(DialogActivity.this,
                    R.string.gotoSettingFailTips, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void openSettingsApp() {
        // The intent is limited to the Settings package and the launcher category. If nothing
        // resolves, the same toast is shown and the dialog closes.
        Intent intent = new Intent();
        intent.setPackage("com.android.settings");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(DialogActivity.this,
                    R.string.gotoSettingFailTips, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
