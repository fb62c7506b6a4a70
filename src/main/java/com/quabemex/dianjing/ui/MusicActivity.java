/*
 * Runs the music player screen: it shows the current track's title, singer, blurred cover
 * background, timing and a popup play queue. It steers playback only by sending action broadcasts
 * and by reading static state in MusicService and AppContext.musicList. onCreate binds views,
 * registers a receiver for the service's broadcasts and calls refreshMusicState, which onNewIntent
 * repeats for each new intent. An album passed as the "AlbumBean" extra either becomes the shared
 * list at once or waits in pendingMusicList, which replaces the shared list when the user presses
 * play or picks a queue item. Many paths give the play button a one-shot listener that starts a
 * track and then puts the activity back as its listener.
 */
package com.quabemex.dianjing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.MusicService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.ApiConstants;
import com.quabemex.dianjing.bean.AlbumBean;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.bean.LeftMusicJsonBean;
import com.quabemex.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.dianjing.bean.MusicBean;
import com.quabemex.dianjing.ui.adapter.MusicListAdapter;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.fragment.DiskFragment;
import com.quabemex.dianjing.ui.fragment.LyricFragment;
import com.quabemex.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.NetworkUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.ShareHelper;
import com.quabemex.dianjing.util.VersionUtil;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 音乐播放界面
 */
public class MusicActivity extends BaseActivity implements OnClickListener {
	/**
	 * Passed as the request tag for the category request in requestCategories.
	 */
	private static final String TAG = "MusicActivity";
	private TextView titleText, musicNameText, singerText, startTimeText,
			stopTimeText, closeListText, popupTitleText;
	private ImageButton lyricButton, playButton, weiboShareButton,
			wxShareButton,musicUpButton,musicDownButton, qqShareButton,wxCircleShareButton, showListButton;
	private DiskFragment diskFragment;
	private LyricFragment lyricFragment;
	private ImageView backgroundImage;
	private LinearLayout musicLayout;
	private ListView musicListView;
	private PopupWindow musicListPopup;

	private MusicChangeReceiver receiver = null;
	private SeekBar progressSeekBar;
	private ShareHelper shareHelper;
	private View popupView;
	private ViewStub firstTipStub;
	/**
	 * pendingPopup asks onResume to show the play queue while the player is idle; pendingPlay is
	 * true while an album from the intent is staged but not yet started, and it keeps the disk
	 * from rotating when the lyric button switches views.
	 */
	private boolean pendingPopup = false,isFirstLoad = true,pendingPlay = false;

