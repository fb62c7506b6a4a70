package com.daldato.appupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.quabemex.dianjing.api.ApiClient;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.util.Downloader;
import com.quabemex.dianjing.util.download.ApkProvider;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks the update server for a newer version (reply {url, ver, intro, vname}), downloads the
 * APK and hands it to the installer; schedules the automatic check once a day through
 * AppUpdateService. A failed download sets "pref-need-redownload" so that the next network
 * change retries it.
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private static final boolean DEBUG = UpdateConfig.DEBUG;
	static final String PREF_NEED_REDOWNLOAD = "pref-need-redownload";
	static final String PREF_DOWNLOAD_URL = "pref-download-url";
	static final String PREF_DOWNLOAD_VC = "pref-download-vc";
	static final String PREF_LAST_CHECK = "pref-last-check";
	static final long CHECK_INTERVAL = AlarmManager.INTERVAL_DAY;

	private static UpdateManager instance;

	private final Context context;
	/** Update server set by AppUpdateService (extra baseURL); null: the app's own API server. */
	private URL baseUrl;
	private boolean downloading;

	/** What is asked for: the package and its installed version. */
	public static class CheckOptions {
		public final String packageName;
		public final int versionCode;

		public CheckOptions(String packageName, int versionCode) {
			this.packageName = packageName;
			this.versionCode = versionCode;
		}
	}

	private UpdateManager(Context context) {
		this.context = context;
	}

	public static synchronized UpdateManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateManager(context.getApplicationContext());
		}
		return instance;
	}

	public void setBaseUrl(URL url) {
		baseUrl = url;
	}

	public CheckOptions getCheckOptions() {
		int vc = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			vc = pi.versionCode;
		} catch (Exception e) {
			Log.e(TAG, "version", e);
		}
		return new CheckOptions(context.getPackageName(), vc);
	}

	/**
	 * Asks the update server on a background thread; the callback is called on that thread.
	 * Without a base URL set, the app's own signed version check (ApiClient.checkAppUpdate) is
	 * used, which answers 404 when there is nothing newer.
	 */
	public void checkUpdate(final UpdateCallback callback, final CheckOptions options, boolean auto) {
		if (baseUrl == null) {
			ApiClient.checkAppUpdate(context, options.packageName, "" + options.versionCode, "android", "4.0",
					new Callback() {
						@Override
						public void onFailure(Request request, IOException e) {
							callback.onNetworkError();
						}

						@Override
						public void onResponse(Response response) throws IOException {
							int code = response.code();
							if (code == 404 || code == 429) {
								PrefUtils.putLong(context, PREF_LAST_CHECK, System.currentTimeMillis());
								callback.onNoUpdate();
							} else if (code != 200) {
								callback.onNetworkError();
							} else {
								handleReply(response.body().string(), callback, options);
							}
						}
					});
			return;
		}
		new Thread(TAG) {
			@Override
			public void run() {
				String reply;
				try {
					String query = "?pkg=" + URLEncoder.encode(options.packageName, "UTF-8") + "&ver="
							+ options.versionCode + "&os=android";
					reply = get(new URL(baseUrl.toString() + query));
				} catch (Exception e) {
					if (DEBUG) {
						Log.d(TAG, "check failed", e);
					}
					callback.onNetworkError();
					return;
				}
				handleReply(reply, callback, options);
			}
		}.start();
	}

	/** reply: {url, ver (version code), intro, vname} */
	private void handleReply(String body, UpdateCallback callback, CheckOptions options) {
		JSONObject reply;
		try {
			reply = new JSONObject(body);
		} catch (Exception e) {
			callback.onNetworkError();
			return;
		}
		PrefUtils.putLong(context, PREF_LAST_CHECK, System.currentTimeMillis());
		int newVc = reply.optInt("ver", 0);
		String url = reply.optString("url");
		if (newVc > options.versionCode && !TextUtils.isEmpty(url)) {
			PrefUtils.putString(context, PREF_DOWNLOAD_URL, url);
			PrefUtils.putLong(context, PREF_DOWNLOAD_VC, newVc);
			Map<String, String> extras = new HashMap<String, String>();
			extras.put("url", url);
			callback.onUpdateAvailable(newVc, reply.optString("vname"), reply.optString("intro"), 0, extras);
		} else {
			callback.onNoUpdate();
		}
	}

	private static String get(URL url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Downloads the APK of request, or with a null request the one of the last update found,
	 * then opens the installer when the file is a newer version of this package.
	 */
	public synchronized void startDownload(DownloadRequest request, boolean auto) {
		if (request == null) {
			String url = PrefUtils.getString(context, PREF_DOWNLOAD_URL, null);
			if (TextUtils.isEmpty(url)) {
				return;
			}
			request = new DownloadRequest(url, (int) PrefUtils.getLong(context, PREF_DOWNLOAD_VC, 0));
		}
		if (downloading) {
			return;
		}
		URL url;
		try {
			url = new URL(request.url);
		} catch (MalformedURLException e) {
			Log.e(TAG, "download url", e);
			return;
		}
		downloading = true;
		final File apk = new File(context.getCacheDir(), "update-" + request.versionCode + ".apk");
		Downloader.download(new Downloader.DownloadListener2() {
			@Override
			public void onDone() {
				downloading = false;
				PrefUtils.putBoolean(context, PREF_NEED_REDOWNLOAD, false);
				if (ApkUtils.compareApkVersion(context, apk.getPath()) == ApkUtils.RESULT_UPDATE_AVAILABLE) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(ApkProvider.getUri(context, apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(install);
				} else {
					apk.delete();
				}
			}

			@Override
			public void onError(String filename, Exception exception, String error) {
				downloading = false;
				PrefUtils.putBoolean(context, PREF_NEED_REDOWNLOAD, true);
				if (DEBUG) {
					Log.d(TAG, "download failed: " + error);
				}
			}

			@Override
			public void onProgress(Downloader.DownloadProgress downloadProgress) {
			}
		}, url, apk.getPath());
	}

	/** Sets the alarm that starts AppUpdateService with CHECK_UPDATE one day after the last check. */
	public void scheduleUpdateCheck() {
		long last = PrefUtils.getLong(context, PREF_LAST_CHECK, 0);
		long at = Math.max(System.currentTimeMillis() + 5000L, last + CHECK_INTERVAL);
		Intent check = new Intent(AppUpdateService.CHECK_UPDATE_ACTION);
		check.setPackage(context.getPackageName());
		PendingIntent pi = PendingIntent.getService(context, 1, check,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, at, pi);
	}
}
