/*
 * Full-screen ad screen. It loads the image named by the "pic" extra into a bare ImageView,
 * reports a view event, and finishes after three seconds, on pause, or on any screen on/off event.
 * A non-empty "monitorurl" switches on third-party tracking, which adds an extra view report and
 * rewrites the click URL through AdUrlBuilder. Tapping the image opens the "url" extra in
 * WebActivity.
 */
package com.quabemex.dianjing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.util.AdUrlBuilder;
import com.quabemex.dianjing.util.LogUtil;

public class AdActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Caches on disk only and scales down by a whole-number factor, so full-screen bitmaps
		// stay out of the memory cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();// 构建完成
		Intent intent = getIntent();
		final String pic = intent.getStringExtra("pic");
		final String url = intent.getStringExtra("url");
		String monitorurl = intent.getStringExtra("monitorurl");
		boolean isAdMaster = false;
		if (!TextUtils.isEmpty(monitorurl)) {
			isAdMaster = true;
		}
		try {
			if (isAdMaster) {
				ApiClient.reportAction(this, 12102,
						"右屏广告信息上报 (pv) admaster", "");
				ApiClient.reportAdView(monitorurl);
			}
		} catch (Exception e) {
			LogUtil.error("ad show", e != null ? e.getMessage() : "un know");
			// If tracking throws, onCreate returns before setting a content view or the auto-close
			// timer. The activity then stays open with nothing shown until it is paused or the
			// screen changes.
			return;
		}
        ApiClient.reportAction(this, 12100,
                "右屏全屏广告展示（pv）", "");
		// 3 秒后自动关闭
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				finish();
			}
		};
		// The handler uses the main thread's looper, since onCreate runs there. After 3000 ms it
		// finishes the activity whatever the user did.
		handler.sendEmptyMessageDelayed(0, 3000);
		// Copied into a final local so the click listener can read it.
		final boolean trackAdMaster = isAdMaster;
		ImageView adImageView = new ImageView(this);
		adImageView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent startActivity = new Intent(AdActivity.this,
						WebActivity.class);
				String mUrl = url;
				if(trackAdMaster) {
					// Only tracked ads get a rewritten click URL and the 12101 report; 13001 is
					// sent on every click.
					mUrl = AdUrlBuilder.buildClickUrl(url);
					ApiClient.reportAction(AdActivity.this, 12101,"右屏全屏广告信息点击", "");
				}
		        ApiClient.reportAction(AdActivity.this, 13001,
		                "右屏广告点击", "");
				startActivity.putExtra("url", mUrl);
				startActivity(startActivity);
			}
		});
		imageLoader.displayImage(pic, adImageView, options);
		setContentView(adImageView);
	}

	@Override
	protected void onScreenOn() {
		finish();
	}

	@Override
	protected void onScreenOff() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause ends the ad, including the one caused by opening WebActivity on click.
		finish();
	}
}
