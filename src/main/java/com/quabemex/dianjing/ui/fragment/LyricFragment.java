/*
 * Shows the lyrics of the current track, from a cached .lrc file under external storage or, when
 * none exists, from a download that is saved to that cache first. loadLyric picks the path; the
 * download runs on a worker thread through ApiClient, saveLyric writes the file, and loadLyricTask
 * then parses it on the main thread into the LyricView. messageHandler switches the screen between
 * a hint text and the lyric view. startLyricUpdater runs a loop that feeds the player position to
 * the view every 100 ms and posts a redraw. The attached flag, cleared in onDestroyView, ends that
 * loop.
 */
package com.quabemex.dianjing.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.MusicService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.NetworkUtil;
import com.quabemex.dianjing.util.VersionUtil;
import com.quabemex.dianjing.util.lyric.Lyric;
import com.quabemex.dianjing.util.lyric.LyricView;
import com.quabemex.dianjing.util.lyric.PlayListItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

@SuppressLint("NewApi")
public class LyricFragment extends Fragment {
	public Lyric lyric;
	public Lyric savedLyric;

	private TextView lyricHint;
	private LyricView lyricView;
	private PlayListItem currentItem;

	/**
	 * Built once from the external storage root; lyricFile resolves every name against it.
	 */
	private String cacheDir = Environment.getExternalStorageDirectory()
			+ "/dianjing/cache/";

