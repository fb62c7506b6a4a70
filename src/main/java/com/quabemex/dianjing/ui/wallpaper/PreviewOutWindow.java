/*
 * Shows the same wallpaper preview inside a floating StandOut window instead of an activity.
 * createAndAttachView inflates the layout and caches the image and button views. onReceiveData
 * later supplies the image path, decodes the bitmap and wires the button, so it must come after
 * the view is attached or the cached views are still null. The back key, the back view and a
 * successful apply all hide window id 0.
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
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.customview.WallpaperView;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

import wei.mark.standout.StandOutWindow;

public class PreviewOutWindow extends BaseStandOutPage {
	private String imagePath;
	private String currentWallpaperPath;
	public static final String imageExtra = "image";
	/**
	 * Set in initView and read in onReceiveData.
	 */
	ImageView wallpaperView;
	TextView setWallpaperView;
	Bitmap bitmap;

	@Override
	protected boolean onBackPressed() {
		hide(0);
		// Returning true consumes the back key after hiding.
		return true;
	}

	@Override
	protected void onScreenOn() {
		// nothing
	}

	@Override
	protected void onScreenOff() {
		// nothing
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		View view = mLayoutInflater.inflate(R.layout.preview_activity, frame,
				true);
		initView(view);
	}

	private void initView(View view) {
		LogUtil.log(" onReceiveData initView");
		wallpaperView = (ImageView) view.findViewById(R.id.wallpaper);
		setWallpaperView = (TextView) view.findViewById(R.id.setWallpaper);
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide(0);
			}
		});
	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
		super.onReceiveData(id, requestCode, data, fromCls, fromId);
		// A null data bundle would throw here; the path is read under the same "image" key as the
		// activity uses.
		imagePath = data.getString(PreviewOutWindow.imageExtra);
		currentWallpaperPath = PreferenceStore.getString("wallpaperFilePath");
		bitmap = BitmapFactory.decodeFile(imagePath);
		LogUtil.log(" onReceiveData image  bm  " + bitmap + "  " + wallpaperView);
		wallpaperView.setImageBitmap(bitmap);

		// Same null-safe comparison as the activity: a match only relabels the button and attaches
		// no listener.
		if (TextUtils.equals(imagePath, currentWallpaperPath)) {
			setWallpaperView.setText(R.string.Used);
		} else {
			setWallpaperView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PreferenceStore.setString("wallpaperFilePath", imagePath);
					PreferenceStore.setIsLocalAdWallpaper(
							getApplicationContext(), imagePath);
					PreferenceStore.setIsLocalAndHttp(getApplicationContext(),
							"2");
					// 广播更换
					Intent intent = new Intent(
							"dianjing.intent.action.changeWallpaper");
					// The change broadcast is sent here at once and again in the callback after
					// loading, so receivers get it twice.
					sendBroadcast(intent);

					WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {
						@Override
						public void onWallpaperChanged() {
							// 通知锁屏更换壁纸 发送广播
							Intent intent = new Intent(
									"dianjing.intent.action.changeWallpaper");
							sendBroadcast(intent);
						}
					});
					// The window hides right away without waiting for the wallpaper load callback.
					hide(0);
				}
			});
		}
	}

}
