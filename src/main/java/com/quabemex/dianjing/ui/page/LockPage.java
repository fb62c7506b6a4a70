/*
 * Drives the lock-screen home page. It inflates the lock layout, shows a full-screen ad for three
 * seconds, plays a weather video at most once a day, and changes the wallpaper from server data.
 * Screen-on and screen-off callbacks and resume and pause calls move the shared AppStart.lockState
 * and the adShowed, adPlaying and resumed flags; these decide whether onResume runs its first-time
 * work and whether checkAd may show an ad. loadData fetches a JSON bundle whose pad, p and newsAd
 * arrays go to parseAd, parseWallpaper and parseMessage, which keep their results in
 * PreferenceStore for checkAd, refreshAd and onResume to read back. Weather goes from
 * requestWeather through LocationCallback's district query and parseWeather to playWeather, and
 * network and download callbacks reach views through handler or post.
 */
package com.quabemex.dianjing.ui.page;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.AppStart;
import com.quabemex.dianjing.FileNameUtil;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.gesturepsw.LockPatternView;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.base.BasePage;
import com.quabemex.dianjing.ui.customview.AdView;
import com.quabemex.dianjing.ui.customview.LockLayout;
import com.quabemex.dianjing.ui.customview.MyMusicStateIcon;
import com.quabemex.dianjing.ui.customview.NotificationListView;
import com.quabemex.dianjing.ui.customview.TinyWeatherView;
import com.quabemex.dianjing.ui.customview.UnlockArrow;
import com.quabemex.dianjing.ui.customview.WallpaperView;
import com.quabemex.dianjing.ui.iview.PhoneReceiver;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.ui.webView.WebNewsDetialPage;
import com.quabemex.dianjing.util.AdDataUtils;
import com.quabemex.dianjing.util.AdUrlBuilder;
import com.quabemex.dianjing.util.ClickUtil;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.NetworkUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.VersionUtil;
import com.quabemex.dianjing.util.download.DownloadPaths;
import com.quabemex.dianjing.util.download.DownloadEvents.DownListener;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wei.mark.standout.StandOutWindow;

/**
 * As a BasePage it receives onPause, onResume, load and stop from its host. setLockActivity must
 * be called before anything reports actions, asks isCurrentPage or plays the weather video,
 * because those paths dereference lockActivity.
 */
public class LockPage extends BasePage {

	private String tag = LockPage.class.getSimpleName();

	private LockLayout lockLayout;

	private SharedPreferences preferences;

	public static boolean isLocked = false;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private TextView firstText;
	private VideoView weatherVideo;
	/**
	 * True from playWeather until onWeatherAnimationEnd; while it is set, both touch handlers
	 * swallow events, and onPause stops the video and records the play.
	 */
	private boolean weatherPlaying = false;

	/**
	 * Set while the three-second full-screen ad runs; showAd returns early while it is true, and
	 * onScreenOn clears it.
	 */
	private boolean adPlaying = false;

	private AdView adView;

	/**
	 * Click target of the ad text. showAd writes it on every call, including calls it then
	 * rejects, and hasValidWeatherAd writes it too.
	 */
	private String adUrl = "";

	/**
	 * Ad text colour parts parsed from an entry's rgb field; "255,200,0" gives red 255, green 200,
	 * blue 0. Wherever they are applied, a red part of 0 leaves the text colour unchanged.
	 */
	private int textRed = 0;
	private int textGreen = 0;
	private int textBlue = 0;
	private TextView adTextView;

	public static int loadCount = 0;

	private LinearLayout videoLayout;

	private LocationClient locationClient;

	private NotificationListView notificationList;

	private Button emergencyButton;

	/**
	 * Milliseconds the emergency button must stay pressed before the lock window is hidden.
	 */
	private int emergencyDelay = 5000;
	private boolean emergencyPressed = false;

	private String adTitle = "";
	private ImageView redDot;
	private TinyWeatherView tinyWeather;

	public boolean notificationShowing;

	private String wallpaperUrl;
	private UnlockArrow unlockArrow;
	private MyMusicStateIcon musicIcon;
	/**
	 * Cleared for one second after a music icon tap when both guide flags are set.
	 */
	private boolean musicClickEnabled = true;

	/**
	 * Static, so every LockPage shares it. It is set after onResume's first-time work and reset
	 * one second later by WeatherCountDown. While it is true, onResume and onScreenOff mark the ad
	 * as already shown.
	 */
	private static boolean resumed = false;

	private boolean showAdConfig;
	/**
	 * Static flag set when the timed ad ends; onScreenOn and onScreenOff reset it.
	 */
	public static boolean adFinished = false;
	private boolean weatherShowing;
	/**
	 * Once true, checkAd returns at once; onScreenOn and onScreenOff reset it to false.
	 */
	private boolean adShowed;
	private LockScreenActivity lockActivity;
	/**
	 * Fade time in milliseconds for the blur view in showNotification and hideNotification.
	 */
	private int animDuration = 800;

	/**
	 * Reset to 0 by onResume's first-time block.
	 */
	private int dragOffset = 0;
	private int pendingOffset = 0;

	/**
	 * Both constructors build the views at once, so every view field is set before any other
	 * method can run.
	 */
	public LockPage(Context context) {
		super(context);
		initViews(context);
	}

	public LockPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Needed by reportAction calls, isCurrentPage and the scrolling toggles around the weather
	 * video.
	 */
	public void setLockActivity(LockScreenActivity activity) {
		lockActivity = activity;
	}

	public void initViews(Context context) {
		// Inflates with this page as the parent, so root.findViewById and findViewById search the
		// same children.
		View root = LayoutInflater.from(context).cloneInContext(context).inflate(R.layout.lock_page, this);

		lockLayout = (LockLayout) root.findViewById(R.id.lockLayout);
		firstText = (TextView) findViewById(R.id.lockpage_first_text);

		weatherVideo = (VideoView) root
				.findViewById(R.id.weather_animation_player);
		notificationList = (NotificationListView) root
				.findViewById(R.id.notification);
		tinyWeather = (TinyWeatherView) findViewById(R.id.TinyWeather);
		adTextView = (TextView) findViewById(R.id.ad_bg_text);
		videoLayout = (LinearLayout) findViewById(R.id.video_linear);
		emergencyButton = (Button) findViewById(R.id.emergencyUnLock);
		redDot = (ImageView) findViewById(R.id.red);
		unlockArrow = (UnlockArrow) findViewById(R.id.UnlockArrow);
		adTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Raises the underlined ad link by a fifth of the screen height; a 1920 px tall screen
		// gives 384 px of bottom padding.
		adTextView.setPadding(0, 0, 0, AppConfig.screenHeight / 5);
		// The "default_desk" preferences are private to the app; the other settings here go
		// through PreferenceStore.
		preferences = getContext().getSharedPreferences("default_desk",
				Context.MODE_PRIVATE);
		AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.lockpage_unlockarrowdraw);
		// Loops the arrow frames instead of stopping after one pass; start begins the loop right
		// away.
		animationDrawable.setOneShot(false);
		unlockArrow.setBackgroundDrawable(animationDrawable);
		animationDrawable.start();

		// Replays the weather video only when its file is already cached, and reports the tap
		// either way.
		tinyWeather.setOnClickListener(new OnClickListener() {// 点击播放天气动画

					@Override
					public void onClick(View v) {

						String weather = PreferenceStore
								.getString("weather_url");
						LogUtil.debug(
								tag,
								"setOnClickListener"
										+ FileNameUtil
												.getFileName(weather)
										+ "StorageUtils.fileExits(weather)"
										+ DownloadPaths
												.fileExists(weather));
						// Existence is checked by the weather URL, and playWeather resolves the
						// local path itself through DownloadPaths.getFilePath.
						if (DownloadPaths
								.fileExists(weather)) {

							String path = DownloadPaths.downloadDir
									+ File.separator
									+ FileNameUtil
											.getFileName(weather);
							playWeather(weather);
						} else {
							LogUtil.debug(tag, "天气动画没有找到");
						}
						ApiClient.reportAction(lockActivity, 12002, tinyWeather.getWeatherText(), "");
					}
				});