	private String musicName;
	private boolean attached = true;
	/**
	 * Created without a Looper, so it posts to the thread that builds the fragment; 0x123 shows
	 * the no-lyric text, 0x789 the loading text, and 0x456 shows the lyric view.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0x123) {
				lyricHint.setText("当前播放内容无歌词");
				lyricHint.setVisibility(View.VISIBLE);
				lyricView.setVisibility(View.GONE);
			} else if (msg.what == 0x456) {
				lyricView.setVisibility(View.VISIBLE);
				lyricHint.setVisibility(View.GONE);
			} else if (msg.what == 0x789) {
				lyricHint.setText("歌词加载中...");
				lyricHint.setVisibility(View.VISIBLE);
				lyricView.setVisibility(View.GONE);
			}
		};
	};

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set again here so a view rebuilt after onDestroyView lets the updater loop run.
		attached = true;
		rootView = View.inflate(AppContext.context, R.layout.fragment_lyric, null);
		lyricView = (LyricView) rootView.findViewById(R.id.audio_lrc);
		lyricHint = (TextView) rootView.findViewById(R.id.tv_lyric);

		// Any exception from the lookup, such as an index outside musicList, is swallowed and
		// leaves the hint as laid out.
		try {
			loadLyric(AppContext.musicList.get(MusicService.currentIndex).getLrcurl(),
					AppContext.musicList.get(MusicService.currentIndex).getTitle());
		} catch (Exception e) {

		}

		return rootView;

	}

	/***
	 * 开始加载歌词
	 * 
	 * @param url
	 *            歌词url
	 * @param musicName
	 *            歌词名字
	 */
	public void loadLyric(final String url, final String musicName) {
		this.musicName = musicName;
		File file = lyricFile(musicName);// 本地保存歌词文件的路径
		currentItem = new PlayListItem(musicName, url, 0, true);
		// A name that resolves outside the cache directory gets the no-lyric hint and nothing is
		// downloaded.
		if (file == null) {
			messageHandler.sendEmptyMessage(0x123);
			return;
		}
		if (!file.exists()) {

			new Thread() {
				@Override
				public void run() {
					super.run();
					// The no-lyric hint is shown at once and stays until the download reports
					// 0x456.
					messageHandler.sendEmptyMessage(0x123);
					try {
						// On a 2G connection only a toast is shown and no download is started.
						if (NetworkUtil.getNetworkType(getActivity()).equals("2G")){
							VersionUtil.showToast(AppContext.context,"当前网络不顺畅!!");
						}							
						else{
							
						fetchLyric(url, musicName);
						LogUtil.log("yyy","what are");
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
						LogUtil.log("yyy","MalformedURLException are");
					} catch (IOException e) {
						e.printStackTrace();
						LogUtil.log("yyy","IOException are");
					}
				}
			}.start();
		} else {
			// 当本地有歌词文件的时候直接解析里面的歌词
			handler.post(loadLyricTask);
			messageHandler.sendEmptyMessage(0x456);
		}

	}

	/**
	 * 返回缓存目录下对应名字的歌词文件，不在缓存目录内时返回null
	 */
	private File lyricFile(String name) {
		File base = new File(cacheDir);
		File file = new File(base, name + ".lrc");
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			// Canonical paths resolve "..": a name like "../x" gives a path outside cacheDir,
			// which fails the prefix test and returns null.
			if (file.getCanonicalPath().startsWith(basePath)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 启动歌词同步线程
	 */
	public void startLyricUpdater() {
		// Each call starts a new thread; it stops by itself once playback stops or the view is
		// destroyed.
		new Thread(new LyricUpdater()).start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Read by the updater loop on its own thread to know when to stop.
		attached = false;
	}

	/**
	 * Posts refreshTask and loadLyricTask to the main thread, since views must not be drawn or set
	 * up from the worker threads.
	 */
	Handler handler = new Handler();
	Runnable refreshTask = new Runnable() {
		public void run() {
			lyricView.invalidate();
		}
	};

	class LyricUpdater implements Runnable {
		long interval = 100;

		public void run() {
			// Any exception from the player or view ends the thread quietly.
			try {
				// The loop checks the player is set, is playing and the view is still attached on
				// every 100 ms pass.
				while (MusicService.mediaPlayer != null
						&& MusicService.mediaPlayer.isPlaying() && attached) {
					lyricView.updatePosition((long) MusicService.mediaPlayer
							.getCurrentPosition());
					handler.post(refreshTask);
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {

			}

		}
	}

	Runnable loadLyricTask = new Runnable() {
		public void run() {
			// The task is posted after a download may finish, so it skips its work if the fragment
			// is no longer added.
			if (isAdded()) {
				// The file is looked up again by the stored name, so it parses the lyric for the
				// latest loadLyric call.
				File lyricFile = lyricFile(musicName);
				if (lyricFile == null) {
					return;
				}
				lyric = new Lyric(lyricFile,
						currentItem);
				lyricView.setLyric(lyric);
				lyricView.setLyricList(lyric.list);
				lyricView.setNormalColor(Color.rgb(173, 171, 172));
				lyricView.setCurrentColor(Color.WHITE);
				lyricView.setNormalTextSize((float) getResources().getDimensionPixelSize(R.dimen.lyric_size));
				lyricView.setCurrentTextSize((float) getResources().getDimensionPixelSize(
						R.dimen.lyric_current_size));
				lyricView.setTypeface(Typeface.SERIF);
				getActivity().getWindowManager()
						.getDefaultDisplay().getHeight();
				lyricView.setLyricHeight(getActivity().getResources()
						.getDimensionPixelOffset(R.dimen.lyric_height));
			}
		}
	};

	/*------------------------------------------------下载歌词文件方法--------------------------------------------------*/

	/**
	 * 下载歌词并保存到本地
	 */
	public void fetchLyric(String url, final String name) throws IOException {
		// An empty URL counts as no lyric and nothing is requested.
		if (TextUtils.isEmpty(url)) {
			messageHandler.sendEmptyMessage(0x123);
		} else {
			ApiClient.downloadMusic(url, new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
					messageHandler.sendEmptyMessage(0x123);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					// The whole body is read as text and turned back into UTF-8 bytes, so the
					// saved file is UTF-8.
					String tmpmusiclrc = response.body().string();
					if (tmpmusiclrc != null  && !tmpmusiclrc.equals("")) {
						InputStream in_withcode = new ByteArrayInputStream(
								tmpmusiclrc.getBytes("utf-8"));
						saveLyric(in_withcode, name);
						// Sent right after saveLyric, which has already posted the parse to the
						// main thread.
						messageHandler.sendEmptyMessage(0x456);
					} else {
						messageHandler.sendEmptyMessage(0x123);
					}
				}
			}); 
		}
	}

	/**
	 * 将歌词保存到本地
	 * 
	 * @param is
	 *            输入流
	 * @param filename
	 *            名字
	 */
	private void saveLyric(InputStream is, String filename) {
		int BUFFER_SIZE = 1024;
		byte[] buf = new byte[BUFFER_SIZE];
		File file = lyricFile(filename);// 本地保存歌词文件的路径
		if (file == null) {
			return;
		}
		// An existing file is never overwritten; it is only parsed again.
		if (!file.exists()) {
			try {
				// 缓存目录第一次使用时还不存在
				file.getParentFile().mkdirs();
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			FileOutputStream out = null;
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(is);
				out = new FileOutputStream(file);
				int size = 0;
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while ((size = bis.read(buf)) != -1) {
					out.write(buf, 0, size);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					out.close();
					bis.close();
					is.close();
					// The parse is posted only after the streams are closed, so Lyric reads a
					// fully written file.
					handler.post(loadLyricTask);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			handler.post(loadLyricTask);
		}
	}
}
