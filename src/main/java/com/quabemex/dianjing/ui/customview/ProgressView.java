/*
 * ProgressBar that adds only logging: both constructors log creation through init, and detaching
 * from the window logs again, while drawing and visibility stay with ProgressBar.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import com.quabemex.dianjing.util.LogUtil;

public class ProgressView extends ProgressBar {
	private Animation spinAnimation;
	private int width;
	private int height;

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);		
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
		
	private void init(AttributeSet attrs){
        LogUtil.info("ProgressView","create");
	}

	@Override
	public void setVisibility(int visibility) {
		// Only delegates, so visibility changes behave as in ProgressBar.
		super.setVisibility(visibility);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        LogUtil.info("ProgressView", "onDetachedFromWindow");
	}
}
