/*
 * Streams one HTTP resource into a file on a new thread named after TAG and reports through
 * DownloadListener2. onProgress fires as the percentage changes, then onDone, or onError after the
 * partial file is deleted.
 */
package com.quabemex.dianjing.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file on a background thread and reports the percentage done.
 * The listener is called on that thread.
 */
public class Downloader {

	private static final String TAG = "Downloader";

	/**
	 * Callbacks arrive on the download thread, so a listener that touches UI must switch threads
	 * itself.
	 */
	public interface DownloadListener2 {
		void onDone();

		void onError(String filename, Exception exception, String error);

		void onProgress(DownloadProgress downloadProgress);
	}

	/**
	 * One instance is reused and changed for the whole download, so a listener that keeps it will
	 * see later values.
	 */
	public static class DownloadProgress {
		/** 0-100 */
		public int currentFileProgress;
	}

	public static void download(final DownloadListener2 listener, final URL url, final String destPath) {
		new Thread(TAG) {
			@Override
			public void run() {
				File file = new File(destPath);
				if (url == null) {
					listener.onError(file.getName(), new IOException("no url"), "bad url");
					return;
				}
				HttpURLConnection conn = null;
				try {
					File dir = file.getParentFile();
					// Missing parent directories are created first, and if that fails the download
					// ends through onError.
					if (dir != null && !dir.exists() && !dir.mkdirs()) {
						throw new IOException("cannot create " + dir);
					}
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					int code = conn.getResponseCode();
					// Any status other than 200, e.g. 206 or 404, ends in onError.
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + code);
					}
					// The length is -1 when the server sends none; progress then stays 0 until the
					// final 100.
					long total = conn.getContentLength();
					DownloadProgress progress = new DownloadProgress();
					// An initial 0% report is sent before any bytes are read.
					listener.onProgress(progress);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							// Long arithmetic avoids overflow, e.g. 8192 of 200000 bytes gives 4.
							// A report is sent only when the integer percent changes.
							int percent = total > 0 ? (int) (done * 100 / total) : 0;
							if (percent != progress.currentFileProgress) {
								progress.currentFileProgress = percent;
								listener.onProgress(progress);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					// When the length is known, a file shorter or longer than it counts as a
					// failure.
					if (total > 0 && file.length() != total) {
						throw new IOException("incomplete: " + file.length() + " of " + total);
					}
					if (progress.currentFileProgress != 100) {
						progress.currentFileProgress = 100;
						listener.onProgress(progress);
					}
					listener.onDone();
				} catch (Exception e) {
					// Any failure removes the partial file, and a null exception message is passed
					// as "null".
					file.delete();
					listener.onError(file.getName(), e, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
