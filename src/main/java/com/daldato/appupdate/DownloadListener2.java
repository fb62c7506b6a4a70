/*
 * Callback contract reporting a download's start, byte progress, and finish with a success flag,
 * HTTP status, message and error hint.
 */
package com.daldato.appupdate;

import android.content.Context;

public interface DownloadListener2 {
	public void onFinish(Context context, String id, boolean success, int httpStatus,
			String failureMessage, int errorHint);

	public void onProgress(Context context, long totalSize, long currSize);

	public void onStart(Context context, String id, long totalSize, long currSize);
}
