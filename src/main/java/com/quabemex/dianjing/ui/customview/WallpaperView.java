package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the lock wallpaper. loadWallpaper decodes the file (or URL) saved under the preference
 * "wallpaperFilePath" on a worker thread into AppContext.wallpaperDrawable, puts it into every
 * attached WallpaperView, then tells the given listener and the one set by
 * setWallpaperChangeListener.
 */
public class WallpaperView extends ImageView {

	public interface WallpaperChangeListener {
		void onWallpaperChanged();
	}

	/** Touched on the main thread only. */
	private static final List<WallpaperView> attachedViews = new ArrayList<WallpaperView>();
	private static WallpaperChangeListener changeListener;

	public WallpaperView(Context context) {
		super(context);
	}

	public WallpaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The listener told after every reload; one at a time, a new one replaces the old. */
	public static void setWallpaperChangeListener(WallpaperChangeListener listener) {
		changeListener = listener;
	}

	public static void loadWallpaper(final WallpaperChangeListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = decodeWallpaper(PreferenceStore.getString("wallpaperFilePath"));
				if (bitmap != null) {
					AppContext.wallpaperDrawable = new BitmapDrawable(AppContext.applicationContext.getResources(), bitmap);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							for (WallpaperView view : attachedViews) {
								view.setImageDrawable(AppContext.wallpaperDrawable);
							}
						}
					});
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onWallpaperChanged();
						}
						WallpaperChangeListener registered = changeListener;
						if (registered != null && registered != listener) {
							registered.onWallpaperChanged();
						}
					}
				});
			}
		}, "WallpaperView").start();
	}

	/** A local file is decoded directly; an http address goes through the image loader's caches. */
	private static Bitmap decodeWallpaper(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		if (new File(path).exists()) {
			return BitmapFactory.decodeFile(path);
		}
		if (path.startsWith("http") && ImageLoader.getInstance().isInited()) {
			return ImageLoader.getInstance().loadImageSync(path);
		}
		return null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachedViews.add(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		attachedViews.remove(this);
		super.onDetachedFromWindow();
	}
}
