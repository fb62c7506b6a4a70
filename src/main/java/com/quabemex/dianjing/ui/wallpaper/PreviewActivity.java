/*
 * Shows a full-screen preview of the wallpaper image whose file path arrives in the intent, laid
 * over the lock-screen layout. The action button reads "Used" when that path matches the stored
 * wallpaper path. Otherwise a click stores the path and source flags, reloads WallpaperView, and
 * then broadcasts the change and closes. The bitmap is decoded in setupViews, recycled in onStop,
 * and decoded again in onStart once it has been recycled, so the two lifecycle methods share the
 * one field.
 */
package com.quabemex.dianjing.ui.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.customview.WallpaperView;
import com.quabemex.dianjing.util.PreferenceStore;

public class PreviewActivity extends BaseActivity {
	Bitmap wallpaperBitmap;
	private String imagePath;
	private String currentWallpaperPath;
	public static final String imageExtra = "image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_activity);
		imagePath = getIntent().getStringExtra(imageExtra);
		currentWallpaperPath = PreferenceStore.getString("wallpaperFilePath");
		setupViews();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// On the first onStart the bitmap from setupViews is not recycled, so this branch only
		// runs after a stop/start cycle.
		if(wallpaperBitmap != null && wallpaperBitmap.isRecycled()){
			wallpaperBitmap = BitmapFactory.decodeFile(imagePath);
			((ImageView) findViewById(R.id.wallpaper)).setImageBitmap(wallpaperBitmap);
		}
	}

	@Override
	protected void onStop() {
		// Frees the pixel memory while hidden; the isRecycled check in onStart is how the activity
		// later knows to decode the file again.
		if(wallpaperBitmap != null){
			wallpaperBitmap.recycle();
		}
		System.gc();
		super.onStop();
	}

	private void setupViews() {
		ImageView wallpaperView = (ImageView) findViewById(R.id.wallpaper);
		wallpaperBitmap = BitmapFactory.decodeFile(imagePath);
		wallpaperView.setImageBitmap(wallpaperBitmap);
		TextView setWallpaper = (TextView) findViewById(R.id.setWallpaper);
		// TextUtils.equals is null-safe and treats two nulls as equal, so if the intent path and
		// the stored path are both null the button shows Used.
		if(TextUtils.equals(imagePath, currentWallpaperPath)){
			setWallpaper.setText(R.string.Used);
		}else{
			setWallpaper.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					PreferenceStore.setString("wallpaperFilePath", imagePath);// 保存当前壁纸的路径
	                PreferenceStore.setIsLocalAdWallpaper(getApplicationContext(), imagePath);
					PreferenceStore.setIsLocalAndHttp(getApplicationContext(), "2");
					// 广播更换
					WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {
						@Override
						public void onWallpaperChanged() {
							// 通知锁屏更换壁纸  发送广播
							Intent intent= new Intent("dianjing.intent.action.changeWallpaper");
		    				sendBroadcast(intent);
		    				finish();
						}
					});
				}
			});
		}
		// 填充满视图
		FrameLayout.LayoutParams lockLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.lockLayout)
				.getLayoutParams();
		// Zero margins let the lock layout fill the preview; the 70 passed to setPadding below is
		// in pixels, not dp.
		lockLayoutParams.setMargins(0, 0, 0, 0);
		findViewById(R.id.date).setPadding(0, 70, 0, 0);
		findViewById(R.id.week).setPadding(0, 70, 0, 0);
		findViewById(R.id.TinyWeather).setPadding(0, 70, 0, 0);
		findViewById(R.id.TinyWeather).setClickable(false);
		// Settings and notification entries are hidden because this screen only previews the
		// wallpaper.
		findViewById(R.id.settingwallpaper).setVisibility(View.GONE);
		findViewById(R.id.notification).setVisibility(View.GONE);
	}

	@Override
	protected void onScreenOn() {
	}

	@Override
	protected void onScreenOff() {
		// Closes the preview when the screen turns off, so it is not left on top.
		finish();
	}

	/**
	 * Only the back view closes the activity; every other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
}
