/*
 * Shows one news item that embeds a video: it loads the item's detail by the id passed in the
 * intent, splits its HTML content around the video tag into text above and below, pulls out the
 * source URL and plays that URL in a Vitamio VideoView over a cover image. Control runs from
 * onCreate through view binding, listeners and an asynchronous OkHttp request, whose callback
 * hands the parsed news to showNews on the UI thread. The prepared, playRequested and playPosition
 * fields let a user tap and the player callbacks (onPrepared, onSeekComplete) agree on when
 * playback actually starts. Fullscreen is switched by two broadcasts, and the container sizes
 * computed in adjustVideoSize are reapplied on rotation and on leaving fullscreen.
 */
package com.quabemex.dianjing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.ApiConstants;
import com.quabemex.dianjing.bean.NewsBean;
import com.quabemex.dianjing.bean.NewsByIdBean;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.dianjing.util.ClickUtil;
import com.quabemex.dianjing.util.DensityUtil;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.ShareHelper;
import com.quabemex.dianjing.util.ToastUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;
import java.util.HashMap;

/**
 * 视频详情页,两个功能，详情和播放视频
 */

public class VideoActivity extends BaseActivity implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener
		{
	private String tag = VideoActivity.class.getSimpleName();
	private RelativeLayout topTitleBar;
	private RelativeLayout topBackTitleBar;
	private ScrollView pageScrollView;
	private TextView titleText;
	private TextView fromText;
	private TextView timeText;
	private TextView upText;
	private TextView downText;
	private RelativeLayout rootContainer;
	private RelativeLayout videoCoverLayout;
	private ImageView coverImage;
	private RelativeLayout videoContainer;
	private VideoView videoView;
	private ImageView playIcon;
	private RelativeLayout progressContainer;
	private ImageLoader imageLoader;// 图片加载器
	private DisplayImageOptions displayOptions;// 图片加载配置
	private String videoUrl;
	private String videoId;
	private NewsBean news;
	private RelativeLayout loadingLayout;
	private FrameLayout frameLayout;
	private ImageView imageView;

	private Request videoRequest;

	/**
	 * Set true by onPrepared and onSeekComplete, and cleared when startPlayVideo consumes it or in
	 * onStop; startPlayVideo calls start directly only while it is true.
	 */
	private boolean prepared;
	/**
	 * Read by onBackPressed, which leaves fullscreen instead of finishing, and by
	 * onConfigurationChanged, which resizes containers only in fullscreen.
	 */
	private boolean fullscreen;
	 private Handler handler;
	 private TelephonyManager telephonyManager;
	 private LinearLayout.LayoutParams coverParams;
	 private RelativeLayout.LayoutParams relativeParams;
	 private LinearLayout.LayoutParams layoutParams;
	 private int itemHeight;// 竖屏下，视频容器的高度，从dimen资源中得到值
	 protected Button newsShareButton;
	private boolean isWifi_;
		private ShareHelper shareHelper;

		/**
		 * 竖屏全屏时，视频容器的宽度
		 */
		private int portraitWidth;
		/**
		 * 竖屏全屏时，视频容器的高度
		 */
		private int portraitHeight;

		/**
		 * 竖屏下，根据视频比例计算出的合理的宽度
		 */
		private int containerWidth;
		/**
		 * 竖屏下，根据视频比例计算出的合理的高度
		 */
		private int containerHeight;

		/**
		 * 横屏全屏时，根据视频比例计算出的合理的宽度
		 */
		private int landscapeWidth;
		/**
		 * 横屏全屏时，根据视频比例计算出的合理的高度
		 */
		private int landscapeHeight;
	private MediaController mediaController;
	private ImageView backButton;

	private RelativeLayout.LayoutParams rootParams;

	private LinearLayout.LayoutParams rootLayoutParams;

	private RelativeLayout bottomLine;

	private Button shareBtn;

	private AudioManager audioManager;
	/**
	 * Set by startPlayVideo and consumed by onPrepared or onSeekComplete, so a tap made before the
	 * player is ready still starts playback once preparation or seeking finishes.
	 */
	private boolean playRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Vitamio's native library check runs before the layout containing the VideoView is
		 // inflated.
		 LibsChecker.checkVitamioLibs(this);
		setContentView(R.layout.activity_video);
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, decoded with power-of-two subsampling and
		// RGB_565 (2 bytes per pixel instead of 4), and the default news picture is shown while
		// loading, for an empty URI and on failure.
		displayOptions = 

				new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.pic_news_default)
				.showImageForEmptyUri(R.drawable.pic_news_default)
				.showImageOnFail(R.drawable.pic_news_default)
				.bitmapConfig(Bitmap.Config.RGB_565).build();


		// Order matters: views must be bound before listeners are attached to them, and before the
		// data load writes into them.
		initView2();
		setListeners();
		initData2();
	}
	
	/**
	 * Registered in initView2 and unregistered in onDestroy; each of its two custom actions
	 * switches fullscreen on or off, and other actions are ignored.
	 */
	BroadcastReceiver  fullscreenReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dianjing.goto_fullscreen".equals(intent.getAction())){
				enterFullscreen();
			}else if ("com.dianjing.outof_fullscreen".equals(intent.getAction())){
				exitFullscreen();
			}
		}
	};
	
	/**
	 * Unlocks rotation so turning the device reaches onConfigurationChanged, and hides the title
	 * bars, text and bottom line. Only the portrait case sizes the containers here: the root gets
	 * the screen minus the status bar, and the video gets portraitWidth and portraitHeight. Those
	 * two fields are still 0 until onPrepared has run adjustVideoSize.
	 */
	private void enterFullscreen(){
		fullscreen = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		mediaController.setFullscreen(fullscreen);
		 videoView.setVideoLayout(1, 0.0f);
		
		topBackTitleBar.setVisibility(View.GONE);
		topTitleBar.setVisibility(View.GONE);
		upText.setVisibility(View.GONE);
		downText.setVisibility(View.GONE);
		bottomLine.setVisibility(View.GONE);
		 
		if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation){
			 rootContainer.getLayoutParams().width = AppConfig.screenWidth;
			 rootContainer.getLayoutParams().height = AppConfig.screenHeight - getStatusBarHeight(this);
			 videoContainer.getLayoutParams().height = portraitHeight - getStatusBarHeight(this);
			 videoContainer.getLayoutParams().width = portraitWidth;
		}
	}
	
	/** 
     * 获得状态栏的高度 
     *  
     * @param context 
     * @return 状态栏高度，取不到时为0
     */  
    private static int getStatusBarHeight(Context context) {  
        // The status bar height is looked up by resource name in the platform "android" package
        // and returned in pixels; it is 0 when the resource is not found or the context is null.
        int statusHeight = 0;  
        if (context != null) {  
            Resources res = context.getResources();  
            int resourceId = res.getIdentifier("status_bar_height", "dimen","android");  
            if (resourceId > 0) {  
                statusHeight = res.getDimensionPixelSize(resourceId);  
            }  
        } else {  
            LogUtil.w("DragGridView.getStatusHeight(context) params is null");  
        }  
        return statusHeight;  
    } 
	
	/**
	 * Locks portrait again, shows the bars and texts, and puts back the non-fullscreen sizes: the
	 * root at screen width by itemHeight, and the video at containerWidth by containerHeight from
	 * adjustVideoSize.
	 */
	private void exitFullscreen(){
		fullscreen = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mediaController.setFullscreen(fullscreen);
		videoView.setVideoLayout(4, 0.0f);
		topBackTitleBar.setVisibility(View.VISIBLE);
		topTitleBar.setVisibility(View.VISIBLE);
		upText.setVisibility(View.VISIBLE);
		downText.setVisibility(View.VISIBLE);
		 rootContainer.getLayoutParams().width = AppConfig.screenWidth;
		 rootContainer.getLayoutParams().height = itemHeight;
		 videoContainer.getLayoutParams().height = containerHeight;
		 videoContainer.getLayoutParams().width = containerWidth;
	}

	private void initView2() {
			LogUtil.d(tag, "--------initView()");
			// The audio manager is kept so that playback start can request audio focus.
			audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);;

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.dianjing.goto_fullscreen");
			intentFilter.addAction("com.dianjing.outof_fullscreen");
			this.registerReceiver(fullscreenReceiver, intentFilter);
			
			handler = new  Handler();
			TextView pageTitle = (TextView) findViewById(R.id.tv_page_title);
			pageTitle.setText("点睛新闻资讯");
			backButton = (ImageView) findViewById(R.id.bt_back);

			pageScrollView = (ScrollView) findViewById(R.id.sv_video_page);
			titleText = (TextView) findViewById(R.id.tv_video_title);

			fromText = (TextView) findViewById(R.id.tv_from);

			timeText = (TextView) findViewById(R.id.tv_time);

			upText = (TextView) findViewById(R.id.tv_up);

			downText = (TextView) findViewById(R.id.tv_down);

			rootContainer = (RelativeLayout) findViewById(R.id.rl_root_video_container);
			videoContainer = (RelativeLayout) findViewById(R.id.rl_video_container);
			videoView = (VideoView) findViewById(R.id.videoview);
			videoView.stopPlayback();

			videoCoverLayout = (RelativeLayout) findViewById(R.id.rl_video_cover);

			coverImage = (ImageView) findViewById(R.id.iv_cover);

			playIcon = (ImageView) findViewById(R.id.iv_play);

			progressContainer = (RelativeLayout) findViewById(R.id.rl_progress_container);
			loadingLayout = (RelativeLayout) findViewById(R.id.cover);
			
			newsShareButton = (Button) findViewById(R.id.news_share_btn);

			topBackTitleBar = (RelativeLayout) findViewById(R.id.top_back_title_bar);
			topTitleBar = (RelativeLayout) findViewById(R.id.rl_top_title);

			// The cast throws ClassCastException unless rootContainer's parent in the layout is a
			// LinearLayout.
			rootLayoutParams = (LinearLayout.LayoutParams) rootContainer.getLayoutParams();

			LogUtil.d("AD_DEMO---广点通初始化前---AppConfig=="+AppConfig.ENABLE_BANNER_ADS);
			
			bottomLine = (RelativeLayout)findViewById(R.id.mdanmu_bottom_line);
			shareBtn = (Button)findViewById(R.id.news_fenxiang_btn);
			
			videoView.getHolder().setFormat(PixelFormat.RGBX_8888);
			// getDimension returns pixels as a float; the cast truncates it.
			itemHeight = (int) getResources().getDimension(
					R.dimen.video_item_height);

			// These are defaults. Only the widest-ratio branch of adjustVideoSize overwrites
			// containerHeight and landscapeHeight, so every other ratio keeps itemHeight and the
			// portrait screen width here.
			containerHeight = itemHeight;
			landscapeHeight = AppConfig.screenWidth;
		}

		/**
		 * 设置监听
		 */
		private void setListeners() {
			LogUtil.d(tag, "--------setlistener()");
			// Starts or queues playback, and reports the tap with the news id only after the
			// detail has loaded.
			playIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startPlayVideo();
					if(news != null)
					ApiClient.reportAction(VideoActivity.this, 66704,  "视频详情中点击播放按钮，视频标题：+" + news.getTitle(), news.getNewsId());
				}
			});
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Fast repeated taps are ignored; clearing videoRequest only drops the
					// reference before finishing.
					if(!ClickUtil.isFastDoubleClick()){
					    if(videoRequest != null) videoRequest = null;
					    finish();
				    }
				}
			});
			shareBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(news != null){
			    		String title = news.getTitle();
			    		String icon = news.getListpic();
			    		String from = news.getFrom();
			    		// With no extra, "" + null yields "null", which normalizeUrl maps to "",
			    		// so newsurl is never null and only title, icon and from gate the dialog.
			    		// The shared link is videoShareUrl plus videoId, not newsurl.
			    		String newsurl = normalizeUrl("" + getIntent().getStringExtra("videoUrl"));
			    		if(title != null && icon != null && newsurl != null && from != null){
			    			shareHelper = new ShareHelper(VideoActivity.this);
		   		              shareHelper.showShareDialog(title, icon, ApiConstants.RequestParams.videoShareUrl+videoId, from, videoId, 2);
		   				        HashMap<String, String> map = new HashMap<String, String>();
		   				        map.put("beanid", "66701");
		   				        map.put("beantitle", news.getTitle());
		   				        map.put("dingkaiaction", "视频详情中点击分享");
		   				        map.put("sharetype", "打开分享");
		   				        ApiClient.reportEvent(map);
			    		}
			    	}
				}
			});
			// Same behaviour and event report as the other share button.
			newsShareButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(news != null){
			    		String title = news.getTitle();
			    		String icon = news.getListpic();
			    		String from = news.getFrom();
			    		String newsurl = normalizeUrl("" + getIntent().getStringExtra("videoUrl"));
			    		if(title != null && icon != null && newsurl != null && from != null){
			    			shareHelper = new ShareHelper(VideoActivity.this);
		   		              shareHelper.showShareDialog(title, icon, ApiConstants.RequestParams.videoShareUrl+videoId, from, videoId, 2);
		   				        HashMap<String, String> map = new HashMap<String, String>();
		   				        map.put("beanid", "66701");
		   				        map.put("beantitle", news.getTitle());
		   				        map.put("dingkaiaction", "视频详情中点击分享");
		   				        map.put("sharetype", "打开分享");
		   				        ApiClient.reportEvent(map);
			    		}
			    	}
				}
			});
		}

		/**
		 * 初始化数据
		 */
		private void initData2() {
			LogUtil.d(tag, "--------initData()");
			Intent intent = getIntent();
			videoId  = intent.getStringExtra("videoId");
			// -1 means no position was passed; playPosition also decides in showNews and
			// onPrepared whether to auto-start and seek.
			playPosition = intent.getIntExtra("currVideoPlayPosition", -1);// 传过来的当前播放的位置
			loadVideoData(videoId);
		}

		/**
		 * 获取视频详情数据
		 */
		private void loadVideoData(String videoId) {
			LogUtil.d(tag, "--------getVideoData()");
			// The loading overlay stays up until a callback hides it or showNews has filled the
			// page.
			loadingLayout.setVisibility(View.VISIBLE);
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("newId", videoId);
			// OkHttp delivers both callbacks on a background thread, so every UI change below goes
			// through runOnUiThread, directly or via hideLoading.
			videoRequest = ApiClient.requestWithParams(
					LeftNewsPageClient_new.TAG, ApiConstants.RequestParams.newsDetailUrl,
					parms, new Callback() {
						
						@Override
						public void onFailure(Request request, IOException e) {
							// With a null exception only the overlay is hidden; the request
							// reference is kept.
							if(e!=null){
								ToastUtil.checkMainThread(
										getApplicationContext(), "onFailure");
								LogUtil.e("请求失败，onFailure（），弹窗-----错误信息，左屏 loadNewsData()"
										+ e.getMessage());
								videoRequest = null;
							}
							hideLoading();
						}
						
						@Override
						public void onResponse(Response response)
								throws IOException {
							// The body is read once as a string. A body without "{" hides nothing
							// and shows nothing, so the overlay stays visible.
							videoRequest = null;
							if (response != null && response.body() != null) {
								String result = response.body().string();
								LogUtil.e("json数据异常引起左屏崩溃，json数据的字符串是：===》"
										+ result);
								if (result.contains("{")) {
									NewsByIdBean data = null;
									// A JSON parse error hides the overlay and returns without a
									// toast.
									try {
										data = JSON.parseObject(result, NewsByIdBean.class);
									} catch (Exception e) {
										hideLoading();
										return;
									}
									// Success means the result field equals the
									// msg_success_return_state string resource; a null result
									// fails this test and takes the toast path.
									if (!getResources()
											.getString(
													R.string.msg_success_return_state).equals(data.getResult())) {
										ToastUtil.checkMainThread(
												getApplicationContext(),
												"请求结果为fail");
										hideLoading();
									} else {
										showNews(data.getNews());
									}
								}

							} else {
								ToastUtil.checkMainThread(
										getApplicationContext(), "请求结果为null");
								hideLoading();
							}
						}
					});

		}
		/**
		 * Needed because the request callbacks run off the main thread, where views must not be
		 * touched.
		 */
		private void hideLoading() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * 展示文字内容
		 * @param news
		 */
		private void showNews(final NewsBean news) {
		LogUtil.d(tag, "--------initVideoData()");
		// Stored before posting so the play and share handlers can see the news as soon as this
		// returns.
		this.news = news;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				// Appending "" turns a null field into the text "null" instead of throwing.
				titleText.setText(news.getTitle() + "");// 标题
				fromText.setText(news.getFrom() + "");
				timeText.setText(news.getEnteringdate() + "");
				String content = news.getContentdetail();// 取得视频内容String类型的
				// Without a video tag, the whole raw content goes into the upper text and no URL
				// is set, so a later play tap only shows the error toast.
				if (!content.contains("<video")) {
					// 内容中没有视频时，提示并把内容显示到UI上
					Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
					
					upText.setText(content);
					loadingLayout.setVisibility(View.GONE);
				} else {// 正常的返回的视频内容
					content = content.replaceAll("<br/>", "\n");// 替换<br/>为换行符
					// 截取<video标签之前的内容字符串之后赋值给TextView
					String up = content.substring(0,
							content.indexOf("<video"));

					// 截取</video>标签之后的内容字符串赋值给TextView
					String down = content.substring(content
							.lastIndexOf("</video>")
							+ "</video>".length());

					// 获取视频的URL,先截取<source src='之后的字符串,然后截取'之前的字符串,由此得到视频的URL
					int srcStart = content.indexOf("<source src='");
					String str = srcStart < 0 ? "" : content.substring(
							srcStart
									+ "<source src='".length(),
							content.length());
					LogUtil.d("截取的网页内容--------str===" + str);
					int quoteEnd = str.indexOf("'");
					videoUrl = quoteEnd < 0 ? "" : str.substring(0, quoteEnd);
					LogUtil.d("截取的网页内容--------视频地址===" + videoUrl);
					LogUtil.d("截取的网页内容--------upText===" + up);
					LogUtil.d("截取的网页内容--------downText===" + down);
					upText.setText(up);
					downText.setText(down);
					imageLoader.displayImage(news.getDetailpicurl(),
							coverImage, displayOptions);
					loadingLayout.setVisibility(View.GONE);
					/**自动播放功能**/
					if(AppContext.autoPlayVideo && !TextUtils.isEmpty(videoUrl)){
						initPlayer();
						if(playPosition != -1 && playPosition!=0)//如果是0,则空闲状态,初始化时手动播放
							startPlayVideo();
					}
				}

			}
		});

	}

		/**
		 * A tap before the player is ready sets playRequested and shows the progress spinner, and
		 * onPrepared or onSeekComplete then starts playback. A tap after it is ready consumes
		 * prepared and starts at once. With auto-play off, every call first builds a fresh player
		 * via initPlayer.
		 */
		private void startPlayVideo() {
			if(!AppContext.autoPlayVideo){
				initPlayer();
			}
			playRequested = true;
			LogUtil.d(tag, "startPlayVideo---------------");
			if (TextUtils.isEmpty(videoUrl)) {
				Toast.makeText(getApplicationContext(), "数据异常",
						Toast.LENGTH_SHORT).show();
			} else {
				playIcon.setVisibility(View.GONE);
				LogUtil.d(tag, "isPrepared-----"+prepared);
				if (prepared) {
					prepared = false;
					coverImage.setVisibility(View.GONE);
					progressContainer.setVisibility(View.GONE);
					// 开始播放
					videoView.start();
				} else {
					progressContainer.setVisibility(View.VISIBLE);
				}
			}
		}
		
		/**
		 * The controller is anchored to rootContainer and hidden until onPrepared shows it. This
		 * activity receives every player callback, and setVideoPath begins the asynchronous
		 * preparation that ends in onPrepared.
		 */
		private void initPlayer(){
			 mediaController = new MediaController(this.getApplicationContext(), true, rootContainer, this);
			videoView.setMediaController(mediaController);
			mediaController.setVisibility(View.INVISIBLE);
			videoView.requestFocus();
			videoView.setOnInfoListener(this);
			videoView.setOnBufferingUpdateListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnErrorListener(this);
			videoView.setOnSeekCompleteListener(this);
			videoView.setOnPreparedListener(this);
			videoView.setVideoPath(videoUrl);
		}

		/**
		 * -1 means no resume point. It is set from the intent, by commingCall and by onPause, and
		 * onPrepared seeks to it when it is set.
		 */
		private int playPosition = -1;

		private boolean active = true;

		@Override
		public void onPrepared(MediaPlayer mp) {
			LogUtil.d(tag, "onPrepared-----------");
			// Sizes the container from the video's real dimensions before anything is shown.
			prepared = true;
			adjustVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
			Canvas canvas = videoView.getHolder().lockCanvas();
			// null while the surface is held by the player (VideoAdapter checks it the same way)
			if (canvas != null) {
				canvas.drawColor(Color.WHITE);
				videoView.getHolder().unlockCanvasAndPost(canvas);
			}
			// With a resume point, the seek runs 50 ms later on the view's queue, and
			// onSeekComplete starts playback. Without one, playback starts here only if a tap
			// already asked for it.
			if(playPosition != -1){
				videoView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						LogUtil.d(tag, "seekto----"+playPosition);
						videoView.seekTo(playPosition);
					}
				}, 50L);
			}else{
				if(playRequested){
					playRequested = false;
					playIcon.setVisibility(View.GONE);
					coverImage.setVisibility(View.GONE);
					progressContainer.setVisibility(View.GONE);
					mediaController.show();
					mp.start();// 开始播放
					// Focus is requested with no change listener, so later focus loss is not
					// handled here.
					audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				}
			}
		}
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			LogUtil.d(tag, "视频自动播放到指定位置----seekCompletelistener___videoview当前播放位置：："+videoView.getCurrentPosition());
			prepared = true;
			if(playRequested){
				playRequested = false;
				playIcon.setVisibility(View.GONE);
				coverImage.setVisibility(View.GONE);
				progressContainer.setVisibility(View.GONE);
				mediaController.show();
				mp.start();// 开始播放
				audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}
		}
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case 701:// 开始缓冲
				progressContainer.setVisibility(View.VISIBLE);
				break;
			case 702:// 缓冲结束
				progressContainer.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Returning true reports every info event as handled.
			return true;
		}
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			
		}
		
		/**
		 * Ratio bands are below 9:16, 9:16 to 4:3, 4:3 to 5:3, and wider. Example: screen
		 * 1080x1920, itemHeight 600, video 1280x720 gives a ratio of 1.78, the last band:
		 * container 1080x607, landscape 1920x1080, portrait 1080x607. A 640x480 video has a ratio
		 * exactly 4/3, so it falls in the third band with width 1080 and keeps height 600. A
		 * 720x1280 video is in the second band with container width 337.
		 */
		private void adjustVideoSize(double videoWidth, double videoHeight) {
			//计算视频的,宽高比例
			final double videoScale = videoWidth / videoHeight;
			
			/**
			 * 视频的宽高比例固定，所以计算高度只能靠宽度
			 */
			portraitHeight = (int) (AppConfig.screenWidth / videoScale);
			portraitWidth = AppConfig.screenWidth;
			
			LogUtil.d("视频宽高比例----width：："+videoWidth+"————heigh：："+videoHeight+"__宽高比例：："+videoScale);
			//1.对于特别高的视频,即宽高比例videoScale<0.5625
			if(videoScale < 0.5625){
			
				portraitHeight = AppConfig.screenHeight;
				portraitWidth = (int) (AppConfig.screenHeight * videoScale);
				containerWidth = (int) (itemHeight * videoScale);
				//横屏
				landscapeWidth = (int) (AppConfig.screenWidth * videoScale);
			}else if(videoScale >= 0.5625 && videoScale < 4.0 / 3){
				//2.对于较高的视频,即宽高比例0.5625<videoScale<4/3,宽度按比例计算
				containerWidth = (int) (itemHeight * videoScale);
				// 横屏后
				landscapeWidth = (int) (AppConfig.screenWidth * videoScale);
				LogUtil.d("视频宽高比例----视频比较高----计算出的宽：："+DensityUtil.px2dip(getApplicationContext(), this.getResources().getDimension(R.dimen.video_item_height)) * videoScale);
			}else if(videoScale >= 4.0 / 3 && videoScale < 1.6666666666666667){
				//3.对于视频宽高比例居中的情况，刚好填满item
				containerWidth = AppConfig.screenWidth;
				landscapeWidth = AppConfig.screenHeight;
				LogUtil.d("视频宽高比例----视频宽高合理，填满Item----");
			}
			else{//4.对于较宽的视频,宽度填满,高度按比例计算
				containerWidth = AppConfig.screenWidth;
				containerHeight = (int) (AppConfig.screenWidth / videoScale);
				landscapeWidth = AppConfig.screenHeight;
				landscapeHeight = (int) (AppConfig.screenHeight / videoScale);
				LogUtil.d("视频宽高比例----视频比较宽----计算出的高：："+AppConfig.screenWidth / videoScale);
			}
			// Only the video container is resized here; the root keeps its size until fullscreen
			// changes.
			videoContainer.getLayoutParams().height = containerHeight;
			videoContainer.getLayoutParams().width = containerWidth;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			coverImage.setVisibility(View.VISIBLE);
			playIcon.setVisibility(View.VISIBLE);
		}
		
		public void goToBack(View view) {
			loadingLayout.setVisibility(View.GONE);
			finish();
		}
		@Override
	    public void onBackPressed() {
	    	LogUtil.d(tag, "------onBackPressed()");
	    	if(fullscreen) exitFullscreen();
	    	else{
	    		 videoView.stopPlayback();
	    		 coverImage.setVisibility(
			                    View.VISIBLE);
	    		finish();
	    		super.onBackPressed();
	    	}
	    }

		@Override
		protected void onScreenOn() {

		}
		@Override
		protected void onScreenOff() {
			//屏幕关闭
			LogUtil.d(tag, "------onScreenOff()");
			// A screen-off event stops playback and closes the page rather than pausing.
			coverImage.setVisibility(
                    View.VISIBLE);
			 videoView.stopPlayback();
			 this.finish();
		}
		
		private String normalizeUrl(String linkurl){
			String url = "";
			if(linkurl.startsWith("dianjingurl")){
				url = linkurl.replace("dianjingurl", "http");
			}else if(linkurl.startsWith("gameurl")){
				url = linkurl.replace("gameurl", "http");
			}else if(linkurl.startsWith("sdianjingurl")){
				url = linkurl.replace("sdianjingurl", "https");
			}else if(linkurl.startsWith("sgameurl")){
				url = linkurl.replace("sgameurl", "https");
			}else if(linkurl.startsWith("http")){
				url = linkurl;
			}
			return url;
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			boolean process = true;
			LogUtil.d("视频播放异常----错误码：："+what);
			// For error code 1 the same path is set again to restart preparation, and the error
			// counts as handled. Every other code is returned as unhandled.
			if(what == 1){
				videoView.setVideoPath(videoUrl);
			}
			else{
				process = false;
			}
			return process;
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			 super.onConfigurationChanged(newConfig);  
			 
			 if(fullscreen){
				 switch(newConfig.orientation){
				 case Configuration.ORIENTATION_PORTRAIT:
					 videoView.setVideoLayout(4, 0.0f);
					 rootContainer.getLayoutParams().width = AppConfig.screenWidth;
					 rootContainer.getLayoutParams().height = AppConfig.screenHeight - getStatusBarHeight(this);
					 videoContainer.getLayoutParams().height = portraitHeight - getStatusBarHeight(this);
					 videoContainer.getLayoutParams().width = portraitWidth;
					break;
				 case Configuration.ORIENTATION_LANDSCAPE:
					 videoView.setVideoLayout(4, 0.0f);
					 // Landscape uses the swapped screen dimensions, minus the status bar, with
					 // the landscape sizes from adjustVideoSize.
					 rootContainer.getLayoutParams().width = AppConfig.screenHeight;
					 rootContainer.getLayoutParams().height = AppConfig.screenWidth - getStatusBarHeight(this);
					 videoContainer.getLayoutParams().height = landscapeHeight;
					 videoContainer.getLayoutParams().width = landscapeWidth - getStatusBarHeight(this);
					break;
				 }
			 }
		}

		@Override
		protected void commingCall() {
			LogUtil.d(tag, "phonestate----响铃-------VideoActivity--------");
			LogUtil.d(tag, "phonestate----响铃------ videoView.isPlaying()::"+videoView.isPlaying());
			// Remembers where an incoming call interrupted playback so a later prepare can seek
			// back to it.
			if(videoView != null && videoView.isPlaying()){
				playPosition = videoView.getCurrentPosition();
			}
		}

		@Override
		protected void endCall() {
			LogUtil.d(tag, "phonestate----挂断-------VideoScreenActivity--------");
		}
		
		@Override
		protected void onPause() {
			active = false;
			LogUtil.d(tag, "onPause()------");
			// Saves the position and pauses only if something is playing, and shows the play icon
			// for resuming; an open share dialog is also closed.
			if(videoView != null && videoView.isPlaying()){
				playPosition = videoView.getCurrentPosition();
				// 停止播放
				videoView.pause();
				playIcon.setVisibility(View.VISIBLE);
			}
			if (shareHelper!=null) {
				shareHelper.dismissShareDialog();
			}
			super.onPause();
		}

		@Override
		protected void onDestroy() {
			LogUtil.d(tag, "onDestroy()------");
			coverImage.setVisibility(
                    View.VISIBLE);
			 videoView.stopPlayback();
			 // Pairs with the registerReceiver call in initView2.
			 this.unregisterReceiver(fullscreenReceiver);
			super.onDestroy();
		}
		
		@Override
		protected void onResume() {
			LogUtil.d(tag, "onResume()------");
		
			super.onResume();
		}
		
		@Override
		protected void onStop() {
			LogUtil.d(tag, "onStop()------");
			// Clearing prepared keeps a tap after returning from calling start on the stopped
			// view; it waits for a new onPrepared instead.
			prepared = false;
			coverImage.setVisibility(
                    View.VISIBLE);
			videoView.stopPlayback();
			super.onStop();
		}
		@Override
		protected void onRestart() {
			LogUtil.d(tag, "onRestart()------");
			super.onRestart();
		}
}
