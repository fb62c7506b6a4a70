/*
 * Toggles the view's visibility and plays a 300 ms alpha fade with each change, in to full opacity
 * or out to transparent. The image itself is set by whoever owns the view; in both methods
 * visibility changes before the fade starts.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * 锁屏页的全屏广告层：图片由 LockPage 用 ImageLoader 放进来，showAd/hideAd 淡入淡出
 */
public class AdView extends ImageView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showAd() {
		setVisibility(View.VISIBLE);
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(300);
		startAnimation(fadeIn);
	}

	public void hideAd() {
		setVisibility(View.GONE);
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(300);
		startAnimation(fadeOut);
	}
}
