/*
 * Shows the same about layout as AboutActivity, but as a StandOut floating page.
 * createAndAttachView inflates it into the window frame and lays a translucent black tint over the
 * shared wallpaper. stopSelf closes the window when the return view is clicked.
 */
package com.quabemex.dianjing.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;

public class AboutUsPage extends BaseStandOutPage implements android.view.View.OnClickListener {

	private ImageView bgView;

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		View layout = mLayoutInflater.inflate(R.layout.activity_about, frame, true);
		initView(layout);
		// Must run after initView, because applyBackground uses bgView.
		applyBackground();
	}

	@Override
	protected void onScreenOn() {
	}

	@Override
	protected void onScreenOff() {
	}

	private void initView(View rootView) {
		bgView = (ImageView) rootView.findViewById(R.id.fl_about_bg);
		// #66000000 is black at alpha 0x66, about 40 percent, drawn as the image over the view's
		// background.
		bgView.setImageDrawable(new ColorDrawable(Color.parseColor("#66000000")));
	}

	protected void applyBackground() {
		// With no wallpaper loaded, the view keeps the layout's own background.
		if (AppContext.wallpaper != null) {
			bgView.setBackgroundDrawable(AppContext.wallpaper);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_about_return:
			stopSelf();
			break;
		default:
			break;

		}

	}

}
