/*
 * Started service that runs either an update check or a download retry, chosen by the intent
 * action. A check goes through the UpdateManager singleton with mUpdateCallback, which turns an
 * available update into a broadcast limited to this app's package. A retry restarts a download
 * only while the "pref-need-redownload" preference is set. Binding returns null, so callers must
 * start the service.
 */
package com.daldato.appupdate;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class AppUpdateService extends Service {
	private static final String TAG = "AppUpdateService";
	private static final boolean DEBUG = UpdateConfig.DEBUG;

	public static final String CHECK_UPDATE_ACTION = "com.daldato.appupdate.intent.CHECK_UPDATE";
	public static final String DOWNLOAD_RETRY_ACTION = "com.daldato.appupdate.intent.DOWNLOAD_RETRY";

	private boolean checkStarted = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG, "AppUpdateService..........");
		if (intent != null) {
			String action = intent.getAction();
			if (CHECK_UPDATE_ACTION.equals(action)) {
				if (DEBUG) {
					Log.d(TAG, "Auto checking update");
				}
				// An empty or missing "baseURL" extra leaves the manager's base URL as it was; a
				// malformed one is only printed, and the check still runs.
				String customURL = intent.getStringExtra("baseURL");
				Log.i(TAG, "customURL==" + customURL);
				UpdateManager updateManager = UpdateManager.getInstance(getApplicationContext());
				if (!TextUtils.isEmpty(customURL)) {
					try {
						updateManager.setBaseUrl(new URL(customURL));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				updateManager.checkUpdate(mUpdateCallback, updateManager.getCheckOptions(), true);
				// Set once a check is requested and never cleared, so isCheckStarted stays true
				// for this service instance.
				checkStarted = true;
			} else if (DOWNLOAD_RETRY_ACTION.equals(action)) {
				// The retry intent is ignored unless the redownload flag is true.
				if (PrefUtils.getBoolean(getApplicationContext(), "pref-need-redownload", false)) {
					UpdateManager mgr = UpdateManager.getInstance(getApplicationContext());
					mgr.startDownload((DownloadRequest) null, true);
				}
			}
		}
	}

	/**
	 * Network errors and no-update results are only logged, and nothing is broadcast for them.
	 */
	private UpdateCallback mUpdateCallback = new UpdateCallback() {

		@Override
		public void onNetworkError() {
			if (DEBUG) {
				Log.d(TAG, "Auto checking update result: network error");
			}
		}

		@Override
		public void onUpdateAvailable(final int newVersionCode,
				final String newVersionName, final String updateDescription,
				final int priority, final Map<String, String> extras) {
			if (DEBUG) {
				Log.d(TAG, "Auto checking update result: Update available");
			}

			Intent intent = new Intent("com.daldato.appupdate.intent.NEW_UPDATE");
			intent.setPackage(getPackageName());
			// Keys are spelled as they stand, "new-vn" with a hyphen and "new_vc" with an
			// underscore, and receivers must read them exactly.
			intent.putExtra("new-vn", newVersionName);
			intent.putExtra("new_vc", newVersionCode);
			intent.putExtra("update-dspt", updateDescription);
			intent.putExtra("update-pri", priority);

			// The map is copied key by key into a Bundle of strings; with null extras the
			// "update-extras" key is absent.
			if (extras != null) {
				Bundle bundle = new Bundle();
				Set<String> keySet = extras.keySet();
				for (String key : keySet) {
					String value = extras.get(key);
					bundle.putString(key, value);
				}
				intent.putExtra("update-extras", bundle);
			}
			sendBroadcast(intent);

			if (DEBUG) {
				Log.d(TAG, "Update available broadcast sent");
			}

		}

		@Override
		public void onNoUpdate() {
			if (DEBUG) {
				Log.d(TAG, "Auto check update result: no update");
			}
		}
	};
	
	protected boolean isCheckStarted() {
		return checkStarted;
	}
}
