/*
 * Turns a Chinese weather description into a looping set of animation frames. setWeather posts the
 * work to the UI thread when called from another thread, and applyWeather picks an icon array by
 * keyword. showIcons then rebuilds the children as one ImageView per drawable and starts flipping
 * every 300 ms. Empty or unrecognized text removes the frames and hides the view.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.util.LogUtil;

import java.lang.reflect.Field;

/**
 * 用于天气的显示
 * */
public class TinyWeatherView extends ViewFlipper {
	private Context context;

	private final int[] cloudyIcons = { R.drawable.duoyun_1, R.drawable.duoyun_2,
			R.drawable.duoyun_3, R.drawable.duoyun_4, R.drawable.duoyun_5,
			R.drawable.duoyun_6, R.drawable.duoyun_7 };

	private final int[] thunderIcons = { R.drawable.lei_1, R.drawable.lei_2 };

	private final int[] sunnyIcons = { R.drawable.qing_1, R.drawable.qing_2,
			R.drawable.qing_3 };

	private final int[] snowIcons = { R.drawable.xue_1, R.drawable.xue_2,
			R.drawable.xue_3 };

	private final int[] rainIcons = { R.drawable.yu_1, R.drawable.yu_2,
			R.drawable.yu_3, R.drawable.yu_4 };

	private int[] currentIcons = new int[] {};

	/**
	 * Last non-empty text passed to applyWeather, even if unrecognized; starts as a single space.
	 */
	private String weatherText = " ";

	public TinyWeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// 控件设置
		setFlipInterval(300);
		setAutoStart(true);

	}

	/**
	 * Description：设置天气，非主线程调用时投递到主线程执行
	 * */
	public void setWeather(final String w) {
		if (Thread.currentThread().getName().equals("main")) {
			applyWeather(w);
		} else {
			this.post(new Runnable() {

				@Override
				public void run() {
					applyWeather(w);
				}
			});
		}
	}

	private void applyWeather(String w) {
		if (TextUtils.isEmpty(w)) {
			LogUtil.log("Weather", "is null");
			hide();
			return;
		}
		weatherText = w;
		// Keywords are tested in the order thunder, snow, rain, sunny, then cloud/overcast/haze,
		// so mixed text takes the first match: text with both 雷 and 雨 shows thunder icons, and
		// text with both 雪 and 雨 shows snow.
		if (w.contains("雷")) {
			showIcons(thunderIcons);
		} else if (w.contains("雪")) {
			showIcons(snowIcons);
		} else if (w.contains("雨")) {
			showIcons(rainIcons);
		} else if (w.contains("晴")) {
			showIcons(sunnyIcons);
		} else if (w.contains("云") || w.contains("阴") || w.contains("霾")) {
			showIcons(cloudyIcons);
		} else {
			LogUtil.e("Weather", "unSupport\t" + w);
			hide();
		}
	}

	/**
	 * 
	 * Description：不再显示天气图标
	 * */
	private void hide() {
		removeAllViews();
		setVisibility(View.GONE);
		// The empty array marks that no icons are shown.
		currentIcons = new int[] {};
	}

	/**
	 * 
	 * Description：最后一次更新的天气
	 * */
	public String getWeatherText() {
		return weatherText;
	}

	/**
	 * 
	 * Description：显示天气，利用数组
	 * */
	private void showIcons(int drawIds[]) {
		removeAllViews();
		// currentIcons shares the field array rather than copying it.
		currentIcons = drawIds;

		for (int id : currentIcons) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(id);
			addView(imageView);
		}
		setVisibility(View.VISIBLE);

		// 通过反射将ViewFlipper的私有字段mUserPresent置为true
		Field field;
		try {
			field = ViewFlipper.class.getDeclaredField("mUserPresent");
			if (field != null) {
				field.setAccessible(true);
				field.setBoolean(this, true);
			}
		} catch (Exception e) {
			// A failed reflection is only logged; flipping is still started.
			LogUtil.logException("weather", e);
		}
		startFlipping();

		LogUtil.log("Weather", "count:\t" + getChildCount());
	}

}
