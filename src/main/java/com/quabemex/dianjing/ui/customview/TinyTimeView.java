/*
 * A text view showing the current time as 24-hour HH:mm, kept current by its inner broadcast
 * receiver, which listens for time-set and per-minute tick broadcasts. Nothing registers it
 * automatically: callers fetch it with getTimeReceiver and pair register with unregister. Because
 * it is registered on the application-wide context, it keeps updating this view until
 * unregistered. show and hide switch visibility with a 300 ms alpha animation.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.quabemex.dianjing.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于时间的显示,自带时间Receiver接收器
 * */
public class TinyTimeView extends TextView {
	private final TimeChangeReceiver timeReceiver = new TimeChangeReceiver();

	public TinyTimeView(Context context) {
		super(context);
	}

	public TinyTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TinyTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimeChangeReceiver getTimeReceiver() {
		return timeReceiver;
	}

	public void hide() {
		setVisibility(View.GONE);

		AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
		fadeOut.setDuration(300L);
		setAnimation(fadeOut);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
		fadeIn.setDuration(300L);
		setAnimation(fadeIn);
	}

	public class TimeChangeReceiver extends BroadcastReceiver {
		private void updateTime() {
			TinyTimeView.this.setText(new SimpleDateFormat("HH:mm")
					.format(new Date()));
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			updateTime();
		}

		public void register() {
			// Filled in right away because a tick only arrives at the next minute boundary.
			updateTime();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.TIME_SET");
			filter.addAction("android.intent.action.TIME_TICK");
			AppContext.context.registerReceiver(this, filter);
		}

		public void unregister() {
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// call this only after register.
			AppContext.context.unregisterReceiver(this);
		}
	}

}
