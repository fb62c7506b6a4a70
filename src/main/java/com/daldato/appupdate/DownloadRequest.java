/*
 * Value object pairing an APK download URL with the version code that file is expected to carry.
 */
package com.daldato.appupdate;

/** One APK download: its URL and the version code it should carry. */
public class DownloadRequest {
	public final String url;
	public final int versionCode;

	public DownloadRequest(String url, int versionCode) {
		this.url = url;
		this.versionCode = versionCode;
	}
}
