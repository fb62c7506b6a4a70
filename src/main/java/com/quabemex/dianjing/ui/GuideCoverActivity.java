/*
 * Shows a tap-to-close hint image over a settings screen. The openpage extra picks the picture:
 * openauto and openautosystem each select their own drawable, and any other or missing value keeps
 * the layout's default. Tapping the image finishes the activity and uncovers the screen beneath.
 */
package com.quabemex.dianjing.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.base.BaseActivity;

/**
 * 设置引导的覆盖提示页，点击即关闭
 */
public class GuideCoverActivity extends BaseActivity {


    private ImageView coverImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide_cover);

        coverImage = (ImageView) findViewById(R.id.guide_cover_image);
        String isfrom = getIntent().getStringExtra("openpage");

        if (isfrom != null && isfrom.equals("openauto")) {
            coverImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.open_auto));
        } else if (isfrom != null && isfrom.equals("openautosystem")) {
            coverImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.open_auto_system));
        }

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
