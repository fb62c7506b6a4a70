/*
 * Receives the outcome of one update check: one of its three methods is called per check.
 * UpdateManager always passes priority 0 and an extras map that holds only the url.
 */
package com.daldato.appupdate;

import java.util.Map;

/** Result of UpdateManager.checkUpdate. */
public interface UpdateCallback {
	void onNetworkError();

	void onUpdateAvailable(int versionCode, String versionName, String description, int priority,
			Map<String, String> extras);

	void onNoUpdate();
}
