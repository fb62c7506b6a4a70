/*
 * A Notification with a custom RemoteViews content view that starts with the given icon and the
 * progress bar at 0 of 100. The flags make it ongoing, so the user cannot clear it, and make
 * repeated posts of it alert only the first time.
 */
package com.quabemex.dianjing.ui.customview;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.quabemex.dianjing.R;

/**
 * Download progress notification: its contentView is the download_notification layout with
 * download_icon, app_name, progressBar (0-100) and progressTv, which MediaUtil updates.
 */
public class NotificationView extends Notification {

	public NotificationView(Context context, int iconRes, String ticker, long when) {
		super(iconRes, ticker, when);
		contentView = new RemoteViews(context.getPackageName(), R.layout.download_notification);
		contentView.setImageViewResource(R.id.download_icon, iconRes);
		contentView.setProgressBar(R.id.progressBar, 100, 0, false);
		flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
	}
}