		adView = (AdView) root.findViewById(R.id.adLayout);

		// Armed only when the gesture type is not "0". Holding for emergencyDelay hides the lock
		// window if the emergency option, on by default, is still enabled at that moment.
		emergencyButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!PreferenceStore.getGestureType(LockScreenActivity
						.getInstance()).equals("0")) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						emergencyPressed = true;
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// The flag is read when the delay ends, so releasing before then
								// (ACTION_UP clears it) stops the hide.
								if (emergencyPressed == true
										&& PreferenceStore
												.getBooleanWithDefault(
														"is_openemergencyUnLock",
														true)) {// 应急解锁
									StandOutWindow.hide(AppContext.instance, LockScreenActivity.class, 0);
								}
							}

						}, emergencyDelay);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						emergencyPressed = false;
					}
				}
				// Consuming every event means the button's own touch and click handling never
				// runs.
				return true;
			}
		});

		// Monitored ads get their click URL rewritten by AdUrlBuilder. The URL then goes to the
		// news window in a bundle under "newsurl", with "from" set to 3.
		adTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getContext(),
								WebActivity.class);
						String mUrl = adUrl;
						if (isAdMaster) {
							mUrl = AdUrlBuilder.buildClickUrl(adUrl);
						}
						ApiClient.reportAction(lockActivity, 12001, adTitle, "");
						StandOutWindow.show(AppContext.instance, WebNewsDetialPage.class, 0);
						Bundle mbundle = new Bundle();
						mbundle.putString("newsurl", mUrl);
						mbundle.putInt("from", 3);
						// Sent with request code 1000 and LockScreenActivity as the sender, so the
						// window's data handler must expect that code.
						StandOutWindow.sendData(AppContext.instance,
								WebNewsDetialPage.class, 0, 1000,
								mbundle, LockScreenActivity.class, 0);
					}
				});
		// The location client is shared through AppContext; this listener receives every fix,
		// including the ones requestWeather starts.
		locationClient = AppContext.instance.locationClient;
		locationListener = new LocationCallback();
		locationClient.registerLocationListener(locationListener);

		musicIcon = (MyMusicStateIcon) root.findViewById(R.id.my_music_state_icon);
		musicIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ApiClient.reportAction(getContext(), 15009, "进入音乐详情", "");
				boolean isliftfirst = PreferenceStore
						.getBooleanWithDefault("isliftfirst", false);
				boolean isrightfirst = PreferenceStore
						.getBooleanWithDefault("isrightfirst", false);
				// The one-second disable only takes effect after both guide flags are true.
				if (isliftfirst) {
					if (isrightfirst) {
						if (musicClickEnabled) {
							musicClickEnabled = false;
							musicIcon.postDelayed(new Runnable() {

								@Override
								public void run() {
									musicClickEnabled = true;
								}
							}, 1000L);
						}
					}

				}
			}
		});
	}

	/**
	 * True when the current ad has a monitor URL; ad text clicks then go through AdUrlBuilder.
	 */
	private boolean isAdMaster = false;

	/**
	 * Shows the full-screen ad for three seconds and then restores the lock layout. The last URL
	 * shown is kept in fullscreen_ad_showed, so a call with that same URL does nothing until a
	 * different one has been shown. checkAd assigns wallpaperUrl before calling here, and that
	 * value becomes the saved wallpaper path.
	 */
	public void showAd(String adUrl, String monitorurl) {
		// Stored before any early return, so even a rejected call changes the ad text's click
		// target.
		this.adUrl = adUrl;
		if (adPlaying) {
			return;
		}
		if (PreferenceStore.getStringWithDefault("fullscreen_ad_showed",
				"").equals(adUrl)) {
			return;
		}
		// Recorded before the monitor report, so a URL whose report throws still counts as shown.
		PreferenceStore.setString("fullscreen_ad_showed", adUrl);
		LogUtil.debug(tag, "showad_________show");
		boolean isAdMaster = !TextUtils.isEmpty(monitorurl);
		this.isAdMaster = isAdMaster;
		LogUtil.debug(tag, "isAdMaster_________:" + isAdMaster);
		// Monitored ads report an event and an impression. If either throws, the ad is skipped and
		// adPlaying stays false.
		if (isAdMaster) {
			try {
				String data = AdDataUtils.buildEventData(lockActivity, 12061, "中屏广告信息展示").toString();
				ApiClient.reportAction(lockActivity, 12061, data, "");
				ApiClient.reportAdView(monitorurl);
			} catch (Exception e) {
				LogUtil.error(tag, e == null ? "un know" : e.getMessage());
				return;
			}
		}
		adPlaying = true;

		adView.showAd();
		LogUtil.debug(tag, "adLayout.show_________show");
		// Saves the ad picture as the wallpaper; once the reload finishes, the broadcast tells
		// listeners it changed.
		PreferenceStore.setString("wallpaperFilePath", wallpaperUrl);

		LogUtil.info("wallpaper_ad url ===" + wallpaperUrl);

		WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {

			@Override
			public void onWallpaperChanged() {
				Intent intent = new Intent("dianjing.intent.action.changeWallpaper");
				getContext().sendBroadcast(intent);
				LogUtil.info(tag, "发送了更新壁纸广播");
				LogUtil.debug("wallpaper___:send_wallpaper");
			}
		});

		lockLayout.hide();
		unlockArrow.hide();
		firstText.setVisibility(GONE);
		// A non-empty URL shows the underlined ad link over the ad, coloured when a red part was
		// parsed.
		if (!adUrl.equals("") && adUrl != null) {
			adTextView.setVisibility(VISIBLE);
			if (textRed != 0) {
				adTextView.setTextColor(Color.rgb(textRed, textGreen, textBlue));
			}
		}
		// The advertising switch, on by default, hides the link even when a URL exists.
		if (!PreferenceStore.getBooleanWithDefault("advertising", true)) {
			adTextView.setVisibility(GONE);
		}
		ApiClient.reportAction(lockActivity, 12060, adTitle, adTitle);
		LogUtil.debug(tag, "全屏广告");
		// After 3000 ms the ad hides, the lock layout, hint text and arrow return, and the static
		// adFinished flag tells other readers the ad is done.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				adView.hideAd();
				lockLayout.show();
				firstText.setVisibility(VISIBLE);
				adPlaying = false;
				adFinished = true;

				setOnClickListener(null);

				unlockArrow.show();

				LogUtil.debug(tag, "全屏广告———————————结束");
			}
		}, 3000L);
	}

	/**
	 * Fades the blur view in over animDuration and shows the notification list only when the fade
	 * ends. The weather widget stays unclickable while notifications show.
	 */
	public void showNotification(final View blurImageView) {
		boolean showMore = PreferenceStore.getBooleanWithDefault(
				"showmorehint", false);
		// With showmorehint off, or unset since the default is false, the more-hint in lockLayout
		// is hidden while notifications are up.
		if (!showMore) {
			lockLayout.hideMoreHint();
		}
		// Also keeps onPause from moving lockState to 2.
		notificationShowing = true;
		LogUtil.debug("NotificationListView",
				"show_notificationShowing:" + notificationShowing);
		tinyWeather.setClickable(false);

		setOnClickListener(null);

		Animation a = new AlphaAnimation(0.0f, 1.0f);
		a.setDuration(animDuration);
		// Fill-after keeps the blur at full opacity once the fade completes.
		a.setFillAfter(true);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				blurImageView.setAlpha(1.0f);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				LogUtil.debug("NotificationListView",
						"notification_visible:VISIBLE");
				notificationList.setVisibility(VISIBLE);
			}
		});
		blurImageView.startAnimation(a);
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.notification_show);
		// The info block inside lockLayout slides with its own notification_show animation while
		// the blur fades.
		lockLayout.findViewById(R.id.info).startAnimation(animation);
	}

	/**
	 * The reverse of showNotification, except that the list hides at once instead of after the
	 * fade. The blur alpha is set to 0 only when the fade-out ends.
	 */
	public void hideNotification(final View blurImageView) {
		boolean showMore = PreferenceStore.getBooleanWithDefault(
				"showmorehint", false);
		if (!showMore) {
			lockLayout.clearMoreHint();
		}
		notificationShowing = false;
		LogUtil.debug("NotificationListView",
				"notificationShowing:" + notificationShowing);

		// Re-enables taps on the weather widget that showNotification turned off.
		tinyWeather.setClickable(true);

		notificationList.setVisibility(View.GONE);
		LogUtil.debug("NotificationListView",
				"notification_gone:+gone");

		Animation a = new AlphaAnimation(1.0f, 0.0f);
		a.setDuration(animDuration);
		a.setFillAfter(true);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				blurImageView.setAlpha(0.0f);
			}
		});
		blurImageView.startAnimation(a);
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.notification_hide);
		lockLayout.findViewById(R.id.info).startAnimation(animation);
		PreferenceStore.getString("TinyWeatherContent");
		LogUtil.debug("lockpage  initview");
	}

	/**
	 * Stops the timer and child views, ends a running weather video early, and stops location
	 * updates.
	 */
	@Override
	public void onPause() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (lockLayout != null) {
			lockLayout.onPause();
		}
		if (notificationList != null) {
			notificationList.onPause();
		}

		// A video cut short here still records the current time, so onWeatherDownloaded won't
		// replay it today.
		if (weatherPlaying) {
			LogUtil.debug(tag, "lockWhenWeatherShow:" + weatherPlaying);
			PreferenceStore.setLastWeatherDate(System.currentTimeMillis());
			weatherVideo.stopPlayback();
			onWeatherAnimationEnd(null);
		}
		LogUtil.debug("devlog   onPause======" + AppStart.lockState);
		// lockState moves to 2 only when notifications are not showing.
		if (!notificationShowing) {
			AppStart.lockState = 2;
		}
		locationClient.stop();
	}

	/**
	 * The parts before the resumed check run on every resume. The block under that check runs only
	 * when resumed is false and lockState is 0, as onScreenOn leaves it: it requests data, may
	 * show an ad and sets lockState to 1. A further resume within the next second only marks
	 * adShowed.
	 */
	@Override
	public void onResume() {

		showAdConfig = PreferenceStore.getBooleanWithDefault("advertising", true);
		String currentNetworkType = NetworkUtil.getNetworkType(getContext());
		// When the reported network type equals the literal checked here, the cached ad list is
		// dropped, so refreshAd and checkAd find nothing.
		if (("无").equals(currentNetworkType)) {
			PreferenceStore.setString("ad_data", "");
		}
		refreshAd();

		tinyWeather.setVisibility(View.VISIBLE);
		String weather = PreferenceStore.getString("TinyWeatherContent");
		tinyWeather.setWeather(weather);

		// Reloads the wallpaper without broadcasting, unlike the ad and wallpaper paths.
		WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {

			@Override
			public void onWallpaperChanged() {
			}
		});
		LogUtil.debug("devlog", "是否正在通话中" + PhoneReceiver.inCall);
		// During a call the lock window is hidden straight away.
		if (PhoneReceiver.inCall && LockScreenActivity.getInstance() != null) {
			StandOutWindow.hide(AppContext.instance, LockScreenActivity.class, 0);
		}
		if (!PreferenceStore.getBooleanWithDefault("advertising", true)) {
			adTextView.setVisibility(GONE);
		} else {
			if (PreferenceStore.getString("ad_data").equals("")) {
				adTextView.setVisibility(GONE);
			} else {
				// The link becomes visible only when some cached entry is in its time window; that
				// check also sets adUrl and the colour.
				if (hasValidWeatherAd()) {
					adTextView.setVisibility(VISIBLE);
					if (textRed != 0) {
						adTextView.setTextColor(Color.rgb(textRed, textGreen, textBlue));
					}
				}
			}
		}
		// A server version above the installed version code hides the red dot. For example,
		// serverversion "5" with installed code 4 hides it, while the default "1" keeps it for any
		// code of 1 or more.
		if (Integer.parseInt(PreferenceStore.getStringWithDefault("serverversion", "1")) > VersionUtil.getVersionCode(getContext())) {
			redDot.setVisibility(GONE);
		}
		// The notification list resumes only in states 3 and 0, which onScreenOff and onScreenOn
		// set.
		if ((AppStart.lockState == 3 || AppStart.lockState == 0) && notificationList != null) {
			notificationList.onResume();
		}

		if (PreferenceStore.getBooleanWithDefault("isguidefirst", false)) {
			firstText.setVisibility(GONE);
		}
		LogUtil.debug("isOnresume==>  " + resumed + " isAdShowed"
				+ adShowed);
		if (!resumed && (AppStart.lockState == 0)) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes any soft keyboard still attached to this window.
			imm.hideSoftInputFromWindow(adTextView.getApplicationWindowToken(), 0);

			dragOffset = 0;

			unlockArrow.show();
			// lockLayout resumes here only when no ad has been marked shown since the last reset.
			if (!adShowed) {
				if (lockLayout != null) {
					lockLayout.onResume();
				} else {
					LogUtil.warn(tag, "onResume", "lockLayout is null");
				}
			}
			String uid = PreferenceStore.getUid(AppContext.instance);
			// Without a stored uid, the app registers or logs in before data is fetched.
			if (TextUtils.isEmpty(uid)) {
				ApiClient.registerOrLogin(AppContext.instance);
			}

			String weather1 = PreferenceStore.getString("weather_url");
			boolean fileExits = DownloadPaths
					.fileExists(weather1);
			if (!fileExits) {
				LogUtil.debug("devlog", "本地没有进入天气");
				requestWeather();
			}
			// checkAd works on the cached ad_data before loadData replaces it; new pictures run
			// checkAd again from parseAd's downloads.
			checkAd();
			loadData();

			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date1 = sDateFormat.format(new Date());
			String date = PreferenceStore.getStringWithDefault("weatherinfotime", "");

			// Weather is requested again when no refresh time is stored, when now is later than
			// that time, or when the video file is missing. A saved 12:00 and a current 12:30
			// gives 1 from compareDateTime and a new request.
			if (date.equals("")) {
				requestWeather();
			} else {
				if (compareDateTime(date1, date) == 1) {
					requestWeather();
				} else {
					if (!DownloadPaths.fileExists(weather1)) {
						requestWeather();
						LogUtil.debug(tag, "onResume==getweatherInfo");
					}
				}
			}

			if (PreferenceStore.getString("ad_data").equals("")) {
				adTextView.setVisibility(GONE);
			}
			// resumed is not set on the one device model named here, so that model repeats the
			// first-time work on every resume.
			if (!Build.MODEL.equals("coolpad"))
				resumed = true;

			boolean isliftfirst = PreferenceStore
					.getBooleanWithDefault("isliftfirst", false);
			// The notification list shows only when both isliftfirst and isrightfirst are true.
			if (!isliftfirst) {
				notificationList.setVisibility(GONE);
			} else {
				boolean isrightfirst = PreferenceStore
						.getBooleanWithDefault("isrightfirst", false);
				if (!isrightfirst) {
					notificationList.setVisibility(GONE);
				} else {
					notificationList.setVisibility(VISIBLE);
				}

			}

			AppStart.lockState = 1;
			// Starts the one-second timer that clears resumed again.
			startWeatherTimer();
		} else {
			adShowed = true;
		}
	}

	/**
	 * Returns true for the first ad entry that has started and not expired, copying its URL into
	 * adUrl and its rgb into the colour parts. Bad JSON or a malformed rgb ends the search in the
	 * catch and returns false, even if a later entry would match.
	 */
	private boolean hasValidWeatherAd() {
		String data = PreferenceStore.getString("ad_data");
		try {
			JSONArray pad = new JSONArray(data);
			int count = pad.length();
			for (int i = 0; i < count; i++) {
				JSONObject object = pad.optJSONObject(i);
				String startTime = object.optString("starttime");
				String endTime = object.optString("endtime");
				String imgUrl = object.optString("picurl");
				String adURL = object.optString("url");
				String monitorUrl = object.optString("monitorurl");
				object.optInt("pos");
				String rgb = object.optString("rgb");

				if (VersionUtil.isNotExpired(endTime)) {
					if (VersionUtil.hasStarted(startTime)) {

						if (rgb != null && !rgb.equals("")) {
							// A value with fewer than three comma parts, or one that isn't
							// numeric, throws and lands in the catch.
							String[] colorStr = rgb.split(",");
							textRed = Integer.parseInt(colorStr[0]);
							textGreen = Integer.parseInt(colorStr[1]);
							textBlue = Integer.parseInt(colorStr[2]);
						}

						adUrl = adURL;
						return true;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.debug(tag, e);
		}
		return false;

	}

	/**
	 * Ignored whenever ClickUtil.isFastDoubleClick returns true; onScreenOn checks the same thing.
	 */
	public void onScreenOff() {
		LogUtil.debug(tag, "checkAd  onScreenOff");
		if (ClickUtil.isFastDoubleClick()) {
			LogUtil.debug(tag, "Lockpage  onScreenOff FastDoubleClick");
			return;
		}
		adShowed = false;
		adFinished = false;
		AppStart.screenChanged = true;
		// State 3 lets the next onResume resume the notification list.
		AppStart.lockState = 3;
		// If onResume ran within the last second, adShowed stays true, so checkAd won't show an ad
		// before the next screen-on.
		if (resumed) {
			adShowed = true;
		}

	}

	/**
	 * Nothing happens here; loading is driven by onResume and onScreenOn.
	 */
	@Override
	public void load() {

	}

	/**
	 * Resets the ad state and sets lockState to 0, the value onResume's first-time block needs,
	 * then fetches fresh data and checks the cached ads. LockScreenActivity.getInstance must be
	 * non-null here.
	 */
	public void onScreenOn() {
		if (ClickUtil.isFastDoubleClick()) {
			LogUtil.debug(tag, "Lockpage  onScreenOn FastDoubleClick");
			return;
		} else {
			LogUtil.debug(tag, "checkAd  onScreenOn");
			LockScreenActivity.getInstance().dismissDialog();
			ApiClient.reportAction(lockActivity, 12000, "中屏曝光", "");
			AppStart.screenChanged = true;
			adPlaying = false;
			adShowed = false;
			adFinished = false;
			AppStart.lockState = 0;
			LogUtil.debug("devlog   lockpaisAppStart======" + AppStart.lockState);
			loadData();
			checkAd();
			if (lockLayout != null) {
				lockLayout.onResume();
			}
		}

	}

	/**
	 * Compares two "yyyy-MM-dd HH:mm" times: 1 if the first is later, -1 if
	 * earlier, 0 if equal or unparsable.
	 */
	public static int compareDateTime(String date1, String date2) {
		int result = 0;
		// The pattern stops at minutes, and parse ignores trailing text, so seconds in the input
		// are never compared.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date dt1 = df.parse(date1);
			Date dt2 = df.parse(date2);
			if (dt1.getTime() > dt2.getTime()) {
				result = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				result = -1;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}

	/**
	 * Shows each cached ad entry whose time window covers now, using the picture's downloaded file
	 * when present and the remote URL otherwise. After the first one, adPlaying is true, so showAd
	 * returns early for later live entries. Each of those still loads its picture into adView and
	 * becomes the click target.
	 */
	private void checkAd() {
		LogUtil.debug(tag, "checkAd" + LockScreenActivity.isScreenUnlocked, String.format("isAdShowed:%b,isWeatherShowing:%b,showAdConfig:%b", adShowed, weatherShowing, showAdConfig));
		String islastADwallpaper = PreferenceStore.getString("is_last_adwallpaper");
		weatherShowing = false;
		// Skipped while the activity reports the screen unlocked, once an ad is marked shown,
		// while weather shows, or with the advertising switch off.
		if (LockScreenActivity.isScreenUnlocked || adShowed || weatherShowing || !showAdConfig) {
			return;
		}
		String data = PreferenceStore.getString("ad_data");
		LogUtil.debug(tag, "adData" + data.toString());
		try {
			JSONArray pad = new JSONArray(data);
			int count = pad.length();
			// An empty string has already thrown in the JSONArray constructor and landed in the
			// catch.
			if (!data.equals("")) {
				for (int i = 0; i < count; i++) {
					JSONObject object = pad.optJSONObject(i);
					String startTime = object.optString("starttime");
					String endTime = object.optString("endtime");
					String displayUrl = object.optString("picurl");
					String adURL = object.optString("url");
					String monitorUrl = object.optString("monitorurl");
					object.optInt("pos");
					String rgb = object.optString("rgb");

					// Colours come from every entry, expired ones included, so the last entry with
					// an rgb sets the colour.
					if (rgb != null && !rgb.equals("")) {
						String[] colorStr = rgb.split(",");
						textRed = Integer.parseInt(colorStr[0]);
						textGreen = Integer.parseInt(colorStr[1]);
						textBlue = Integer.parseInt(colorStr[2]);
					}

					if (VersionUtil.isNotExpired(endTime)) {
						if (VersionUtil.hasStarted(startTime)) {

							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.bitmapConfig(
											Bitmap.Config.RGB_565)
									.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
									.build();
							LogUtil.debug(tag, "showAd2"
									+ displayUrl
									+ "  "
									+ DownloadPaths
											.fileExists(displayUrl));
							if (DownloadPaths
									.fileExists(displayUrl)) {

								// When a different ad picture takes over, the previous one's
								// cached file is deleted and the new URL is saved as
								// is_last_adwallpaper.
								if (!islastADwallpaper.equals(displayUrl)) {
									if (DownloadPaths
											.fileExists(islastADwallpaper)) {

										String fileName1 = FileNameUtil.getFileName(islastADwallpaper);
										File file1 = new File(DownloadPaths.downloadDir
												+ File.separator + fileName1);
										file1.delete();

									}

									PreferenceStore.setIsLastAdWallpaper(getContext(), displayUrl);
								}

								LogUtil.debug(tag, "StorageUtils.fileExits(picurl)===>" +
										DownloadPaths
												.fileExists(displayUrl));

								if (DownloadPaths
										.fileExists(displayUrl)) {
									String fileName = FileNameUtil.getFileName(displayUrl);
									File file = new File(DownloadPaths.downloadDir
											+ File.separator + fileName);
									LogUtil.debug(tag, "file===>" + file.toString());
									// wallpaperUrl is a local path here but a remote URL in the
									// other branches; showAd saves whichever it is as
									// wallpaperFilePath.
									wallpaperUrl = DownloadPaths.downloadDir
											+ File.separator + fileName;
									imageLoader.displayImage(
											"file://" + DownloadPaths.downloadDir
											+ File.separator + fileName,
											adView, options);
								} else {
									wallpaperUrl = displayUrl;
									imageLoader.displayImage(displayUrl, adView, options);
								}
								LogUtil.debug(tag, "adpicurladpicurl222===" + wallpaperUrl);
								// adShowed is set after showAd returns, so it is true even when
								// showAd rejected the URL as already shown.
								showAd(adURL, monitorUrl);
								adShowed = true;
							} else {
								wallpaperUrl = displayUrl;
								LogUtil.debug(tag, "imageLoaderimageLoader===" + wallpaperUrl);
								imageLoader.displayImage(displayUrl, adView, options);
								showAd(adURL, monitorUrl);
								adShowed = true;
							}
						}
					}
				}

			}
		} catch (Exception e) {
			LogUtil.debug(tag, e);
		}
	}

	/**
	 * True if any entry's window covers now; null, empty or unreadable arrays give false. loadData
	 * uses it to decide whether the ad list overrides the server wallpaper list.
	 */
	private boolean hasValidAd(JSONArray pad) {
		if (pad == null || pad.length() == 0) {
			LogUtil.debug("intime____is_false");
			return false;
		}
		try {
			boolean intime = false;
			int count = pad.length();
			for (int i = 0; i < count; i++) {
				JSONObject object = pad.optJSONObject(i);
				String startTime = object.optString("starttime");
				String endTime = object.optString("endtime");
				if (VersionUtil.isNotExpired(endTime)) {
					if (VersionUtil.hasStarted(startTime)) {
						intime = true;
						LogUtil.debug("intime____is_true");
						return intime;
					}
				}
			}
			return intime;
		} catch (Exception e) {
			LogUtil.debug(tag, e);
			return false;
		}
	}

	/**
	 * Applies the cached ad_data again: with ads on and data present it shows the link, and for
	 * each in-time entry whose picture is cached it makes that picture the wallpaper and
	 * broadcasts the change. adTitle ends up as the title of the last entry read.
	 */
	private void refreshAd() {
		if (!PreferenceStore.getBooleanWithDefault("advertising", true)) {
			adTextView.setVisibility(GONE);
		} else if (!PreferenceStore.getStringWithDefault("ad_data", "").equals("")) {
			adTextView.setVisibility(VISIBLE);
			String data = PreferenceStore.getString("ad_data");
			LogUtil.debug(tag, "adData" + data.toString());
			try {
				JSONArray pad = new JSONArray(data);
				int count = pad.length();
				if (!data.equals("")) {
					for (int i = 0; i < count; i++) {
						JSONObject object = pad.optJSONObject(i);
						String startTime = object.optString("starttime");
						String endTime = object.optString("endtime");
						String displayUrl = object.optString("picurl");
						adTitle = object.optString("title");
						object.optString("url");
						object.optString("monitorurl");
						object.optInt("pos");
						String rgb = object.optString("rgb");

						// Parsed for every entry before the time check, as in checkAd.
						if (rgb != null && !rgb.equals("")) {
							String[] colorStr = rgb.split(",");
							textRed = Integer.parseInt(colorStr[0]);
							textGreen = Integer.parseInt(colorStr[1]);
							textBlue = Integer.parseInt(colorStr[2]);
						}
						if (VersionUtil.isNotExpired(endTime)) {
							if (VersionUtil.hasStarted(startTime)) {

								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.bitmapConfig(
												Bitmap.Config.RGB_565)
										.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
										.build();

								if (DownloadPaths
										.fileExists(displayUrl)) {
									PreferenceStore.setString("wallpaperFilePath", displayUrl);
									LogUtil.info("wallpaper_isbackad_ad url ===" + displayUrl);
									WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {

										@Override
										public void onWallpaperChanged() {
											Intent intent = new Intent("dianjing.intent.action.changeWallpaper");
											getContext().sendBroadcast(intent);
											LogUtil.info(tag, "发送了更新壁纸广播");
										}
									});

								}
							}
						}
					}

				}
			} catch (Exception e) {
				LogUtil.debug(tag, e);
			}
		}
	}

	@Override
	public void stop() {
		// Stops location updates; any fix already delivered still reaches LocationCallback.
		locationClient.stop();
	}

	/**
	 * The pending user-info request; both callbacks clear it.
	 */
	private Request loadRequest;

	/**
	 * OkHttp runs these callbacks off the UI thread, which is why parseAd and parseWeather reach
	 * views through handler or post.
	 */
	private void loadData() {
		LogUtil.debug("devlog  loadData");
		loadRequest = ApiClient.fetchUserInfo(new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				loadRequest = null;
				if (response != null && response.body() != null) {
					String result = response.body().string();
					LogUtil.info(tag, " loadData onResponse\t" + result);
					JSONObject object = null;

					try {
						object = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (object != null) {
						JSONArray pad = object.optJSONArray("pad");
						object.optJSONArray("pflash");
						JSONArray p = object.optJSONArray("p");
						JSONArray messageAd = object.optJSONArray("newsAd");
						// Server wallpapers from p apply only when ads are off or no ad entry is
						// in its window; the ad list is parsed in every case.
						if (PreferenceStore.getBooleanWithDefault("advertising", true) && hasValidAd(pad)) {

						} else {
							parseWallpaper(p);
						}
						parseAd(pad);
						parseMessage(messageAd);
					}
				} else {
					LogUtil.info(tag, "result is null\t" + response);
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				loadRequest = null;
				LogUtil.debug(tag, e);
			}
		});
	}

	/**
	 * True when the activity's current page is its home page position, meaning this page is on
	 * screen.
	 */
	private boolean isCurrentPage() {
		return lockActivity.homePagePosition == lockActivity.currentPage;
	}

	/**
	 * 更新广播消息
	 * 
	 * @param pad
	 */
	private void parseMessage(JSONArray pad) {
		LogUtil.debug("devlog parseMessage"
				+ PreferenceStore.getBooleanWithDefault("advertising", true));
		// JSONArray.toString gives at least "[]", so only null clears here; an empty array is
		// stored as "[]".
		if (pad == null || pad.toString().equals("")) {
			PreferenceStore.setString("messagead", "");
			return;
		}
		// With ads switched off, message ads are cleared even when the server sent some.
		if (!PreferenceStore.getBooleanWithDefault("advertising", true)) {
			PreferenceStore.setString("messagead", "");
			return;
		}
		PreferenceStore.setString("messagead", pad.toString());
		LogUtil.debug("devlog adMessage" + PreferenceStore.getString("messagead"));
	}

	/**
	 * Handles three cases: ads switched off, no ad entries, or a list to cache and download. In
	 * the first two, wallpaperFilePath is set back according to getIsLocalAndHttp: "1" restores
	 * the last random wallpaper, "2" the local ad wallpaper, "3" only reloads and broadcasts, and
	 * an empty value changes nothing.
	 */
	private void parseAd(JSONArray pad) {
		if (!PreferenceStore.getBooleanWithDefault("advertising", true)) {
			// Posted through handler because this runs on the network callback thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					adTextView.setVisibility(GONE);
				}
			});

			// Read before the reset below, so the later comparison sees the wallpaper that was in
			// place.
			final String lastWallpaper = PreferenceStore.getString("wallpaperFilePath");
			LogUtil.debug("devlog", "parseAd===="
					+ PreferenceStore.getIsLocalAndHttp(getContext())
							.equals(""));
			if (!PreferenceStore.getIsLocalAndHttp(getContext()).equals("")) {
				LogUtil.debug("devlog",
						"parseAd2===="
								+ PreferenceStore.getIsLastWallpaper(getContext()));
				if (PreferenceStore.getIsLocalAndHttp(getContext()).equals(
						"1")) {
					PreferenceStore.setString("wallpaperFilePath",
							PreferenceStore.getIsLastWallpaper(getContext()));
					LogUtil.info("wallpaper_1 url ===" + PreferenceStore.getIsLastWallpaper(getContext()));
				} else if (PreferenceStore.getIsLocalAndHttp(getContext())
						.equals("2")) {
					PreferenceStore.setString("wallpaperFilePath",
							PreferenceStore.getIsLocalAdWallpaper(getContext()));
					LogUtil.info("wallpaper_2 url ===" + PreferenceStore.getIsLastWallpaper(getContext()));
				} else if (PreferenceStore.getIsLocalAndHttp(getContext())
						.equals("3")) {
					LogUtil.info("wallpaper_3 url ===" + "   only sendbroadcast");
					WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {

						@Override
						public void onWallpaperChanged() {
							Intent intent = new Intent("dianjing.intent.action.changeWallpaper");
							getContext().sendBroadcast(intent);
							LogUtil.info(tag, "发送了更新壁纸广播");
						}
					});

					return;
				}
				// Reloads and broadcasts only if the previous path was neither of the two saved
				// wallpapers.
				if (!lastWallpaper.equals(PreferenceStore.getIsLastWallpaper(getContext())) && !lastWallpaper.equals(PreferenceStore.getIsLocalAdWallpaper(getContext()))) {
					LogUtil.debug("devlog", "parseAd3====");
					WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {

						@Override
						public void onWallpaperChanged() {
							Intent intent = new Intent("dianjing.intent.action.changeWallpaper");
							getContext().sendBroadcast(intent);
							LogUtil.info(tag, "广告发送了更新壁纸广播");
						}
					});
				}
			}
			return;
		}
		if (pad == null || pad.length() == 0) {
			LogUtil.debug(tag, "parseAd", "no data");
			handler.post(new Runnable() {
				@Override
				public void run() {
					adTextView.setVisibility(GONE);
				}
			});
			// Clearing ad_data also makes onResume, refreshAd and checkAd hide the link and skip
			// ads.
			PreferenceStore.setString("ad_data", "");
			final String lastWallpaper = PreferenceStore.getString("wallpaperFilePath");
			if (!PreferenceStore.getIsLocalAndHttp(getContext()).equals("")) {
				if (PreferenceStore.getIsLocalAndHttp(getContext()).equals("1")) {
					PreferenceStore.setString("wallpaperFilePath",
							PreferenceStore.getIsLastWallpaper(getContext()));
				} else if (PreferenceStore.getIsLocalAndHttp(getContext())
						.equals("2")) {
					PreferenceStore.setString("wallpaperFilePath",
							PreferenceStore.getIsLocalAdWallpaper(getContext()));
				} else if (PreferenceStore.getIsLocalAndHttp(getContext())
						.equals("3")) {
					WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {

						@Override
						public void onWallpaperChanged() {
							Intent intent = new Intent("dianjing.intent.action.changeWallpaper");
							getContext().sendBroadcast(intent);
							LogUtil.info(tag, "发送了更新壁纸广播");
						}
					});

					return;
				}
				LogUtil.debug(tag, "parseAd", "no data" + PreferenceStore.getIsLocalAndHttp(getContext()));
				LogUtil.debug(tag, "parseAd", "http  " + PreferenceStore.getIsLastWallpaper(getContext()));
				LogUtil.debug(tag, "parseAd", "bendi  " + PreferenceStore.getIsLocalAdWallpaper(getContext()));
				if (!lastWallpaper.equals(PreferenceStore.getIsLastWallpaper(getContext())) && !lastWallpaper.equals(PreferenceStore.getIsLocalAdWallpaper(getContext()))) {
					WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {

						@Override
						public void onWallpaperChanged() {
							Intent intent = new Intent("dianjing.intent.action.changeWallpaper");
							getContext().sendBroadcast(intent);
							LogUtil.info(tag, "发送了更新壁纸广播");
						}
					});
				}
			}

			return;
		}

		// Cached before the downloads so that checkAd, run from each download's onStart, reads the
		// new list.
		PreferenceStore.setString("ad_data", pad.toString());

		int count = pad.length();
		for (int i = 0; i < count; i++) {
			JSONObject object = pad.optJSONObject(i);
			String displayUrl = object.optString("picurl");
			adTitle = object.optString("title");
			// Each picture downloads with its URL as both key and source; onStart runs checkAd,
			// which may show the ad.
			VersionUtil.download(getContext(), displayUrl, displayUrl,
					3, new DownListener.DownListenerStub() {
						@Override
						public void onStart(String url) throws RemoteException {
							LogUtil.verbose(tag, "parseAd download", Thread.currentThread().getName());
							LogUtil.verbose(tag, "parseAd download", "success");
							checkAd();
						}

						@Override
						public void onProgress(long value) throws RemoteException {
							LogUtil.verbose(tag, "parseAd download", "progress\t" + value);
						}

						@Override
						public void onComplete(String msg) throws RemoteException {
							LogUtil.verbose(tag, "parseAd download", "error\t" + msg);
						}
					});
		}
	}

	/**
	 * Picks the first entry whose weather field equals today's month and day formatted as MM.dd,
	 * with leading zeros. Its content is stored as TinyWeatherContent; when no entry matches this
	 * is an empty string, which clears the widget text. Its start time plus four hours is stored
	 * as weatherinfotime, which onResume compares to decide when to request again.
	 */
	private void parseWeather(final JSONArray pflash) {
		if (pflash == null || pflash.length() == 0) {
			LogUtil.debug(tag, "parseWeather", "no data");
			return;
		}
		LogUtil.trace("parseWeather", pflash.toString());
		LogUtil.debug(tag, "parseWeather begin");
		int count = pflash.length();
		String url = "";
		String weather = "";
		SimpleDateFormat format = new SimpleDateFormat("MM.dd");
		String today = format.format(new Date());
		for (int i = 0; i < count; i++) {
			JSONObject object = pflash.optJSONObject(i);

			String weatherInfo = object.optString("weather");
			if (today.equals("" + weatherInfo)) {
				url = object.optString("picurl");

				LogUtil.debug("devlog weatherinfo picUrl" + url);
				PreferenceStore.setString("weatherinfotime", formatDateTime(object.optString("starttime")));
				weather = object.optString("content");
				LogUtil.debug(tag, "6小时候时间" + formatDateTime(object.optString("starttime")));

				break;
			}
		}
		PreferenceStore.setString("TinyWeatherContent", weather);
		final String shownWeather = weather;
		// The widget update is posted because this runs on the HTTP callback thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				tinyWeather.setWeather(shownWeather);
			}
		});

		final Context context = getContext();
		// Without a match, url stays empty and fails isValidUrl, so nothing plays or downloads.
		if (URLUtil.isValidUrl(url)) {
			if (DownloadPaths
					.fileExists(url)) {
				onWeatherDownloaded(url);
			} else {
				// Downloads only on Wi-Fi; otherwise the video waits for a later weather result.
				if (VersionUtil.isWifi(context)) {
					LogUtil.debug(tag, "开始下载天气" + FileNameUtil.getFileName(url));
					VersionUtil.download(context, url, url,
							3, new DownListener.DownListenerStub() {
								@Override
								public void onStart(String url) throws RemoteException {
									LogUtil.debug(tag, "download Weather success");
									onWeatherDownloaded(url);
								}

								@Override
								public void onProgress(long value) throws RemoteException {
									LogUtil.verbose(tag, "parseWeather download", "progress\t" + value);
									LogUtil.debug(tag, "下载中");
								}

								@Override
								public void onComplete(String msg) throws RemoteException {
									LogUtil.verbose(tag, "parseWeather download", "url\t" + msg);
									LogUtil.debug(tag, "下载失败");
								}
							});
				} else {
					LogUtil.info(tag, "parseWeather", "no wifi && no file");
				}
			}
		}
	}

	/**
	 * Records the video URL, then plays it unless a play was recorded today or this page isn't the
	 * activity's current page.
	 */
	private void onWeatherDownloaded(final String url) {
		LogUtil.verbose(tag, "parseWeather success", "\t" + url);
		PreferenceStore.setString("weather_url", url);
		long time = PreferenceStore.getLastWeatherDate();

		boolean is_today = VersionUtil.isToday(time);
		if (is_today) {
			LogUtil.debug(tag, "今天已经显示过天气动画了");
		} else {
			final boolean isCurrentPage = isCurrentPage();
			if (isCurrentPage) {
				weatherShowing = true;
				// post runs playWeather on the UI thread, since this can be reached from a
				// download or network callback.
				post(new Runnable() {

					@Override
					public void run() {
						playWeather(url);
					}
				});
			}

		}
	}

	/**
	 * Uses only the first entry of p, and only with automatic_wallpaper on (default true). If the
	 * list text equals the saved wallpaper_data and the picture is cached, the wallpaper is
	 * applied again without downloading. Otherwise the list is saved and the picture downloaded,
	 * and the download's onStart makes it the wallpaper, deleting the replaced random wallpaper
	 * file. Each applied change sets getIsLocalAndHttp to "1" once the reload finishes.
	 */
	private void parseWallpaper(JSONArray p) {
		if (p == null || p.length() == 0) {
			LogUtil.debug(tag, "parseWallpaper", "no data");
			return;
		}
		boolean automatic_wallpaper = PreferenceStore.getBooleanWithDefault("automatic_wallpaper", true);
		if (!automatic_wallpaper) {
			LogUtil.debug(tag, "自动切换壁纸关闭");
			return;
		}
		String lastWallpaperData = PreferenceStore.getString("wallpaper_data");

		JSONObject object = p.optJSONObject(0);
		final String url = object.optString("picurl");
		final String issuijiLastWallpaper = PreferenceStore
				.getString("is_last_wallpaper");// 随机壁纸
		LogUtil.debug(tag, "最后一次随机壁纸" + issuijiLastWallpaper + "  pic" + url);
		// Seeds is_last_wallpaper on first use, so later changes have a previous wallpaper to
		// compare and delete.
		if (issuijiLastWallpaper.equals("")) {
			PreferenceStore.setIsLastWallpaper(getContext(), url);
		}

		if (lastWallpaperData.equals(p.toString()) && DownloadPaths.fileExists(url)) {
			LogUtil.debug(tag, "已经切换过壁纸" + lastWallpaperData);
			// An empty mode applies the picture directly; mode "1" does so only with no cached
			// ads; modes "2" and "3" are left alone.
			if (PreferenceStore.getIsLocalAndHttp(getContext()).equals("")) {
				PreferenceStore.setString("wallpaperFilePath", url);
				LogUtil.info("wallpaper_广播1 url ===" + url);
				PreferenceStore.setIsLastWallpaper(getContext(), PreferenceStore.getString("wallpaperFilePath"));

				WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {

					@Override
					public void onWallpaperChanged() {
						Intent intent = new Intent("dianjing.intent.action.changeWallpaper");
						getContext().sendBroadcast(intent);
						PreferenceStore.setIsLocalAndHttp(getContext(), "1");
						LogUtil.info(tag, "发送了更新壁纸广播1");
					}
				});
			} else {
				LogUtil.debug("adad", "PreferenceUtils.getIshttpLocalwallpaper(getContext())" + PreferenceStore.getIsLocalAndHttp(getContext()));
				if (PreferenceStore.getIsLocalAndHttp(getContext()).equals("1") &&
						PreferenceStore.getString("ad_data").equals("")) {
					PreferenceStore.setString("wallpaperFilePath", url);
					LogUtil.info("wallpaper_广播2 url ===" + url);
					PreferenceStore.setIsLastWallpaper(getContext(), PreferenceStore.getString("wallpaperFilePath"));

					WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {

						@Override
						public void onWallpaperChanged() {
							Intent intent = new Intent("dianjing.intent.action.changeWallpaper");
							getContext().sendBroadcast(intent);
							PreferenceStore.setIsLocalAndHttp(getContext(), "1");
							LogUtil.info(tag, "发送了更新壁纸广播2");
						}
					});
				}
			}

			// With ads off and the current random wallpaper already this picture, it is applied
			// again so it replaces any ad picture.
			if (!PreferenceStore.getBooleanWithDefault("advertising", true) && PreferenceStore.getIsLocalAndHttp(getContext()).equals("1") && issuijiLastWallpaper.equals(url)) {

				PreferenceStore.setString("wallpaperFilePath", url);
				LogUtil.info("wallpaper_广播3 url ===" + url);
				PreferenceStore.setIsLastWallpaper(getContext(), PreferenceStore.getString("wallpaperFilePath"));
				WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {

					@Override
					public void onWallpaperChanged() {
						Intent intent = new Intent("dianjing.intent.action.changeWallpaper");
						getContext().sendBroadcast(intent);
						PreferenceStore.setIsLocalAndHttp(getContext(), "1");
						LogUtil.info(tag, "发送了更新壁纸广播3");
					}
				});
			}
		} else {
			// Saved before downloading. onComplete clears it, so the next identical list downloads
			// again instead of being skipped.
			PreferenceStore.setString("wallpaper_data",
					p.toString());
			VersionUtil.download(getContext(), url, url,
					3, new DownListener.DownListenerStub() {
						@Override
						public void onStart(String url) throws RemoteException {
							String lastWallpaper = PreferenceStore.getString("wallpaperFilePath");
							LogUtil.debug("devlog", "最后设置的壁纸==" + lastWallpaper);
							// Already the current wallpaper, so nothing is applied again.
							if (lastWallpaper.equals(url)) {
								LogUtil.debug(tag, "设置的壁纸是当前壁纸");
								return;
							}
							PreferenceStore.setString(
									"wallpaperFilePath", url);
							LogUtil.info("wallpaper_download url ===" + url);

							if (!url.equals(issuijiLastWallpaper)) {
								if (issuijiLastWallpaper == null || issuijiLastWallpaper.equals("")) {
									PreferenceStore.setIsLastWallpaper(getContext(), PreferenceStore.getString("wallpaperFilePath"));
								} else {
									// If the new value isn't an http URL and exists on disk, the
									// previous random wallpaper is deleted as a plain path;
									// otherwise its cached download, if there is one, is deleted.
									if (!url.startsWith("http") && new File(
											url).exists()) {
										File file = new File(
												issuijiLastWallpaper);
										file.delete();
										LogUtil.debug("devlog", "删除保存随机本地图片");
									} else if (DownloadPaths
											.fileExists(issuijiLastWallpaper)) {

										String fileName = FileNameUtil.getFileName(issuijiLastWallpaper);
										File file = new File(DownloadPaths.downloadDir
												+ File.separator + fileName);
										file.delete();
										LogUtil.debug("devlog", "删除保存随机网络图片");
									}

									PreferenceStore.setIsLastWallpaper(getContext(), PreferenceStore.getString("wallpaperFilePath"));
								}

							}
							WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {

								@Override
								public void onWallpaperChanged() {
									Intent intent = new Intent("dianjing.intent.action.changeWallpaper");
									getContext().sendBroadcast(intent);
									PreferenceStore.setIsLocalAndHttp(getContext(), "1");
									LogUtil.info(tag, "发送了更新壁纸广播4");
								}
							});

						}

						@Override
						public void onProgress(long value)
								throws RemoteException {
							LogUtil.verbose(tag, "parseWallpaper download",
									"progress\t" + value);
						}

						@Override
						public void onComplete(String msg)
								throws RemoteException {
							LogUtil.verbose(tag, "parseWallpaper download",
									"error\t" + msg);
							PreferenceStore.setString(
									"wallpaper_data", "");
						}
					});
		}

	}

	/**
	 * Plays the cached weather video over the page. Touches are swallowed and scrolling is
	 * disabled until onWeatherAnimationEnd, which runs on completion, on error, when starting
	 * throws, or from onPause.
	 */
	private void playWeather(final String url) {
		LogUtil.info(tag, "playWeather" + url);
		try {
			// -3 is PixelFormat.TRANSLUCENT
			weatherVideo.getHolder().setFormat(-3);
			weatherVideo.setVideoPath(DownloadPaths.getFilePath(url));
			// Puts the video surface above the window so its translucent frames cover the page.
			weatherVideo.setZOrderOnTop(true);
			videoLayout.bringToFront();
			videoLayout.setVisibility(VISIBLE);
			weatherPlaying = true;
			lockActivity.disableScrolling();
			weatherVideo.setVisibility(VISIBLE);
			weatherVideo.start();
			weatherVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion records the play time, which onWeatherDownloaded checks to limit
					// plays to one per day.
					PreferenceStore.setLastWeatherDate(System.currentTimeMillis());
					onWeatherAnimationEnd(mp);
				}
			});
			weatherVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					LogUtil.info(tag, "VideoView error " + what + "  " + extra);
					// An unplayable file is deleted, so the next weather result downloads it
					// again.
					DownloadPaths.deleteFile(url);
					onWeatherAnimationEnd(mp);
					videoLayout.setVisibility(GONE);
					// Returning true marks the error as handled, so MediaPlayer won't also call
					// the completion listener and record a play for today.
					return true;
				}
			});
		} catch (Exception e) {
			LogUtil.warn(tag, "playWeather" + e);
			videoLayout.setVisibility(GONE);
			onWeatherAnimationEnd(null);
		}
	}

	/**
	 * Undoes the state playWeather set up and gives scrolling back to the activity. onPause and
	 * playWeather's catch pass null; only a player that is passed in gets released.
	 */
	private void onWeatherAnimationEnd(MediaPlayer mp) {
		LogUtil.verbose(tag, "weatherAnimationEnd");
		weatherVideo.setVisibility(GONE);
		weatherShowing = false;
		videoLayout.setVisibility(GONE);
		weatherPlaying = false;
		lockActivity.enableScrolling();
		setEnabled(true);
		if (mp != null) {
			try {
				mp.release();
			} catch (Exception e) {
				LogUtil.debug(tag, e);
			}
		}
	}

	/**
	 * Only changes lockLayout's more-hint state, not the layout's visibility.
	 */
	public void hideLockLayout() {
		lockLayout.clearMoreHint();
	}

	/**
	 * Like hideLockLayout, this only touches the more-hint.
	 */
	public void showLockLayout() {
		lockLayout.hideMoreHint();
	}

	/**
	 * Order matters. Here a gesture in progress on LockPatternView wins over the weather video,
	 * but onInterceptTouchEvent checks the video first, so a playing video still takes events
	 * before children see them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		/*
		 * Prevents LockPattern from conflicting with this page
		 */
		if (LockPatternView.isTouching) {
			return false;
		}

		// Consumes touches while the weather animation plays
		if (weatherPlaying)
			return true;
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Prevents LockPattern from conflicting with this page
		if (weatherPlaying)
			return true;
		else if (LockPatternView.isTouching)
			return false;

		return super.onInterceptTouchEvent(ev);

	}

	/**
	 * Re-registers the listener on reattach, pairing with the removal in onDetachedFromWindow.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		locationClient.registerLocationListener(locationListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.debug(tag, "onDetachedFromWindow");
		// A closed or replaced lock page no longer hears the shared location client.
		locationClient.unRegisterLocationListener(locationListener);
	}

	/**
	 * Reuses one centred Toast, so quick calls replace its text instead of stacking new toasts.
	 */
	private void showToast(CharSequence text) {
		if (toast == null) {
			toast = Toast.makeText(AppContext.instance, text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	/**
	 * 根据进程名判断是否在运行
	 * 
	 * @return true 表示正在运行，false 表示没有运行
	 */
	public static boolean isProcessRunning(Context context, String proessName) {

		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Walks every entry without breaking early and matches the process name exactly.
		List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : lists) {
			if (info.processName.equals(proessName)) {
				isRunning = true;
			}
		}
		return isRunning;
	}

	/**
	 * Starts a location fix only when AppConfig.ENABLE_NETWORK is on. The fix reaches
	 * LocationCallback, which queries the district and hands its pflash array to parseWeather.
	 */
	private void requestWeather() {
		LogUtil.debug(tag, "getweatherinfo");
		if (AppConfig.ENABLE_NETWORK) {
			locationClient = AppContext.instance.locationClient;
			configureLocation();
			locationClient.start();
		}
	}

	/**
	 * Battery-saving mode with address data requested, which the callback reads as city, district
	 * and province names; the options are applied before requestWeather starts the client.
	 */
	private void configureLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setIsNeedAddress(true);
		option.b(true);
		option.c(true);
		option.i(true);
		option.j(false);
		option.e(true);
		locationClient.setLocOption(option);

	}

	/**
	 * Parses yyyy-MM-dd HH:mm:ss, adds 4 × 60 × 60 = 14400 seconds, and formats with two spaces
	 * between date and time; 08:15:00 comes out as 12:15:00, and times after 20:00 roll into the
	 * next day. Unparsable input makes parseDateTime return null, the dereference throws, and the
	 * catch returns an empty string.
	 */
	public static String formatDateTime(String nowdate) {
		String formatted = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd  HH:mm:ss");
			Date mdate = null;

			long offsetSeconds = 4 * 60 * 60;
			mdate = parseDateTime(nowdate);
			// Works in whole seconds, so any milliseconds are dropped.
			long myTime = ((mdate.getTime() / 1000) + offsetSeconds);
			LogUtil.debug("test",
					"mdate  getTime " + (mdate.getTime() / 1000));
			LogUtil.debug("test", "mdate  myTime " + myTime);
			mdate.setTime(myTime * 1000);
			formatted = formatter.format(mdate);
			LogUtil.debug("test", "mdate   " + formatted);

		} catch (Exception e) {
			formatted = "";
		}
		return formatted;
	}

	/**
	 * With a ParsePosition, failure returns null instead of throwing, and text after the seconds
	 * is ignored.
	 */
	public static Date parseDateTime(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);

	}

	/**
	 * Like formatDateTime, but shifts by 3 × 60 × 60 = 10800 seconds in release builds and not at
	 * all in debug builds.
	 */
	public static String formatDateTimeOffset(String nowdate) {
		String s = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd  HH:mm:ss");
			Date mdate = null;
			int Time = 0;
			if (AppConfig.isDebugBuild) {
				Time = 0;
			} else
				Time = 3 * 60 * 60;
			mdate = parseDateTime(nowdate);
			long myTime = ((mdate.getTime() / 1000) + Time);
			mdate.setTime(myTime * 1000);
			s = formatter.format(mdate);
			LogUtil.debug("test", "mdate   " + s);

		} catch (Exception e) {
			s = "";
		}
		return s;
	}

	/**
	 * Created as a field, so it posts to the looper of the thread that constructed the page;
	 * parseAd and parseWeather use it to reach views.
	 */
	private Handler handler = new Handler();

	/**
	 * Registered in the constructor and on attach, and removed on detach.
	 */
	public LocationCallback locationListener;

	/**
	 * 百度定位回调
	 */
	public class LocationCallback implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdlocation) {
			LogUtil.debug(tag, "BaiduLocationcode:" + bdlocation.getLocType());
			String districtOrCounty = bdlocation.getDistrict();
			if (districtOrCounty == null)
				districtOrCounty = "";
			String cityname = bdlocation.getCity();

			LogUtil.debug("devlog  cityname " + cityname + " "
					+ districtOrCounty + " " + bdlocation.getProvince());

			if (cityname == null)
				cityname = "";
			String province = bdlocation.getProvince();// 获取省份信息
			if (!TextUtils.isEmpty(province)) {
				AppContext.province = province;
			}
			AppConfig.locatedProvince = bdlocation.getProvince();
			LogUtil.trace("parseWeather", cityname);
			LogUtil.trace("parseWeather", districtOrCounty);

			ApiClient.queryDistrict(cityname, districtOrCounty, new com.squareup.okhttp.Callback() {

				@Override
				public void onResponse(Response response) throws IOException {

					// Runs on the HTTP callback thread; parseWeather posts its own view updates.
					String tmpweather = response.body().string();

					JSONObject json = null;
					// An empty body or unparsable JSON ends the query with no weather change.
					if (tmpweather != null && !tmpweather.equals("")) {
						try {
							json = new JSONObject(tmpweather);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (json != null) {
							LogUtil.debug("devlog", "json!=null");
							LogUtil.debug("lockpage", "getweatherInfo22222222" + json.toString());
							final JSONArray pflash = json.optJSONArray("pflash");
							parseWeather(pflash);

						} else {
							LogUtil.debug("devlog", "json==null");
						}
					}

				}

				@Override
				public void onFailure(Request request, IOException e) {
					LogUtil.debug(tag, e);

				}
			});
		}
	}

	public static File cacheFile;
	private CountDownTimer countDownTimer = null;
	private Toast toast;

	/**
	 * Each call starts a new one-second timer; when it finishes it clears resumed, ending the
	 * window in which onResume skips its first-time work.
	 */
	private void startWeatherTimer() {
		weatherTimer = new WeatherCountDown(1000L, 1000L);
		weatherTimer.start();
	}

	private WeatherCountDown weatherTimer;

	/**
	 * Used only for onFinish; with both times set to 1000 ms, the empty tick adds nothing.
	 */
	class WeatherCountDown extends CountDownTimer {

		public WeatherCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			resumed = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}

	/**
	 * Starts the music icon's own animation; stopMusicAnim ends it.
	 */
	public void startMusicAnim() {
		musicIcon.startAnimation();
	}

	public void stopMusicAnim() {
		musicIcon.stopAnimation();
	}
}