	/**
	 * The intent's album tracks, held back while another list is in use; the play button or a
	 * queue tap moves them into AppContext.musicList and sets this back to null.
	 */
	private List<MusicBean> pendingMusicList;

	
	// 播放进度条事件
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Target position in milliseconds, kept between callbacks so the player seeks only once,
		// when the drag ends.
		int seekPosition;

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Set while the thumb is held and cleared on release, so other code that checks this
			// flag can leave the bar alone during a drag.
			MusicService.progressPaused = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (MusicService.mediaPlayer != null) {
				// Scales the bar position to the track length: with duration 200000 ms, progress
				// 25 and getMax() 100, seekPosition is 200000 * 25 / 100 = 50000 ms.
				seekPosition = MusicService.mediaPlayer.getDuration()
						* progress / seekBar.getMax();
			}
		}

		// 当用户拖动完成后
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			MusicService.progressPaused = false;
			if (MusicService.mediaPlayer != null) {
				// Seeks only once, after the drag, to the last value computed in
				// onProgressChanged.
				MusicService.mediaPlayer.seekTo(seekPosition);
			}
		}
	};
	/**
	 * Cached by refreshMusicState; saveMusicIndex reads its "musicIndex" extra, so
	 * refreshMusicState must have run before any saveMusicIndex call.
	 */
	private Intent intent;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);
		
		// Global flag that is 1 while this screen exists; onDestroy sets it back to 0.
		AppConfig.musicActivityOpen=1;
		// Views, fragments and the popup must exist before the receiver is registered and before
		// bindListeners, because both use them and bindListeners needs closeListText from
		// initPopup.
		bindViews();
		registerMusicReceiver();

		// 加载默认背景图片
		Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_defaultic);
		// A blurred default image (radius 20) fills the background until the setbg broadcast or
		// textchange flag 5 brings the cover.
		backgroundImage.setImageBitmap(VersionUtil.blurBitmap(defaultBitmap, 20));

		// 绑定事件
		bindListeners();
		// 根据状态显示ui
		refreshMusicState();

	}



	// support-v4 r7 builds <fragment> tags only in the three-argument onCreateView; the platform's
	// four-argument one would hand them to android.app.Fragment.
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name)) {
			return onCreateView(name, context, attrs);
		}
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// refreshMusicState reads the album from getIntent()
		setIntent(intent);
		// 根据状态显示ui
		refreshMusicState();

	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.debug("生命周期", "音乐界面停止");
	}

	// 注册广播
	private void registerMusicReceiver() {
		// 动态注册播放完成广播出理器
		receiver = new MusicChangeReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dianjing.music.completion");
		filter.addAction("com.dianjing.music.initlrc");
		filter.addAction("com.dianjing.music.setbg");
		filter.addAction("com.dianjing.music.change");
		filter.addAction("com.dianjing.music.textchange");
		filter.addAction("com.dianjing.music.second.change");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppConfig.musicActivityOpen=0;
		// Pairs with the registration in onCreate; the receiver holds this activity and writes to
		// its views.
		unregisterReceiver(receiver);
		// A paused but prepared track is rewound to the start when the screen goes away.
		if (MusicService.mediaPlayer != null
				&& !MusicService.mediaPlayer.isPlaying()
				&& MusicService.isPrepared()) {
			MusicService.mediaPlayer.seekTo(0);
		}
		LogUtil.debug("生命周期", "音乐界面销毁");
	}

	// 根据不同状态显示ui
	private void refreshMusicState() {

		// Each refresh clears a drag flag that may still be set from an earlier touch.
		MusicService.progressPaused = false;

		//设置默认标志位，这是弹窗的弹出
		if (MusicService.mediaPlayer != null
				&& !MusicService.mediaPlayer.isPlaying()
				&& AppContext.musicList !=null && AppContext.musicList.size()!=0) {

			pendingPopup = true;
		}
		
		// 正在播放时更新UI
		if(MusicService.isPlayingNow()){
			playButton.setImageResource(R.drawable.sel_music_pause);
			diskFragment.startRotation();
			musicNameText.setText(MusicService.getCurrentTitle());
			singerText.setText(MusicService.getCurrentSummary());
		}

		// 根据播放状态处理
		if (!MusicService.isPrepared()) {
			stopTimeText.setText("00:00");
			// When the player exists, reset returns it to the idle state before playback is
			// started again.
			if (MusicService.mediaPlayer != null) {
				MusicService.mediaPlayer.reset();
			}
			playButton.setImageResource(R.drawable.sel_music_play);
			sendStopBroadcast();
			playButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playAt(MusicService.currentIndex);
					playButton.setOnClickListener(MusicActivity.this);
					saveMusicIndex();
					pendingPlay =false;
				}
			});
		}

		// The album extra may be absent; in that case no album is staged.
		AlbumBean maps = null;
		intent = getIntent();
		if (intent != null) {
			maps = intent.getParcelableExtra("AlbumBean");
		}

		if (intent == null || maps == null) {
			// 强制置空
			pendingMusicList=null;

		} else {
			

			// 给专辑中的每首音乐设置歌手
			if (maps.getSinger() != null && maps.getMusic() != null) {
				for (MusicBean music : maps.getMusic()) {
					music.setSummary(maps.getSinger());
				}
			}
			
			// 第一次进入查看与判断
			if (AppConfig.musicLoadCount == 0) {
				if (maps != null && maps.getMusic() != null
						&& maps.getMusic().size() != 0) {
					MusicService.currentMusic = maps.getMusic().get(0);
					AppConfig.musicLoadCount = 1;
				}
			}

			// 首次请求数据
			if (MusicService.mediaPlayer != null
					&& !MusicService.mediaPlayer.isPlaying()
					&& (AppContext.musicList ==null
					|| AppContext.musicList.size()==0)) {
				AppContext.musicList = maps.getMusic();
				pendingPopup = true;
			} else if (AppContext.musicList != null) {			
				// 当点击时将自动请求的数据覆写到AppContext
				pendingMusicList = maps.getMusic();		
				pendingPopup = false;
			}
			
			// While the player is idle, a staged album is promoted at once; its first song is
			// shown 300 ms later and the next play tap starts index 0.
			if(MusicService.mediaPlayer != null
					&& !MusicService.mediaPlayer.isPlaying()&& pendingMusicList !=null){
				
				AppContext.musicList = pendingMusicList;
				pendingMusicList =null;
				musicNameText.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(AppContext.musicList!=null&&AppContext.musicList.size()!=0){
							showSong(AppContext.musicList.get(0));
						}						
					}
				}, 300);
				playButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveMusicIndex();
						MusicService.currentIndex = 0;
						playAt(MusicService.currentIndex);
						playButton.setOnClickListener(MusicActivity.this);
						pendingPlay =false;
					}
				});
				
				pendingPopup=true;
			}else if(MusicService.mediaPlayer != null
					&& !MusicService.mediaPlayer.isPlaying()
					&& AppContext.musicList !=null && AppContext.musicList.size()!=0){
				showSong(AppContext.musicList.get(0));
				playButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						MusicService.currentIndex = 0;
						playAt(MusicService.currentIndex);
						playButton.setOnClickListener(MusicActivity.this);
						saveMusicIndex();
						pendingPlay =false;
					}
				});
			}				
						 
			// After an album intent musicLoadCount is never 0, so showFirstRunTip, which needs 0,
			// does not run for album entries.
			if (AppConfig.musicLoadCount == 0) {
			  AppConfig.musicLoadCount++;
			}			
		}

		// listView的适配器
		if (pendingMusicList != null && pendingMusicList.size() != 0) {
			listAdapter = new MusicListAdapter(pendingMusicList, this);
		} else {
			if (AppContext.musicList!=null&& AppContext.musicList.size()!=0) {
				listAdapter = new MusicListAdapter(AppContext.musicList, this);
			}
		}

		/**
		 * 网络检测与UI
		 */
		// 设置ui
		if (NetworkUtil.getNetworkType(MusicActivity.this).equals("无")) {
			VersionUtil.showToast(AppContext.context, "请检查网络!");
			playButton.setImageResource(R.drawable.sel_music_play);
			// 停止播放
			if (MusicService.mediaPlayer != null
					&& MusicService.mediaPlayer.isPlaying()) {
				MusicService.mediaPlayer.pause();
				sendStopBroadcast();
				diskFragment.stopRotation();
			}
		}

		// 读取索引值
		String index = intent.getStringExtra("musicIndex");
		if (TextUtils.isEmpty(index)) {
			if (AppConfig.musicIndex == -1) {
				index = "-1";
			} else {
				index = String.valueOf(AppConfig.musicIndex);
			}
		}

		// The index comes from the "musicIndex" extra, falling back to the stored
		// AppConfig.musicIndex, so with no extra the comparison below is always equal. A
		// non-numeric extra makes parseInt throw NumberFormatException.
		int parsedIndex = Integer.parseInt(index);

		// Example: stored index 3 and extra "5" differ, so a different album was opened; its cover
		// loads, the progress bar, next and previous are locked, and playback waits for the play
		// button.
		if (parsedIndex != AppConfig.musicIndex) {
			if (pendingMusicList != null && pendingMusicList.size() != 0) {
				// 加载图片
				MusicService.loadCoverImage(pendingMusicList.get(0), 2);
				// 禁用进度条
				MusicService.progressPaused = true;
				// 进度条归位
				resetProgress();
				diskFragment.stopRotation();
				playButton.setImageResource(R.drawable.sel_music_play);
				progressSeekBar.setEnabled(false);

				pendingPlay = true;

				// The first staged song and zeroed timing are written after 300 ms, after the
				// other UI updates queued by this method.
				musicNameText.postDelayed(new Runnable() {

					@Override
					public void run() {
						// 歌曲名设置
						showSong(pendingMusicList.get(0));
						// 重置进度
						resetProgress();
					}
				}, 300);

				musicUpButton.setEnabled(false);
				musicDownButton.setEnabled(false);

				// The tap promotes the staged list, unlocks the controls, stores the index and
				// starts index 0 of the new list.
				playButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 置入请求的maps
						if (pendingMusicList != null
								&& pendingMusicList.size() != 0) {
							AppContext.musicList = pendingMusicList;
						
							pendingMusicList = null;
						}
						musicUpButton.setEnabled(true);
						musicDownButton.setEnabled(true);
						// 解除进度条锁定
						MusicService.progressPaused = false;

						// 直接播放
						pendingPlay = false;

						saveMusicIndex();

						MusicService.currentIndex = 0;
						playAt(MusicService.currentIndex);
						playButton.setOnClickListener(MusicActivity.this);
						// 解锁
						progressSeekBar.setEnabled(true);
					}
				});

			}
		} else {
			// Same index: a cached cover is shown again through a textchange broadcast with flag 5
			// and sBitmap "yes", which this activity's receiver turns into the blurred background.
			if (MusicService.currentBitmap != null) {
				Intent textChang = new Intent();
				textChang.setAction("com.dianjing.music.textchange");
				textChang.putExtra("flag", 5);
				textChang.putExtra("sBitmap", "yes");
				sendBroadcast(textChang);
			} else {
				if(AppContext.musicList!=null&&AppContext.musicList.size()!=0){
					// Without a cached cover, the first shared track's cover is requested.
					MusicService.loadCoverImage(AppContext.musicList.get(0), 2);
				}				
			}
		}
		
		//首次进入显示
		showFirstRunTip();

		// 显示碟片界面
		showDiskView();	
	
		if (pendingPlay) {
			// A staged album starts with zeroed timing and an empty bar.
			resetProgress();

			if (AppContext.musicList!=null&&MusicService.currentIndex >= 0
					&& MusicService.currentIndex < AppContext.musicList.size()
					&& AppContext.musicList.get(MusicService.currentIndex) != null
					&& AppContext.musicList.get(MusicService.currentIndex).getPicurl() != null
					&& pendingMusicList != null
					&& MusicService.currentIndex < pendingMusicList.size()
					&& pendingMusicList.get(MusicService.currentIndex) != null
					&& pendingMusicList.get(MusicService.currentIndex).getPicurl() != null) {
				maps = intent.getParcelableExtra("AlbumBean");
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//判断默认值
		if(MusicService.mediaPlayer!=null&&!MusicService.mediaPlayer.isPlaying()){
			if(pendingMusicList !=null&&pendingMusicList.size()!=0){
				showSong(pendingMusicList.get(0));
				lyricFragment.messageHandler.sendEmptyMessage(291);
				// One-shot listener: starts index 0, restores the activity as listener and stores
				// the index.
				playButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MusicService.currentIndex = 0;
						playAt(MusicService.currentIndex);
						playButton.setOnClickListener(MusicActivity.this);
						saveMusicIndex();
						pendingPlay =false;
					}
				});
			}else {
				if(musicNameText.getText().toString().equals(MusicService.defaultMusicName)
						&&singerText.getText().toString().equals(MusicService.defaultSinger)
						&&AppContext.musicList!=null&&AppContext.musicList.size()!=0){
					showSong(AppContext.musicList.get(0));		
					lyricFragment.messageHandler.sendEmptyMessage(291);
					playButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							MusicService.currentIndex = 0;
							playAt(MusicService.currentIndex);
							playButton.setOnClickListener(MusicActivity.this);
							saveMusicIndex();
							pendingPlay =false;
						}
					});
				}				
			}
		}
		
		// The popup opens 500 ms after the adapter is set and the Wi-Fi autoplay check runs, so
		// the list has content first; a failure to show it is swallowed and the popup is skipped.
		if (pendingPopup&& MusicService.mediaPlayer!=null &&!MusicService.mediaPlayer.isPlaying()) {
			musicListView.setAdapter(listAdapter);
			autoPlayIfWifi();
			// 先加载专辑，再显示弹窗
			musicLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// popupWindow显示在下方
						musicListPopup.showAtLocation(musicLayout,
								Gravity.BOTTOM, 0, 0);
						updatePlayCount();
					} catch (Exception e) {
					}
				}
			}, 500);
		}

		// Without a network the timing and bar are zeroed on every resume.
		if(NetworkUtil.getNetworkType(MusicActivity.this).equals("无")){
			resetProgress();
		}
	}

	// 检查自动播放配置
	private void autoPlayIfWifi() {
		// The "auto_play" preference defaults to true, so autoplay happens unless the user turned
		// it off, and only on Wi-Fi.
		boolean canPlayDirectly = PreferenceStore.getBooleanWithDefault(
				"auto_play", true);
		LogUtil.debug("MusicActivity--AppContext.isWifi==" + AppContext.isWifi
				+ "---canPlayDirectly==" + canPlayDirectly);
		if (AppContext.isWifi && canPlayDirectly) {
			MusicService.currentIndex = 0;
			playAt(MusicService.currentIndex);
		}
	}

	// 重设进度
	public void resetProgress() {
		// Zeroes both time labels and both the primary and secondary bar values.
		stopTimeText.setText("00:00");
		startTimeText.setText("00:00");
		progressSeekBar.setProgress(0);
		progressSeekBar.setSecondaryProgress(0);
	}

	// 第一次进入提示观察列表
	private void showFirstRunTip() {
		// Runs only when musicLoadCount is still 0. The category request always fires here; the tip
		// stub is inflated at most once per install, guarded by the "isfirst" preference.
		if (AppConfig.musicLoadCount == 0) {
			// 第一次播放提示
			prefs = getSharedPreferences("isfirst.txt", Context.MODE_PRIVATE);
			// The preference defaults to true, so a fresh install sees the tip.
			boolean isFirst = prefs.getBoolean("isfirst", true);
			requestCategories();

			// 首次使用此程序时只显示一次，之后isfirst被写为false
			if (isFirst) {
				// The commit is synchronous, so the flag is written before the stub is inflated.
				prefs.edit().putBoolean("isfirst", false).commit();
				firstTipStub.inflate();
			}
		}
	}
	
	/**
	 * Copies the "musicIndex" extra into AppConfig.musicIndex. With no extra, 0 is stored only
	 * while the stored value is still -1; any other stored value is kept as is. The extra must be
	 * numeric, or parseInt throws.
	 */
	public void saveMusicIndex(){
		// 将索引值保存
				String index = intent.getStringExtra("musicIndex");
				if (TextUtils.isEmpty(index)) {
					if (AppConfig.musicIndex == -1) {
						index = "0";
					} else {
						return;
					}
				}
				LogUtil.debug("position yh index", index);
				// Example: extra "4" stores 4; the value then serves as the comparison point for
				// the next refresh.
				AppConfig.musicIndex = Integer.parseInt(index);
	}

	// 播放指定位置的音乐
	public void playAt(int pos) {
		// Playback starts through a broadcast that carries the MusicBean at pos as the
		// "PageNewsBean" extra; pos must be a valid index in AppContext.musicList.
		Intent re = new Intent();

		re.setAction("com.dianjing.music.start");
		if(AppContext.musicList!=null&&AppContext.musicList.size()!=0){
			re.putExtra("PageNewsBean", AppContext.musicList.get(pos));
			sendBroadcast(re);
			// The disk angle is reset so the new track's disk starts from 0.
			diskFragment.rotationAngle = 0;
			loadLyric(pos);
		}else {
			VersionUtil.showToast(AppContext.context, "歌曲获取失败!");
		}
		
	}

	// 加载对应索引的歌词
	public void loadLyric(int pos) {
		// Gives the lyric fragment the track's lyric URL and title, then starts its updater 3
		// seconds later through lyricHandler.
		lyricFragment.loadLyric(AppContext.musicList.get(pos).getLrcurl(),
				AppContext.musicList.get(pos).getTitle());
		stopTimeText.postDelayed(new Runnable() {
			@Override
			public void run() {
				lyricHandler.sendEmptyMessage(0);
			}
		}, 3000);
	}

	// 处理延迟后的逻辑
	Handler lyricHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			lyricFragment.startLyricUpdater();
		}
	};
	/**
	 * Built from the staged album or the shared list; null until one of them has tracks.
	 */
	private MusicListAdapter listAdapter;


	// 显示播放界面
	private void showDiskView() {
		// Shows the disk and hides the lyrics inside one support transaction with the shared
		// custom animations, and sets the lyric button to its unchecked image.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.frag_disk,
				R.anim.frag_lyric);
		fragmentTransaction.show(diskFragment);
		fragmentTransaction.hide(lyricFragment);
		fragmentTransaction.commit();
		// 图片设置
		lyricButton.setImageResource(R.drawable.sel_lyric);
	}

	// 切换为歌词模式
	private void showLyricView() {
		// Mirror of showDiskView: lyrics shown, disk hidden, lyric button set to its checked
		// image.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.frag_disk,
				R.anim.frag_lyric);
		fragmentTransaction.show(lyricFragment);
		fragmentTransaction.hide(diskFragment);
		fragmentTransaction.commit();
		// 图片设置
		lyricButton.setImageResource(R.drawable.sel_lyric_check);
	}

	@Override
	protected void netStateChanged(int currState) {
	}

	@Override
	protected void onScreenOn() {

	}

	/**
	 * When the screen turns off during playback, the playing track is saved as currentMusic; a
	 * missing list or bad index is ignored, and the screen always closes.
	 */
	@Override
	protected void onScreenOff() {
		// 保存曲序
		if (MusicService.mediaPlayer != null
				&& MusicService.mediaPlayer.isPlaying()) {
			try {
				MusicService.currentMusic = AppContext.musicList.get(MusicService.currentIndex);
			} catch (Exception e) {
			}
		}
		finish();
	}

	private void bindViews() {

		// The play button gets the activity as listener here; later code swaps one-shot listeners
		// onto it.
		playButton = (ImageButton) findViewById(R.id.ib_music_play);
		titleText = (TextView) findViewById(R.id.tv_page_title);
		titleText.setText("点睛音乐漫步");
		musicLayout = (LinearLayout) findViewById(R.id.ll_music);
		backgroundImage = (ImageView) findViewById(R.id.imgbg);
		progressSeekBar = (SeekBar) findViewById(R.id.setting_view_bright_seekbar);
		showListButton = (ImageButton) findViewById(R.id.ib_show_music_list);
		musicNameText = (TextView) findViewById(R.id.tv_music_name);
		singerText = (TextView) findViewById(R.id.tv_singer);
		startTimeText = (TextView) findViewById(R.id.tv_time_start);
		stopTimeText = (TextView) findViewById(R.id.tv_time_stop);
		// Both fragments come from the layout through the support fragment manager, which is why
		// onCreateView sends fragment tags to the support inflater.
		diskFragment = (DiskFragment) getSupportFragmentManager().findFragmentById(
				R.id.disk_fragment);
		lyricFragment = (LyricFragment) getSupportFragmentManager().findFragmentById(
				R.id.lyric_fragment);
		lyricButton = (ImageButton) findViewById(R.id.ib_lyric);
		qqShareButton = (ImageButton) findViewById(R.id.ib_qq);
		weiboShareButton = (ImageButton) findViewById(R.id.ib_wb);
		wxShareButton = (ImageButton) findViewById(R.id.ib_wx);
		wxCircleShareButton=(ImageButton) findViewById(R.id.ib_wx_circle);
		musicUpButton = (ImageButton) findViewById(R.id.ib_music_up);
		musicDownButton = (ImageButton) findViewById(R.id.ib_music_down);

		firstTipStub = (ViewStub) findViewById(R.id.vs_first_tv);

		// 新建分享工具
		shareHelper = new ShareHelper(this);

		// 初始化popupwindow
		initPopup();
		playButton.setOnClickListener(this);

	}

	/**
	 * Besides the broadcast, the global play state is set to stopped at once.
	 */
	public void sendStopBroadcast() {
		Intent stop = new Intent();
		stop.setAction("com.dianjing.music.stop");
		sendBroadcast(stop);
		AppConfig.playState = MusicService.STATE_STOPPED;
	}

	/**
	 * Wires the controls; it needs bindViews to have run, since closeListText and musicListView
	 * are created by initPopup.
	 */
	private void bindListeners() {
		// 控件的点击事件
		showListButton.setOnClickListener(this);
		closeListText.setOnClickListener(this);
		playButton.setOnClickListener(this);
		lyricButton.setOnClickListener(this);

		qqShareButton.setOnClickListener(shareClickListener);
		wxShareButton.setOnClickListener(shareClickListener);
		weiboShareButton.setOnClickListener(shareClickListener);
		wxCircleShareButton.setOnClickListener(shareClickListener);

		progressSeekBar.setOnSeekBarChangeListener(seekBarListener);

		musicUpButton.setOnClickListener(this);
		musicDownButton.setOnClickListener(this);

		// 点击listview的item时
		musicListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// A queue tap ends any staging; with no network it only shows a toast and returns.
				pendingPlay = false;

				if (NetworkUtil.getNetworkType(MusicActivity.this).equals("无")) {
					VersionUtil.showToast(AppContext.context, "选择失败,网络异常!");
					return;
				}
				// The list is disabled for one second so repeated taps cannot start several
				// tracks.
				musicListView.setEnabled(false);
				MusicService.progressPaused = false;
				progressSeekBar.setEnabled(true);
				musicListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						musicListView.setEnabled(true);
						listAdapter.notifyDataSetChanged();
					}
				}, 1000);
				// 置入请求的maps
				if (pendingMusicList != null && pendingMusicList.size() != 0) {
					AppContext.musicList = pendingMusicList;
					pendingMusicList = null;
				}
				saveMusicIndex();
				
				MusicService.currentIndex=position;
				playAt(position);
				playButton.setOnClickListener(MusicActivity.this);
				// Hides the first-run tip; on a stub that was never inflated, GONE leaves it
				// uninflated.
				firstTipStub.setVisibility(View.GONE);
				listAdapter.notifyDataSetChanged();
				if (musicListPopup != null && musicListPopup.isShowing()) {
					musicListPopup.dismiss();
				}
			}
		});
	}

	private void initPopup() {
		// 加载popupWindow布局文件
		popupView = View.inflate(this, R.layout.pop_music_list, null);
		// 在popupView上绑定控件
		musicListView = (ListView) popupView.findViewById(R.id.lv_music_special);
		// 指定popupWindow的宽高
		int w = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.7);
		musicListPopup = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, w);

		// Focusable, outside-touchable and with a background drawable, the popup is dismissed by a
		// tap outside it or by back.
		musicListPopup.setFocusable(true);
		musicListPopup.setBackgroundDrawable(new BitmapDrawable());
		musicListPopup.setOutsideTouchable(true);
		// 绑定popupWindow动画
		musicListPopup.setAnimationStyle(R.style.popWindow_animation);
		// 绑定popupWindow上的控件
		closeListText = (TextView) popupView
				.findViewById(R.id.tv_close_music_list);

		popupTitleText = (TextView) popupView
				.findViewById(R.id.tv_pop_music_title);

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Every branch that reads AppContext.musicList with MusicService.currentIndex expects the
		// index to lie within the list.
		switch (v.getId()) {
		case R.id.ib_lyric:
			// Each tap on the lyric button sends a usage event before the views are toggled.
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("beanid", "66604");
			map2.put("dingkaiaction", "在进入专辑播放界面时，点击歌词按钮");
			ApiClient.reportEvent(map2);
			// Returning to disk view spins the disk only if a track is playing and no album is
			// staged.
			if (diskFragment.isHidden()) {
				// 显示碟片
				showDiskView();
				// 继续播放时，碟片才能旋转和开始歌词界面的处理
				if (MusicService.mediaPlayer != null
						&& MusicService.mediaPlayer.isPlaying()) {

					if (!pendingPlay) {
						diskFragment.startRotation();
					}
				}
			} else {
				// 显示歌词
				showLyricView();
				// In lyric view the disk stops and the lyric updater starts.
				diskFragment.stopRotation();
				// 否则开始处理歌词
				lyricFragment.startLyricUpdater();
			}

			if (pendingPlay) {
				// While an album is staged, message 291 is sent to the lyric fragment's handler.
				lyricFragment.messageHandler.sendEmptyMessage(291);
			}
		
			break;

		case R.id.ib_music_up:
			//判断数据完整性
			if(AppContext.musicList!=null&&AppContext.musicList.size()!=0){
				// 控制快速点击后的处理
				if (clickEnabled) {
					clickEnabled = false;

					// 直接播放
					pendingPlay = false;

					playButton.setEnabled(false);
					sendUpBroadcast();
					// 解锁
					progressSeekBar.setEnabled(true);
					stopTimeText.postDelayed(new Runnable() {
						@Override
						public void run() {
							clickEnabled = true;
							playButton.setEnabled(true);
						}
					}, 1500);
					firstTipStub.setVisibility(View.GONE);
				}
			}else {
				VersionUtil.showToast(AppContext.context, "数据异常!");
			}
			
			
			break;
		case R.id.ib_music_play:
			//数据完整性判断
			if(AppContext.musicList!=null&&AppContext.musicList.size()!=0){
				// 直接播放
				pendingPlay = false;

				// Sends the play action, stores the index, unlocks the bar and reports the current
				// title as a usage event.
				sendPlayBroadcast();
				// 解锁
				progressSeekBar.setEnabled(true);
				MusicService.progressPaused = false;

				MusicBean bean = AppContext.musicList
						.get(MusicService.currentIndex);
				HashMap<String, String> nmap = new HashMap<String, String>();
				nmap.put("beanid", "66601");
				nmap.put("dingkaiaction", "播放" + bean.getTitle());
				ApiClient.reportEvent(nmap);

				firstTipStub.setVisibility(View.GONE);
			}else {
				VersionUtil.showToast(AppContext.context, "数据异常!");
			}
			break;
		case R.id.ib_music_down:
			//判断数据完整性
			if(AppContext.musicList!=null&&AppContext.musicList.size()!=0){
				// 控制快速点击后的处理
				if (clickEnabled) {
					clickEnabled = false;

					// 直接播放
					pendingPlay = false;

					playButton.setEnabled(false);
					sendDownBroadcast();
					// 解锁
					progressSeekBar.setEnabled(true);
					firstTipStub.setVisibility(View.GONE);
					stopTimeText.postDelayed(new Runnable() {
						@Override
						public void run() {
							playButton.setEnabled(true);
							clickEnabled = true;
						}
					}, 1500);
				}
			}else {
				VersionUtil.showToast(AppContext.context, "数据异常!");
			}
			break;
		case R.id.ib_show_music_list:
			if (musicListPopup != null) {
				try {
					// A failure to show the popup is swallowed; the adapter and title are still
					// refreshed.
					musicListPopup.showAtLocation(musicLayout,Gravity.BOTTOM, 0, 0);
				} catch (Exception e) {
				}
				// 每次都重置数据
				if (listAdapter != null && AppContext.musicList!=null ) {

					// The adapter is attached again on each open and scrolled to the current
					// track.
					musicListView.setAdapter(listAdapter);
					// 动态设置popupTitle的文字
					updatePlayCount();
					 //加载播放ListView
				    musicListView.setSelection(MusicService.currentIndex);
				}

			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("beanid", "66602");
			map.put("dingkaiaction", "查看列表");
			ApiClient.reportEvent(map);
			break;
		case R.id.tv_close_music_list:
			// 关闭popupWindow
			if (musicListPopup != null) {
				musicListPopup.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The count prefers the staged album: 12 staged tracks give "播放队列(12首)"; with neither list set
	 * the count is left empty.
	 */
	private void updatePlayCount(){
		// 动态设置popupTitle的文字
				String size = "";
				if (pendingMusicList != null && pendingMusicList.size() != 0) {
					size = String.valueOf(pendingMusicList.size());
				} else if (AppContext.musicList!=null &&AppContext.musicList.size()==0) {
					size = "0";
				}else if (AppContext.musicList!=null &&AppContext.musicList.size()!=0) {
					size = String.valueOf(AppContext.musicList.size());
				}
				popupTitleText.setText("播放队列(" + size + "首)");
	}

	/**
	 * Sends the play action and then stores the index from the intent.
	 */
	public void sendPlayBroadcast() {
		Intent play = new Intent();
		play.setAction("com.dianjing.music.ispaly");
		sendBroadcast(play);
		saveMusicIndex();
	}

	/**
	 * Restores the activity as play listener, so any one-shot listener is dropped, stores the
	 * index and zeroes the timing.
	 */
	public void sendUpBroadcast() {
		Intent up = new Intent();
		up.setAction("com.dianjing.music.up");
		sendBroadcast(up);
		playButton.setOnClickListener(this);
		saveMusicIndex();
		resetProgress();
	}

	/**
	 * Same steps as sendUpBroadcast for the next-track action.
	 */
	public void sendDownBroadcast() {
		Intent down = new Intent();
		down.setAction("com.dianjing.music.down");
		sendBroadcast(down);
		playButton.setOnClickListener(this);

		saveMusicIndex();
		resetProgress();

	}

	// 设置ui跳回主界面
	public void goToBack(View v) {
		finish();
	}

	// 分享按钮的监听器
	View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if (AppContext.musicList == null || AppContext.musicList.size()==0 || AppContext.musicList.get(MusicService.currentIndex) == null) {
				VersionUtil.showToast(AppContext.context, "无法完成分享!");
			}else {
				switch (v.getId()) {
				case R.id.ib_wx:// 微信分享
					if(AppContext.musicList==null||AppContext.musicList.size()==0){
						VersionUtil.showToast(AppContext.context, "分享失败!");
					}else {
						MusicBean musicBean = AppContext.musicList.get(MusicService.currentIndex);
						if (musicBean != null) {
							// WeChat chat share: cover, title and summary, a fixed page address
							// followed by the media id, and the stream URL, with false as the
							// final flag.
							shareHelper.shareMusic(musicBean.getPicurl(),
									musicBean.getTitle(), musicBean.getSummary(), "http://html.example/getAudio?mediaId="
											+ musicBean.getMediaId(), musicBean.getMusicurl(),false);
						}else {
							VersionUtil.showToast(AppContext.context, "分享失败!");
						}

						HashMap<String, String> wmap = new HashMap<String, String>();
						wmap.put("beanid", "66603");
						wmap.put("dingkaiaction", "分享至微信平台");
						wmap.put("beantitle", "微信分享");
						wmap.put("sharetype", "微信分享");

						ApiClient.reportEvent(wmap);
					}					
					break;
				case R.id.ib_wx_circle:
					if(AppContext.musicList==null||AppContext.musicList.size()==0){
						VersionUtil.showToast(AppContext.context, "分享失败!");
					}else {
						MusicBean musicBean3 = AppContext.musicList.get(MusicService.currentIndex);
						if (musicBean3 != null) {
							// Moments share uses ApiConstants.RequestParams.audioUrl plus the
							// media id as link and passes true as the final flag.
							shareHelper.shareMusic(musicBean3.getPicurl(),
									musicBean3.getTitle(), musicBean3.getSummary(), ApiConstants.RequestParams.audioUrl
											+ musicBean3.getMediaId(),
									musicBean3.getMusicurl(), true);
						}else {
							VersionUtil.showToast(AppContext.context, "分享失败!");
						}
						
						HashMap<String, String> wcmap = new HashMap<String, String>();
						wcmap.put("beanid", "66603");
						wcmap.put("dingkaiaction", "分享至朋友圈");
						wcmap.put("beantitle", "朋友圈分享");
						wcmap.put("sharetype", "朋友圈分享");

						ApiClient.reportEvent(wcmap);
					}					
					
					break;
				case R.id.ib_qq: // QQ分享
					if(AppContext.musicList==null||AppContext.musicList.size()==0){
						VersionUtil.showToast(AppContext.context, "分享失败!");
					}else {
						MusicBean pageNews = AppContext.musicList.get(MusicService.currentIndex);
						Bundle params = new Bundle();
						if (pageNews != null) {
							params.putInt("req_type", 2);// 类型
							params.putString("title", pageNews.getTitle()); // 标题
							params.putString("summary",
									pageNews.getSummary());// 摘要
							// An empty cover URL is replaced by the logo URL, and the replacement
							// is also written into the shared MusicBean.
							if (TextUtils.isEmpty(pageNews.getPicurl())) {
								pageNews.setPicurl(ApiConstants.RequestParams.logoUrl);
							}
							params.putString("targetUrl",
									ApiConstants.RequestParams.audioUrl
											+ pageNews.getMediaId());// 内容地址
							params.putString("imageUrl", pageNews.getPicurl());// 网络图片地址
							params.putString("appName", "点睛");// 应用名称
							params.putString("audio_url",pageNews.getMusicurl());
							// The QQ request goes through the Tencent SDK with shareHelper as
							// listener; onActivityResult passes the result back to it.
							shareHelper.tencent.shareToQQ(MusicActivity.this, params,shareHelper);
							
						}else {
							VersionUtil.showToast(AppContext.context, "分享失败!");
						}
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("beanid", "66603");
						map.put("dingkaiaction", "分享至QQ平台");
						map.put("beantitle", "QQ分享");
						map.put("sharetype", "QQ分享");
						ApiClient.reportEvent(map);
						
					}
					

					break;
				case R.id.ib_wb: // 微博分享
					if(AppContext.musicList==null||AppContext.musicList.size()==0){
						VersionUtil.showToast(AppContext.context, "分享失败!");
					}else {
						MusicBean musicBean2 = AppContext.musicList.get(MusicService.currentIndex);
						if (musicBean2 != null) {
							// Weibo gets one text made of the title directly followed by the audio
							// link and media id.
							shareHelper.shareToWeibo(musicBean2.getTitle()
									+ ApiConstants.RequestParams.audioUrl
									+ musicBean2.getMediaId());
						}else {
							VersionUtil.showToast(AppContext.context, "分享失败!");
						}
						
						HashMap<String, String> bmap = new HashMap<String, String>();
						bmap.put("beanid", "66603");
						bmap.put("dingkaiaction", "分享至微博平台");
						bmap.put("beantitle", "微博分享");
						bmap.put("sharetype", "微博分享");

						ApiClient.reportEvent(bmap);
					}					
					break;
				default:
					break;
				}
			}			
		}

	};
	/**
	 * Tap guard for the previous and next buttons, cleared again by a 1.5 second delayed runnable.
	 */
	boolean clickEnabled = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Hands the result to the Tencent SDK so a QQ share callback reaches shareHelper.
		if (shareHelper.tencent != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					shareHelper);
		}
		// onActivityResult runs before onResume, so this choice decides whether the queue popup
		// reopens: not while playing, yes when idle, unchanged with no player.
		if (MusicService.mediaPlayer != null
				&& MusicService.mediaPlayer.isPlaying()) {
			// 设置默认标志位，这是弹窗的弹出
			pendingPopup = false;
		} else {
			if (MusicService.mediaPlayer != null) {
				pendingPopup = true;
			}
		}

	}

	/**
	 * 接受广播
	 */
	class MusicChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			switch (intent.getAction()) {
			case "com.dianjing.music.completion":
				// 播放完成重置进度条
				resetProgress();
				break;
			case "com.dianjing.music.initlrc":
				// 加载歌词
				loadLyric(MusicService.currentIndex);
				break;
			case "com.dianjing.music.textchange":
				// The flag selects the UI update; a missing flag reads as -1 and changes nothing.
				int flag = intent.getIntExtra("flag", -1);
				switch (flag) {
				case 1:
					// 重置进度
					resetProgress();
					break;
				case 2:
					// 结束时间
					String stopTime = intent.getStringExtra("stopTime");
					stopTimeText.setText(stopTime);
					break;
				case 3:
					// 开始歌词线程
					lyricFragment.startLyricUpdater();
					break;
				case 4:
					// 设置歌名
					musicNameText.setText(MusicService.getCurrentTitle());
					singerText.setText(MusicService.getCurrentSummary());
					break;
				// Flag 5 blurs the cached cover when sBitmap is "yes"; otherwise it uses the
				// model's background if present and not recycled, with the default image as
				// fallback when blurring throws.
				case 5:
					// 设置背景
					String str = intent.getStringExtra("sBitmap");
					if (!TextUtils.isEmpty(str) && str.equals("yes")
							&& MusicService.currentBitmap != null) {
						backgroundImage.setImageBitmap(VersionUtil.blurBitmap(
								MusicService.currentBitmap, 20));
					} else {

						if (MusicService.musicModel != null) {
							if (MusicService.musicModel.getBg() != null
									&& !MusicService.musicModel.getBg().isRecycled()) {
								try {
									backgroundImage.setImageBitmap(VersionUtil
											.blurBitmap(MusicService.musicModel.getBg(),
													20));
								} catch (Exception e) {
									LogUtil.debug("MusicActivity","bitmap已经释放");
									Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
											R.drawable.ic_defaultic);
									backgroundImage.setImageBitmap(VersionUtil.blurBitmap(defaultBitmap, 20));
								}
								
								
							}

						}
					}
					break;
				case 6:
					// 更新播放状态
					playButton.setImageResource(R.drawable.sel_music_play);
					break;
				case 7:
					// 更新播放状态
					playButton.setImageResource(R.drawable.sel_music_pause);
					break;
				case 8:
					// 设置播放按钮的点击事件
					playButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							saveMusicIndex();
							playAt(MusicService.currentIndex);
							playButton.setOnClickListener(MusicActivity.this);
							pendingPlay =false;
						}
					});
					break;
				case 9:
					// 解锁进度条的操作
					boolean sbenable = intent.getBooleanExtra("sbenable", true);
					progressSeekBar.setEnabled(sbenable);
					break;
				default:
					break;
				}
				break;
			case "com.dianjing.music.setbg":
				// Same choice as textchange flag 5 but without the recycled check or fallback.
				String str = intent.getStringExtra("sBitmap");
				if (!TextUtils.isEmpty(str) && str.equals("yes")
						&& MusicService.currentBitmap != null) {
					backgroundImage.setImageBitmap(VersionUtil.blurBitmap(
							MusicService.currentBitmap, 20));
				} else {
					if (MusicService.musicModel != null
							&& MusicService.musicModel.getBg() != null) {
						backgroundImage.setImageBitmap(VersionUtil.blurBitmap(
								MusicService.musicModel.getBg(), 20));
					}
				}
				break;
			case "com.dianjing.music.second.change":
				// 第二进度条
				int secondProgress = intent.getIntExtra("secondProgress", 0);
				// Secondary progress, a buffer level, is taken as sent, defaulting to 0.
				progressSeekBar.setSecondaryProgress(secondProgress);
				break;
			case "com.dianjing.music.change":
				// 更新进度
				final int position = MusicService.mediaPlayer
						.getCurrentPosition();
				final int duration = MusicService.mediaPlayer.getDuration();
				// The duration check avoids division by zero; example: position 45000 ms and
				// duration 180000 ms give 45000 * 100 / 180000 = 25 percent.
				if (duration > 0) {
					long pos = position * 100 / duration;
					progressSeekBar.setProgress((int) pos);
					startTimeText.setText(VersionUtil
							.formatTime(MusicService.mediaPlayer
									.getCurrentPosition()));
					stopTimeText.setText(VersionUtil
							.formatTime(MusicService.mediaPlayer.getDuration()));
				}
				break;
			default:
				// Any other action shows a "finished" toast.
				VersionUtil.showToast(AppContext.context, "音乐播放完毕!");
				break;
			}

		}
	}

	/**
	 * Albums from every page received are appended here; only the first album is ever installed as
	 * the play list.
	 */
	private ArrayList<AlbumBean> albumList = new ArrayList<AlbumBean>();

	private Request request;
	private LeftNewsCategoryJsonBean categoryJson;
	private LeftMusicJsonBean musicJson;
	

	
	
	/**
	 * Category request fired by showFirstRunTip; the callbacks run off the main thread, and a
	 * success message leads to handleCategories and then to a page request.
	 */
	private void requestCategories() {
		request = ApiClient.requestWithParams(TAG,
				ApiConstants.RequestParams.newsCategoryUrl, null,
				new Callback() {

					@Override
					public void onResponse(Response resp) throws IOException {
						// Clearing request marks that no call is in flight.
						request = null;
						if (resp != null && resp.body() != null) {
							String result = resp.body().string();
							LogUtil.info("json数据异常引起左屏崩溃，json数据的字符串是：===》" + result);
							// Only text containing "{" is parsed; a parse error ends the callback
							// silently.
							if (result.contains("{")) {
								try {
									categoryJson = JSON
											.parseObject(
													result,
													LeftNewsCategoryJsonBean.class);
								} catch (Exception e) {
									return;
								}
								// Success means the message equals the msg_success_return_state
								// string resource.
								if (getResources().getString(
										R.string.msg_success_return_state)
										.equals(categoryJson.getMsg())) {
									handleCategories();
								}
							}
						} else {
							LogUtil.warn(TAG, "result is null\t" + resp);
						}
					}

					@Override
					public void onFailure(Request arg0, IOException e) {
						LogUtil.info("请求失败，onFailure（），弹窗-----错误信息，左屏 loadCategorys()"
								+ e.getMessage());
						// Failures of this request are only logged; no message reaches the user.
						if (e.getMessage() != null
								&& !"Canceled".equals(e.getMessage())
								&& !"Socket closed".equals(e.getMessage())
								&& !e.getMessage().contains(
										"Connection reset by peer")
								&& e.getMessage()
										.contains(
												"failed to connect to api.example")) {

						}
					}

				});
	}

	// 指定音乐分类ID
	private void handleCategories() {
		// A missing parsed result triggers the category request again.
		if (categoryJson == null) {
			requestCategories();
			return;
		}
		if (categoryJson.getSize() == 0) {
			return;
		}
		Category category;
		List<Category> allCatetoryList = categoryJson.getCategorys();
		// Each category named "音频" gets a page-0 request, so several matches mean several
		// requests, each appending to albumList.
		for (int i = 0; i < categoryJson.getCategorys().size(); i++) {
			category = allCatetoryList.get(i);

			if ("音频".equals(category.getName())) {
				requestMusicPage(0, category.getId());
			}
		}
	}

	// 获取专辑数据
	private void requestMusicPage(int pageNum, int categoryId) {
		// Page number, category id and the default page size make up the query.
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("categoryId", String.valueOf(categoryId));
		parms.put("page", String.valueOf(pageNum));
		parms.put("pagenum", String.valueOf(ApiConstants.RequestParams.defaultPageSize));
		request = ApiClient.requestWithParams(LeftNewsPageClient_new.TAG,
				ApiConstants.RequestParams.leftServiceHtml5Url, parms,
				new Callback() {

					@Override
					public void onResponse(Response resp) throws IOException {

						request = null;
						if (resp != null && resp.body() != null) {
							String result = resp.body().string();
							LogUtil.info("json数据异常引起左屏崩溃，json数据的字符串是：===》" + result);
							// Text without "{", a parse error or a non-success result each lead to
							// the error toast.
							if (result.contains("{")) {
								try {
									musicJson = JSON.parseObject(result,
											LeftMusicJsonBean.class);
								} catch (Exception e) {
									showLoadError();
									return;
								}

								if (getResources().getString(
										R.string.msg_success_return_state)
										.equals(musicJson.getResult())) {
									applyMusicPage();
								} else {
									showLoadError();
								}
							} else {
								showLoadError();
							}

						} else {
							showLoadError();
						}
					}

					@Override
					public void onFailure(Request arg0, IOException e) {
						LogUtil.info("请求失败，onFailure（），弹窗-----错误信息，左屏 loadNewsData()"
								+ e.getMessage());
						request = null;
						// Canceled, closed-socket, reset and connect failures to the API host stay
						// silent; other errors show the toast.
						if ("Canceled".equals(e.getMessage())
								|| "Socket closed".equals(e.getMessage())
								|| (e.getMessage() != null && e.getMessage().contains(
										"Connection reset by peer"))
								|| (e.getMessage() != null && e.getMessage()
										.contains(
												"failed to connect to api.example"))) {

						} else {
							showLoadError();
						}
					}

				});
	}

	/**
	 * Posted to the UI thread because the HTTP callbacks run on a background thread.
	 */
	private void showLoadError() {
		runOnUiThread(new Runnable() {
			public void run() {
				VersionUtil.showToast(AppContext.context, "加载音乐失败!");
			}
		});
	}

	/**
	 * Runs on the UI thread: appends the page, toasts when psize is 0, and installs the first
	 * album's tracks as AppContext.musicList with a fresh adapter.
	 */
	private void applyMusicPage() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (musicJson.getP() != null) {
					albumList.addAll(musicJson.getP());
					if (albumList.size() != 0) {
						if (musicJson.getPsize() == 0) {
							Toast.makeText(
									AppContext.context,
									getResources().getString(
											R.string.no_more_news),
									Toast.LENGTH_SHORT).show();
						}
						AppContext.musicList = albumList.get(0).getMusic();
						if(AppContext.musicList==null||AppContext.musicList.size()==0){
							VersionUtil.showToast(AppContext.context, "数据异常!");
						}else {
							listAdapter = new MusicListAdapter(AppContext.musicList,
									MusicActivity.this);	
							musicListView.setAdapter(listAdapter);
							// With an idle player the Wi-Fi autoplay check runs, and after 500 ms
							// the first song is shown and made currentMusic and the queue popup
							// opens.
							if (MusicService.mediaPlayer != null
									&& !MusicService.mediaPlayer.isPlaying()) {

								autoPlayIfWifi();

								// 先加载专辑，再显示弹窗
								musicLayout.postDelayed(new Runnable() {
									@Override
									public void run() {

										try {
											//显示第一首歌曲									
											showSong(albumList.get(0).getMusic().get(0));
											//置入正在播放的歌曲
											MusicService.currentMusic =albumList.get(0).getMusic().get(0);
											// popupWindow显示在下方
											musicListPopup.showAtLocation(musicLayout,	Gravity.BOTTOM, 0, 0);
											updatePlayCount();
											// musicLoadCount only advances once the first album has
											// actually been shown in the popup.
											AppConfig.musicLoadCount++;
									   } catch (Exception e) {
										}
									}
								}, 500);
							}
							
							if(AppContext.musicList!=null&&AppContext.musicList.size()!=0){
								// The first track's title and summary are written into
								// MusicService.musicModel.
								MusicService.musicModel.setMusicName(AppContext.musicList.get(0).getTitle());
								MusicService.musicModel.setSinger(AppContext.musicList.get(0).getSummary());
							}else {
								AppContext.musicList = albumList.get(0).getMusic();
								if(AppContext.musicList!=null&&AppContext.musicList.size()!=0){
									
									for (MusicBean music : AppContext.musicList) {
										if(!TextUtils.isEmpty(albumList.get(0).getSinger())){
											music.setSummary(albumList.get(0).getSinger());
										}
										
									}
								}
							
								listAdapter = new MusicListAdapter(AppContext.musicList,MusicActivity.this);
								playButton.setOnClickListener(new OnClickListener() {
								@Override
									public void onClick(View v) {
										if(AppContext.musicList!=null && AppContext.musicList.size()!=0){
											MusicService.currentIndex = 0;
											playAt(MusicService.currentIndex);
											playButton.setOnClickListener(MusicActivity.this);
											firstTipStub.setVisibility(View.GONE);
											pendingPlay =false;
										}else {
											VersionUtil.showToast(AppContext.context,"数据异常!");
										}
										
									}
								});
							}			
						}						
					}			
				}

			}
		});

	}

	/**
	 * 显示音乐名称
	 * 
	 * @param pa
	 */
	public void showSong(MusicBean pa) {
		// A null bean is ignored; otherwise the labels are set and the cover load is requested,
		// which later updates the background through a broadcast.
		if (pa != null) {
			musicNameText.setText(pa.getTitle());
			singerText.setText(pa.getSummary());			
			MusicService.loadCoverImage(pa, 2);
			LogUtil.debug("loadbg","falg4");
		}
	}

}
