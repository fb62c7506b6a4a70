/*
 * Decides whether an APK file on disk is an upgrade of the running app by reading the archive's
 * package info and comparing its package name and versionCode with the installed package,
 * returning one of the four RESULT_ constants.
 */
package com.daldato.appupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ApkUtils {
	private static final String TAG = "AndroidUtils";
	private static final boolean DEBUG = UpdateConfig.DEBUG;

	public static final int RESULT_UPDATE_AVAILABLE = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_NO_UPDATE_NEEDED = 2;
	public static final int RESULT_PACKAGE_MISMATCH = 3;

	public static int compareApkVersion(Context context, String apkPath) {
		// Starts as update available, and only the branch where the installed versionCode is
		// strictly lower keeps it: installed 5 against archive 6 is available, while 5 against 5
		// gives no update.
		int result = RESULT_UPDATE_AVAILABLE;

		final PackageManager pkgMgr = context.getPackageManager();
		final String packageName = context.getPackageName();

		final PackageInfo pi = pkgMgr.getPackageArchiveInfo(apkPath,
				PackageManager.GET_CONFIGURATIONS);

		if (pi != null) {
			if (!packageName.equals(pi.packageName)) {
				if (DEBUG) {
					Log.w(TAG, "Package name mismatches");
				}
				result = RESULT_PACKAGE_MISMATCH;
			} else {
				PackageInfo myPI;
				try {
					myPI = pkgMgr.getPackageInfo(packageName, 0);
					if (myPI != null) {
						if (myPI.versionCode < pi.versionCode) {
							if (DEBUG) {
								Log.i(TAG, "New version name:" + pi.versionName);
							}
						} else {
							result = RESULT_NO_UPDATE_NEEDED;
							if (DEBUG) {
								Log.w(TAG,
										"Current version is newer, no need to upgrade");
							}
						}
					} else {
						result = RESULT_ERROR;
					}
				} catch (PackageManager.NameNotFoundException e) {
					result = RESULT_ERROR;
				}
			}
		} else {
			// A null archive info, as for a path that cannot be parsed as a package, counts as an
			// error.
			result = RESULT_ERROR;
		}

		return result;
	}
}
