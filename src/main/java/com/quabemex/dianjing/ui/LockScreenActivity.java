/*
 * Runs the lock screen as a floating StandOut window. createAndAttachView registers a broadcast
 * receiver and inflates the layout, binding a pager of pages, a vertical scroller whose finished
 * drag ends the lock, and a pattern or number password panel under it. The stored gesture type
 * picks the unlock path: "0" hides the window as soon as the swipe finishes, while "1" (pattern)
 * and "2" (number) expose the panel. Only a correct entry there hides the window and starts any
 * pendingIntentUri. Screen on/off callbacks and broadcasts return the pager to homePagePosition,
 * page changes drive the blur overlay, status bar, wifi hint and read-time reports, and static
 * fields plus AppContext.activityRef give other code the single live instance.
 */
package com.quabemex.dianjing.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.AppStart;
import com.quabemex.dianjing.Debug;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.gesturepsw.GesturePasswordManager;
import com.quabemex.dianjing.gesturepsw.LockPatternView;
import com.quabemex.dianjing.lockScreen.LockScreenManager;
import com.quabemex.dianjing.ui.base.BasePage;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.base.PageLifecycle;
import com.quabemex.dianjing.ui.customview.InfoDialog;
import com.quabemex.dianjing.ui.customview.NotificationListView;
import com.quabemex.dianjing.ui.customview.NumberLockCustomView;
import com.quabemex.dianjing.ui.customview.PageContainer;
import com.quabemex.dianjing.ui.customview.ScrollerContainer;
import com.quabemex.dianjing.ui.customview.WallpaperView;
import com.quabemex.dianjing.ui.freeData.FreeDataActivity;
import com.quabemex.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.dianjing.ui.page.LockPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.download.DownloadPaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class LockScreenActivity extends BaseStandOutPage  implements ViewPager.OnPageChangeListener, PageLifecycle{
	private String logTag=LockScreenActivity.class.getSimpleName();
	public  static int lockState;
	Context hostContext;
	/**
	 * Pager index treated as home: initPages sets it to 0 when the "lockOtherPage" preference is
	 * true and to 1 otherwise. Screen on/off and the SCREEN_ON/OFF broadcasts always return the
	 * pager here.
	 */
	public int homePagePosition = 1;
	public static boolean isScreenUnlocked=false;
	public static boolean hasVisitedPage=false;
	/**
	 * Intent URI to launch after a correct password. The empty string means nothing is pending.
	 * onLockFromSource sets it, and both success paths clear it after trying to launch, even when
	 * parsing fails.
	 */
	public static String pendingIntentUri = ""; 
	
	private ImageLoader imageLoader= ImageLoader.getInstance();
	private WallpaperView wallpaperView;
	private ImageView blurImageView,blurCacheView,passwordIconView;
	private LinearLayout passwordLayout;
	private RelativeLayout statusBarLayout;
	private Button emergencyUnlockButton;
	// control
	private PageContainer pageContainer;
	private NotificationListView notificationList;
	private LockPage lockPage;
	/**
	 * Public because onLockFromSource reaches it through getInstance().
	 */
	public ScrollerContainer scrollerContainer;
	private LockPatternView patternView;
	private NumberLockCustomView numberLockView;
	/**
	 * Last index reported by onPageSelected. onKeyEvent and onPageScrolled compare it with
	 * homePagePosition.
	 */
	public int currentPage;
	// manager
	private LockScreenManager lockScreenManager;
	private SharedPreferences prefs;
	private boolean isScreenEnabled;

	private InfoDialog wifiDialog=null;
	private InfoDialog infoDialog;
	private TextView gestureHintText;
	
	/**
	 * One instance is kept so that createAndAttachView can register it and onClose can unregister
	 * the same object.
	 */
	private final ScreenStateReceiver screenReceiver = new ScreenStateReceiver();
	private GesturePasswordManager gesturePasswordManager;
/**
 * Resolves the weak reference that inflateLockView stores. It is null before the first inflation
 * or once the instance is collected, and many callers dereference the result directly, so they
 * only work while the window exists.
 */
public static LockScreenActivity getInstance(){
		
		return AppContext.activityRef==null?null:AppContext.activityRef.get();
	}

/**
 * Back is always consumed, because this path returns true without calling the superclass. In
 * pattern or number mode, a partly faded scroller (alpha below 1, for example after
 * onLockFromSource) is shown again and reset to the top, which restores the swipe layer over the
 * password panel. On pager position 2, back is passed to getPage(1), the same page onPageSelected
 * loads for position 2. All other keys go to the superclass.
 */
@Override
	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		boolean rslt = true;
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
		{
			LogUtil.debug("lockscreenactivity onkeyevent");
			String type = PreferenceStore.getGestureType(LockScreenActivity.getInstance());
			if(type.equals("1")||type.equals("2"))
			{
				if(scrollerContainer.getAlpha()<1)
				{
					scrollerContainer.setVisibility(View.VISIBLE);
					// The reset is posted so it runs from the view's message queue after the
					// visibility change rather than inside this key callback.
					scrollerContainer.post(new Runnable() {
						
						@Override
						public void run() {
							scrollerContainer.scrollTo(0, 0);
							scrollerContainer.setAlpha(1);
						}
					});
				}
			}
			if(currentPage==2)
		 	{
		 		pageContainer.getPage(1).onBackPressed();		 		
			}
		 	
		}else{
			rslt = super.onKeyEvent(id, window, event);
		}
		return rslt;
	}

	/**
	 * Order matters here. activityRef must be set before bindViews, because refreshWallpaper and
	 * the listeners that bindViews installs call getInstance(). The layout is inflated into the
	 * StandOut frame (attachToRoot true), and the static pendingUpdate is cleared before the
	 * notification list is bound.
	 */
	private View inflateLockView(FrameLayout parent) {
		
		
		gesturePasswordManager=new GesturePasswordManager(AppContext.appContext);
		
		
		AppContext.activityRef = new WeakReference<LockScreenActivity>(this);
		AppContext.appContext.initLockScreen();
		LayoutInflater inflater = mLayoutInflater;
		View contentView = inflater.inflate(R.layout.lock_screen_main_activitry, parent, true);
		ApiClient.registerOrLogin(AppContext.appContext);
		lockScreenManager = LockScreenManager.getInstance();
		lockScreenManager.initialize();
		NotificationListView.pendingUpdate = null;
		
		bindViews(contentView);
		refreshWallpaper();
		return contentView;
	}


	/**
	 * Runs when the vertical swipe finishes or when the open_ad_unlock_screen action arrives. In
	 * mode "0" it dismisses the Debug activity and hides the window. In other modes it only hides
	 * the scroller, leaving the password panel as the remaining gate. It then clears the start
	 * flag, stops the newsDetail process, and uploads the crash file if it is non-empty.
	 */
	private void handleAdUnlock() {
		String type = PreferenceStore.getGestureType(getInstance());
		
		if (type.equals("0")) {
			if(Debug.instance!=null){
        		Debug.instance.dismiss();
        	}
        	StandOutWindow.hide(AppContext.appContext, LockScreenActivity.class,0);
		} else {
			scrollerContainer.setVisibility(View.GONE);
		}

		PreferenceStore.setBoolean("isguidefirst", true);
		LogUtil.info("lockdev", "极光注册ID" + JPushInterface.getRegistrationID(getApplicationContext()));
		AppStart.isStarting = false;
        AppStart.isStarting=false;
        killNewsDetailProcess();
		// readFileContent returns "" for a missing, unreadable or directory path, so the report
		// and the deletion happen only when the file had at least one line.
		String error_log=readFileContent(Environment.getExternalStorageDirectory()+"/dianjinglog/crash.txt").toString();
		if(!error_log.equals(""))
		{
			ApiClient.reportAction(getApplicationContext(), 90000, error_log, "");
    		deleteCrashLog();
		}
	}

	/**
	 * Looks up every view from the inflated layout and wires the pattern, number and emergency
	 * listeners. It builds both lockout timers, then calls initPages, which needs pageContainer
	 * bound here, and starts the Debug activity last.
	 */
	private void bindViews(View contentView) {
		
		passwordIconView=(ImageView)contentView.findViewById(R.id.is_mima_true);
		blurCacheView=(ImageView)contentView.findViewById(R.id.is_mima_blurCache);
		passwordLayout=(LinearLayout)contentView.findViewById(R.id.mima_linearlayout); 
		
		patternView = (LockPatternView) contentView.findViewById(R.id.suoping_unlock_lockview);
		gestureHintText=(TextView)contentView.findViewById(R.id.gesturepwd_text_tishi);
		patternView.setOnPatternListener(patternListener);
		patternView.setInStealthMode(true);
		numberLockView = (NumberLockCustomView) contentView.findViewById(R.id.lock_number_lockview);
		numberLockView.mode = 1;
		// Each lockout lasts 30000 ms with a tick every 1000 ms, so the hint counts down in whole
		// seconds from about 30.
		gestureLockoutTimer = new GestureLockoutTimer(30000, 1000);
		numberLockoutTimer = new NumberLockoutTimer(30000, 1000);
		emergencyUnlockButton=(Button)contentView.findViewById(R.id.emergencyUnLock);
		statusBarLayout = (RelativeLayout) contentView.findViewById(R.id.status_bar);
		pageContainer = (PageContainer) contentView.findViewById(R.id.page_container);
		if(pageContainer.getContext()==null)
		{
			LogUtil.debug("context is null======================");
		}else{
			LogUtil.debug("context gotted======================");
		}
		scrollerContainer = (ScrollerContainer) contentView.findViewById(R.id.scroller);
		scrollerContainer.setScrollListener(scrollListener);
		scrollerContainer.setScrollEnabled(true);
		blurImageView = (ImageView) contentView.findViewById(R.id.blurLayout);
		wallpaperView = (WallpaperView) contentView.findViewById(R.id.WallpaperView);
		loadWallpaper();
		
		// Emergency unlock works only in password modes. ACTION_DOWN schedules a check
		// emergencyUnlockDelay (5000 ms) later. If the finger is still down then and
		// "is_openemergencyUnLock" is true (the default), the window is hidden without a password.
		// ACTION_UP clears the flag so an early release does nothing, and returning true keeps the
		// whole gesture for this button.
		emergencyUnlockButton.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String type = PreferenceStore.getGestureType(getInstance());
				if (!type.equals("0")) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						isEmergencyPressed = true;
						Handler handler = new Handler();
						
						handler.postDelayed(new Runnable() {
							public void run() {
								if (isEmergencyPressed && PreferenceStore.getBooleanWithDefault("is_openemergencyUnLock", true)) {
						        	if(Debug.instance!=null){
						        		Debug.instance.dismiss();
						        	}
						        	
									StandOutWindow.hide(AppContext.appContext, LockScreenActivity.class,0);
								}
							}
						},emergencyUnlockDelay);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						isEmergencyPressed = false;
					}
				}
				return true;
			}
			
		});
		
		// The listener is registered on WallpaperView as a whole, not on this view. The update is
		// posted so blurImageView receives AppContext.wallpaperDrawable from its own queue.
		WallpaperView.setWallpaperChangeListener(new WallpaperView.WallpaperChangeListener(){


			@Override
			public void onWallpaperChanged() {
				blurImageView.post(new Runnable() {
					
					@Override
					public void run() {
						blurImageView.setImageDrawable(AppContext.wallpaperDrawable);
					}
				});
			}
			
		});
		numberLockView.setOnNumberLockListener(new NumberLockCustomView.NumberLockListener() {
			
			@Override
			public void onPasswordError() {
				numberErrorCount++;
				int error = 5 - numberErrorCount;
				if (error >= 0 && error != 0) {
					numberLockView.hintText.setText(String.format(
							getResources().getString(R.string.lockpatternErrerNum), error));
					numberLockView.hintText.setTextColor(Color.RED);
				}

				if (numberErrorCount >= 5) {
					numberLockoutTimer.start();
					numberLockView.setEnabled(false);
					numberLockView.passwordInput.inputEnabled = false;
				} else {
					numberLockView.reset();
				}
			}
			
			@Override
			public void onPasswordSaved() {
			}
			
			@Override
			public void onVerifySuccess() {
				if(Debug.instance!=null){
	        		Debug.instance.dismiss();
	        	}
				StandOutWindow.hide(AppContext.appContext, LockScreenActivity.class,0);
				AppStart.isStarting=false;
				if (!pendingIntentUri.equals("")) {
					try {
						Intent from = Intent.getIntent(pendingIntentUri);
						startActivity(from);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} 	
					pendingIntentUri = "";
				}
				AppStart.isStarting = false;
				if(pageContainer!=null)
				{
					pageContainer.onResume();
				}
			}
			
			@Override
			public void onCancel() {		
			}
		});
		
		initPages();
		
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the Application
		// context, not from an activity. Debug.instance is dismissed at each unlock point.
		startDialogActivity();
	}
	
	/**
	 * Wrong number entries since the last lockout. Five start NumberLockoutTimer, and showLockMode
	 * keeps the hint red while this is above 1.
	 */
	private int numberErrorCount = 0;
	
	/**
	 * Hold time in milliseconds before an emergency unlock fires.
	 */
	private int emergencyUnlockDelay = 5000;
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP. The delayed check reads it to decide whether
	 * the button is still held.
	 */
	private boolean isEmergencyPressed = false;
	private TelephonyManager telephonyManager;
	
	private Intent pendingIntent;
	
	private NumberLockoutTimer numberLockoutTimer;
	private GestureLockoutTimer gestureLockoutTimer;

	private void startDialogActivity(){
		Intent intent = new Intent(getBaseContext(), Debug.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(intent);
	}
	
	private ScrollerContainer.ScrollListener scrollListener=new ScrollerContainer.ScrollListener() {				
		
		// Hides the status bar on the first move and sets the scroller alpha to deltaY /
		// screenHeight while that ratio is below 0.8. Example: with a height of 1920, deltaY 960
		// gives alpha 0.5, while at 1536 or more the last alpha is kept. Each move also reapplies
		// showLockMode so the panel beneath matches the current type.
		@Override
		public void onScrollMove(int deltaY) {
			LogUtil.debug(logTag, "onDraggingListener", "onDragging");
	
			if (statusBarLayout!=null && statusBarLayout.getVisibility()==View.VISIBLE) {
				statusBarLayout.setVisibility(View.INVISIBLE);
			}
			//如果拉动高度未超过80%
			if( (float)deltaY/AppConfig.screenHeight<0.80 )
				scrollerContainer.setAlpha((float)deltaY/AppConfig.screenHeight);
			
			refreshWallpaper();
		
		}
		
		// A drag released without finishing restores the status bar and full opacity. A finished
		// drag goes to handleAdUnlock.
		@Override
		public void onScrollReset() {
			
			LogUtil.debug(logTag, "onDraggingListener", "draggingFinished");
			if(statusBarLayout!=null)
			{
				statusBarLayout.setVisibility(View.VISIBLE);
			}
			
			scrollerContainer.setAlpha(1);
			refreshWallpaper();
			
		}
		
		@Override
		public void onScrollFinish() {
			
			handleAdUnlock();
			
		}
		
	};
	
	/**
	 * Shows the notification area when the list is gone and has at least one item, and hides it
	 * when it is visible and empty. Checking visibility first prevents a repeated show or hide
	 * when the state already matches.
	 */
	private DataSetObserver noticeObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			int count = notificationList.getAdapter().getCount();
			
			LogUtil.info("NotificationListView", "notification__count:"+count);
			LogUtil.info("NotificationListView", "view_is_gone:"+(notificationList.getVisibility()==View.GONE));
			if(notificationList.getVisibility()==View.GONE && count >= 1) {
				LogUtil.info("NotificationListView", "show_notification");
				lockPage.showNotification(blurImageView);
			}
			
		
			if (notificationList.getVisibility()==View.VISIBLE && count == 0) {
				LogUtil.info("NotificationListView", "hide_notification");
				lockPage.hideNotification(blurImageView);
			}
		}
	};
	
	// pages
	private void initPages() {
		// Reads "lockOtherPage" again each time, so home is page 0 when swiping is blocked and
		// page 1 otherwise. It then registers this object for page changes, refreshes the
		// container, resumes the lock page, and attaches noticeObserver to its notification list.
		// changeHomePage also calls it after the home index changes.
		boolean blockSwipe = PreferenceStore.getBooleanWithDefault("lockOtherPage",false);
		homePagePosition = blockSwipe==true?0:1;
		if(homePagePosition==0)
		{
			
		}
		
		// page1: Lock page
		pageContainer.setOnPageChangeListener(this);
		pageContainer.refresh();
		lockPage = pageContainer.getLockPage();
		lockPage.setLockActivity(this);
		lockPage.onResume();

		// notification list
		notificationList = (NotificationListView) lockPage.findViewById(R.id.notification);

		notificationList.registerNoticeObserver(noticeObserver);

		
		LogUtil.info(logTag, "initContentView", "end");
	}

	/**
	 * Does nothing when the requested index is already home. Otherwise it rebuilds the pages and
	 * moves the pager to the new index.
	 */
	public void changeHomePage(int newHomePagePosition){
		
		if (newHomePagePosition != homePagePosition) {
			LogUtil.info(logTag, "onPageInit", "home change to " + newHomePagePosition);
			homePagePosition = newHomePagePosition;
			initPages();
			pageContainer.setCurrentItem(newHomePagePosition);
		}

	}

	/**
	 * Ignored while "lockOtherPage" is true, so broadcasts cannot leave the home page in that
	 * case.
	 */
	protected void switchPage(int toTab) {
		boolean blockSwipe = PreferenceStore.getBooleanWithDefault("lockOtherPage",false);
		LogUtil.info("lockdev pageSwitch "+toTab);
		if(!blockSwipe){
			pageContainer.setCurrentItem(toTab);
		}
	}

	/**
	 * getPreferredActivities fills filters and activities as parallel lists, so index i in one
	 * matches index i in the other. The first filter that has MAIN together with both HOME and
	 * DEFAULT gives the result, and null is returned when no preferred launcher is recorded.
	 */
	public  ComponentName getDefaultHomeActivity(){
		ComponentName cn=null;
		final PackageManager packageManager =getPackageManager();
		final List<IntentFilter> filters = new ArrayList<IntentFilter>();
		final List<ComponentName> activities = new ArrayList<ComponentName>();
		packageManager.getPreferredActivities(filters, activities, null);
		for(int i=0; i<filters.size();i++){
			IntentFilter dhIF=filters.get(i);
			if (dhIF.hasAction(Intent.ACTION_MAIN)
					&& dhIF.hasCategory(Intent.CATEGORY_HOME)
					&& dhIF.hasCategory(Intent.CATEGORY_DEFAULT)) {
				cn=activities.get(i);
				break;
			}	
		}
		return cn;
	}
	/**
	 * Returns the package of whatever activity the PackageManager resolves for the HOME intent.
	 */
	private String getHomePackageName(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        String currentHomePackage = resolveInfo.activityInfo.packageName;
        return currentHomePackage;
	}
	
	/**
	 * The StandOut creation callback: the receiver is registered first, then the whole view tree
	 * is built into the frame.
	 */
	@Override
	public void createAndAttachView(int id, FrameLayout frame) {

		screenReceiver.registerFilters();
		inflateLockView(frame);

	}

	/**
	 * When the lock page exists, it is resumed and the scroller is snapped to the top at full
	 * opacity, undoing a partial drag or onLockFromSource. Notifications reappear if any are
	 * pending, and the pager returns to home before the wallpaper is reloaded.
	 */
	@Override
	protected void onScreenOn() {
		
		LogUtil.info(logTag, "onScreenOn");
		if(lockPage!=null)
		{
			lockPage.onScreenOn();
			lockPage.onResume();
			scrollerContainer.scrollTo(0, 0);
			scrollerContainer.setAlpha(1);
		}
		
		if(notificationList!=null)
		{
			int count=notificationList.getAdapter().getCount();
			LogUtil.info("NotificationListView", "notification_onresume_count:"+count);
			LogUtil.info("NotificationListView", "onresume_view_isgone:"+(notificationList.getVisibility()==View.GONE));
			if( count >= 1) {
				lockPage.showNotification(blurImageView);
			}
		}
	
		scrollerContainer.setVisibility(View.VISIBLE);
		pageContainer.setCurrentItem(homePagePosition);
		loadWallpaper();
				
	}

	/**
	 * Marks the manager locked and returns the pager to home, so the next screen-on starts there.
	 * It also clears the showing flag and dismisses a wifi hint that is still open.
	 */
	@Override
	protected void onScreenOff() {
		LogUtil.info(logTag, "onScreenOff");
		lockScreenManager.setLocked(true);
		statusBarLayout.setVisibility(View.VISIBLE);
		pageContainer.setCurrentItem(homePagePosition);
		if(lockPage!=null)
		{lockPage.onScreenOff();
		}
		
		AppContext.isLockScreenShowing=false;
		if(wifiDialog!=null)
		{
			wifiDialog.dismiss();
		}
	}

	/**
	 * Locks horizontal paging through setWeatherLock and the vertical unlock scroll together.
	 * enableScrolling releases both.
	 */
	public void disableScrolling() {
		pageContainer.setWeatherLock(true);
		scrollerContainer.setScrollEnabled(false);
	}
	public void enableScrolling() {
		pageContainer.setWeatherLock(false);
		scrollerContainer.setScrollEnabled(true);
	}
	
	
	/**
	 * PAGE_SWITCH moves to the toTab extra, with 1 as the default. SCREEN_OFF and SCREEN_ON return
	 * to home, and any other action (only changeWallpaper is also registered) reloads the
	 * wallpaper.
	 */
	class ScreenStateReceiver extends BroadcastReceiver {
		private ScreenStateReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.info(logTag, "ChooseWallpaperBroadcast", "onReceive");
			String action = intent.getAction();
			if ("dianjing.intent.action.PAGE_SWITCH".equals(action)) {
				int toTab = intent.getIntExtra("toTab", 1);
				switchPage(toTab);
			} else if ("dianjing.intent.action.SCREEN_OFF".equals(action) || "dianjing.intent.action.SCREEN_ON".equals(action)) {
				switchPage(homePagePosition);
			} else {
				loadWallpaper();
			}
		}

		public void registerFilters() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("dianjing.intent.action.changeWallpaper");
			filter.addAction("dianjing.intent.action.PAGE_SWITCH");
			filter.addAction("dianjing.intent.action.SCREEN_OFF");
			filter.addAction("dianjing.intent.action.SCREEN_ON");
			registerReceiver(ScreenStateReceiver.this, filter);
		}

		public void unregisterFilters() {
			unregisterReceiver(ScreenStateReceiver.this);
		}
	}
	
	/**
	 * Clears a wrong pattern 2000 ms after it is shown. It is removed when a new pattern starts or
	 * the pattern is cleared, so a fresh attempt is never wiped while it is being drawn.
	 */
	private Runnable hidePatternRunnable = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
		}
	};
	/**
	 * Counted wrong patterns; five start GestureLockoutTimer. gestureSecondsLeft below it holds
	 * the last whole-second tick of that timer.
	 */
	private int patternErrorCount = 0;
	
	//计算手势加锁剩余的秒
		private int gestureSecondsLeft = 0;
	protected LockPatternView.LockPatternListener patternListener = new LockPatternView.LockPatternListener() {
		
		@Override
		public void onPatternStart() {
			patternView.removeCallbacks(hidePatternRunnable);
			resetPattern();
		}

		@Override
		public void onPatternCleared() {
			patternView.removeCallbacks(hidePatternRunnable);
		}
		
		// A correct pattern hides the window, dismisses Debug, and starts the pending URI through
		// the application context, clearing it afterwards. Only a wrong pattern of at least three
		// cells counts as an attempt: a two-cell try shows the length message and keeps the count.
		// Example: the fourth counted error shows 1 left, and the fifth disables the view for 30
		// s.
		@Override
		public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {	
			if (pattern != null){
				
				// getInstance() must return the live window here, because its manager holds the
				// stored pattern.
				if (getInstance().getGesturePasswordManager().checkPattern(pattern)) {	
					patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
					// correct, unlock
					StandOutWindow.hide(AppContext.appContext, LockScreenActivity.class,0);
					if(Debug.instance!=null){
		        		Debug.instance.dismiss();
					}
					
				
					if (!pendingIntentUri.equals("")) {
						try {
							Intent from = Intent.getIntent(pendingIntentUri);
							AppContext.appContext.startActivity(from);						
						} catch (URISyntaxException e) {
							e.printStackTrace();
						} 	
						
						pendingIntentUri = "";
					}
					AppStart.isStarting = false;
				}
				else {
					// wrong, ask again
					patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					if (pattern.size() >= 3) {
						patternErrorCount++;
						int error = 5 - patternErrorCount;
						if (error >= 0 && error != 0) {
							gestureHintText.setText(String
									.format(getResources().getString(R.string.lockpatternErrerNum), error));
							gestureHintText.setTextColor(Color.RED);
						}
					} else {
						gestureHintText.setText(R.string.Enterthelengthisnotenough);
						gestureHintText.setTextColor(Color.RED);
					}
					
					if (patternErrorCount >= 5) {
						gestureLockoutTimer.start();
						patternView.clearPattern();
						patternView.setEnabled(false);
					} else {
						patternView.postDelayed(hidePatternRunnable, 2000);
					}
				}
			}
		}
		
		@Override
		public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
		}
		
		private void resetPattern() {
		}
	};
	

	

	/**
	 * onTick stores the remaining seconds for showLockMode and shows the countdown in red.
	 * onFinish restores the white prompt, re-enables the view and resets both counters. The cast
	 * applies before the division, which gives the same value for these amounts because 30000 fits
	 * in an int.
	 */
	class GestureLockoutTimer extends CountDownTimer {
		public GestureLockoutTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			gestureHintText.setText(R.string.Drawgesturepassword);
			gestureHintText.setTextColor(Color.WHITE);
			patternView.setEnabled(true);
			patternErrorCount = 0;
			gestureSecondsLeft=0;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			LogUtil.info("millisUntilFinished", "millisUntilFinished"+(long) (millisUntilFinished/1000));
			//存储倒计时剩余秒数，showLockMode 据此决定提示文字
			gestureSecondsLeft=(int)millisUntilFinished/1000;
			if (millisUntilFinished / 1000 > 0) {
				gestureHintText.setText(String.format(getResources().getString(R.string.Retry),
						millisUntilFinished / 1000));
				gestureHintText.setTextColor(Color.RED);
			}else {
				gestureHintText.setText(R.string.Drawgesturepassword);
				gestureHintText.setTextColor(Color.WHITE);
			}
		}
	}
	
	/**
	 * Mirrors the gesture timer for the number view. onFinish also re-enables the input, resets
	 * the entry and sets numberErrorCount back to 0.
	 */
	class NumberLockoutTimer extends CountDownTimer {
		public NumberLockoutTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			numberLockView.hintText.setText(R.string.inputPsw);
			numberLockView.hintText.setTextColor(Color.WHITE);
			numberLockView.setEnabled(true);
			numberLockView.passwordInput.inputEnabled = true;
			numberLockView.reset();
			numberErrorCount = 0;
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			
			if (millisUntilFinished / 1000 > 0) {
				numberLockView.hintText.setText(String.format(getResources().getString(R.string.Retry),
						millisUntilFinished / 1000));
				numberLockView.hintText.setTextColor(Color.RED);
			}else {
				numberLockView.hintText.setText(R.string.inputPsw);
				numberLockView.hintText.setTextColor(Color.WHITE);
			}
		}
	}
	
	
	private void loadWallpaper() {
		new Handler().post(new Runnable() {
			public void run() {
				String wallpaperFilePath = PreferenceStore.getString("wallpaperFilePath");
				LogUtil.debug("wallpaper url ===" + wallpaperFilePath);

				if (!TextUtils.isEmpty(wallpaperFilePath)) {
					DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
							.bitmapConfig(Bitmap.Config.ARGB_8888)
							.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

					if (wallpaperFilePath.startsWith("http") && DownloadPaths.fileExists(wallpaperFilePath)) {
						imageLoader.displayImage(wallpaperFilePath, passwordIconView, displayImageOptions);
						imageLoader.displayImage(wallpaperFilePath, wallpaperView, displayImageOptions);
					} else if (new File(wallpaperFilePath).exists()) {
						LogUtil.debug("wallpaper file exist ===" + wallpaperFilePath);
						imageLoader.displayImage("file://" + wallpaperFilePath, passwordIconView, displayImageOptions);
						imageLoader.displayImage("file://" + wallpaperFilePath, wallpaperView, displayImageOptions);
					}
				}
			}
		});
				
	}
	
	/**
	 * Loads no image despite the name: it re-reads the gesture type and reapplies showLockMode.
	 */
	private void refreshWallpaper() {    
		showLockMode(PreferenceStore.getGestureType(getInstance()));
	}
	
	/**
	 * False until initPages has bound the notification list.
	 */
	private boolean hasNotifications() {
		return (notificationList != null && notificationList.getAdapter().getCount() != 0);
	}
	
	// for pages
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	// Between home and a neighbour, with no notifications, the blur fades with the drag. Example:
	// with home 1, dragging toward page 2 at offset 0.3 reports position 1, so alpha is 0.3.
	// Dragging toward page 0 by the same amount reports position 0 with offset 0.7, giving 1 - 0.7
	// = 0.3. Every scroll event also resets the vertical scroller.
	LogUtil.info(logTag, "onPageScrolled"+position);
		if (currentPage == homePagePosition 
				|| currentPage == homePagePosition - 1 
				|| currentPage == homePagePosition + 1) {
			if (positionOffsetPixels != 0 && hasNotifications() == false) {
				if (position == 1) {
					blurImageView.setAlpha(positionOffset);
				} else {
					blurImageView.setAlpha(1 - positionOffset);
				}
			}
		}
		scrollerContainer.reset();
	}
	
	/**
	 * Leaving home makes the blur opaque and disables the vertical unlock scroll, so the lock can
	 * only be swiped away from home. The first time any other page is reached, the lock layout
	 * hint is shown once. Pages 0 and 2 load their content and may show the wifi hint. The read
	 * time is closed for the old page and opened for the new one.
	 */
	@Override
	public void onPageSelected(int position) {
		
		LogUtil.info(logTag, "anim onPageSelected", position + "  homePagePosition="+homePagePosition);	
		int oldpageposition = currentPage;
		currentPage = position;
		if (position == homePagePosition) {
			pageContainer.stopPages();
			scrollerContainer.setScrollEnabled(true);
			
			if (!hasNotifications())
				blurImageView.setAlpha(0.0f);
		} else {
			blurImageView.setAlpha(1.0f);
			scrollerContainer.setScrollEnabled(false);
		}
		
		if(position!=homePagePosition)
		{
			
			LogUtil.info(logTag, "anim onPageSelected22222"+position);
			boolean isshowmorehint = PreferenceStore.getBooleanWithDefault("showmorehint",false);
			if(!isshowmorehint)
			{
				if(lockPage!=null)
				{
					lockPage.showLockLayout();
					PreferenceStore.setBoolean("showmorehint", true);
				}
			}
			
			switch (position) {
				case 0: {
					if (AppConfig.USE_H5_PAGES) {
						statusBarLayout.setBackgroundResource(R.color.statusBar_ohterbg);
					} else {
						statusBarLayout.setBackgroundResource(R.color.transparent);
					}
	
					BasePage leftMenu = pageContainer.getPage(0);
					leftMenu.load();
					if (FreeDataActivity.isNetworkAvailable(getApplicationContext())) {
						LogUtil.debug("wifi+++000" + "AppContext.isWifi===" + AppContext.isWifi);
						LogUtil.debug("wifi+++000" + "isWifiTishi===" + AppContext.isWifiHintShown);
						
						// The hint shows at most once per process while the network is up but not
						// on wifi. WifiHintTimer dismisses it after about 2 s.
						if (!AppContext.isWifi && !AppContext.isWifiHintShown) {
							AppContext.isWifiHintShown=true;
							
							if (wifiDialog == null) {
								wifiDialog = new InfoDialog(this,
									getResources().getString(R.string.WarmTishi), null,
									getResources().getString(R.string.wifi_hint_text));
							}
							// The window type is set before show() because the dialog is built
							// from this window's context, not from an activity.
							wifiDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
							wifiDialog.show();

							startWifiHintTimer();
						}
					}
					if(!PreferenceStore.getBooleanWithDefault("isliftfirst",false)){
						LogUtil.info("lockdev  show_liftguideAnim 滑动到左屏获取左屏数据");
						PreferenceStore.setBoolean("isliftfirst", true);
					}
					hasVisitedPage = true;
					break;
				}
				case 2: {
					if (AppConfig.USE_H5_PAGES) {
						statusBarLayout.setBackgroundResource(R.color.statusBar_ohterbg);
					} else {
						statusBarLayout.setBackgroundResource(R.color.transparent);
					}
	
					BasePage o2oPage = pageContainer.getPage(1);
					o2oPage.load();
					if (FreeDataActivity.isNetworkAvailable(getApplicationContext())) {
						LogUtil.debug("wifi+++222" + "AppContext.isWifi===" + AppContext.isWifi);
						LogUtil.debug("wifi+++222" + "isWifiTishi===" + AppContext.isWifiHintShown);
						
						if (!AppContext.isWifi && !AppContext.isWifiHintShown) {
							AppContext.isWifiHintShown=true;
							
							if (wifiDialog == null) {
								wifiDialog = new InfoDialog(this,
									getResources().getString(R.string.WarmTishi), null,
									getResources().getString(R.string.wifi_hint_text));
							}
							wifiDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
							wifiDialog.show();

							startWifiHintTimer();
						}
					}
					if(!PreferenceStore.getBooleanWithDefault("isrightfirst",false)){
						PreferenceStore.setBoolean("isrightfirst", true);
					}
					hasVisitedPage = true;
					break;
				}
			}
		}else{
	
			statusBarLayout.setBackgroundResource(R.color.statusBar_centerbg);
			LogUtil.info("lockdev  show_liftguideAnim"+PreferenceStore.getBooleanWithDefault("isliftfirst",false));
	
		}
		recordPageReadTime(oldpageposition, "endtime");
        recordPageReadTime(currentPage, "starttime");
	}
	/**
	 * Only pages 0 and 2 report; the home page 1 never does. Example: moving from page 0 to page 1
	 * sends one "endtime" event for page 0 with the current epoch milliseconds.
	 */
	private void recordPageReadTime(int pagenumber, String timetype) {
		LogUtil.info("readtime___pagenumber_fuchuang:" + pagenumber + "      timetype:" + timetype);

		if ((pagenumber == 0) || (pagenumber == 2)) {
			String pageid = null;
			if (pagenumber == 0) {
				pageid = "10301";
			} else {
				pageid = "10302";
			}

			String dingkaiaction = "";
			if (pagenumber == 0) {
				dingkaiaction = "资讯";
			} else if (pagenumber == 2) {
				dingkaiaction = "生活";
			}
			HashMap<String, String> beanParams = new HashMap<String, String>();
			beanParams.put("beanid", pageid);
			beanParams.put("dingkaiaction", dingkaiaction);
			beanParams.put("timetype", timetype);
			beanParams.put("newstime", "" + System.currentTimeMillis());
			ApiClient.reportEvent(beanParams);
		}

	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	public GesturePasswordManager getGesturePasswordManager() {
		return gesturePasswordManager;
	}
	
	/**
	 * Saves the intent URI to start after unlocking and hides the notification area. In a password
	 * mode it refreshes the panel, scrolls the scroller off by one screen height in 1 ms and hides
	 * it, exposing the password entry at once. In mode "0" nothing more happens here.
	 */
	public void onLockFromSource(String isscreen) {
		
		pendingIntentUri = isscreen;
		Log.i("lockdev", "(LockScreenActivity.isfrom ==="+pendingIntentUri);
		
		lockPage.hideNotification(blurImageView);
	
		String lockmode = PreferenceStore.getGestureType(getInstance());
		if(!lockmode.equals("0"))
		{
			refreshWallpaper();
			getInstance().scrollerContainer.startScroll(0, AppConfig.screenHeight, 1);	
			scrollerContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * "1" shows the pattern panel and hides the number view, and "2" does the reverse. Any other
	 * value hides the number view and the shared panel views. During a pattern lockout
	 * (gestureSecondsLeft above 1), or after more than one number error, the current red text is
	 * kept instead of resetting the prompt. When a wallpaper drawable exists, blurCacheView draws
	 * the mask colour over it.
	 */
	public void showLockMode(String lockmode) {
		if (lockmode.equals("1")) {
			passwordIconView.setVisibility(View.VISIBLE);
			passwordLayout.setVisibility(View.VISIBLE);
			patternView.setVisibility(View.VISIBLE);
			gestureHintText.setVisibility(View.VISIBLE);
			numberLockView.setVisibility(View.GONE);
			blurCacheView.setVisibility(View.VISIBLE);  
			if(gestureSecondsLeft>1)
			{
				gestureHintText.setTextColor(Color.RED);
			}else{
				gestureHintText.setTextColor(Color.WHITE);
				gestureHintText.setText(R.string.Drawgesturepassword);
			}
			if(AppContext.wallpaperDrawable!=null)
			{
				blurCacheView.setImageResource(R.color.mengban);
				blurCacheView.setBackgroundDrawable(AppContext.wallpaperDrawable);
			}
		} else if (lockmode.equals("2")) {
			numberLockView.setVisibility(View.VISIBLE);
			passwordIconView.setVisibility(View.VISIBLE);
			passwordLayout.setVisibility(View.VISIBLE);
			patternView.setVisibility(View.GONE);
			blurCacheView.setVisibility(View.VISIBLE); 
			gestureHintText.setVisibility(View.GONE);
			if(AppContext.wallpaperDrawable!=null)
			{
				blurCacheView.setImageResource(R.color.mengban);
				blurCacheView.setBackgroundDrawable(AppContext.wallpaperDrawable);
			}
			if (numberErrorCount > 1) {
				numberLockView.hintText.setTextColor(Color.RED);
			}else {
				numberLockView.hintText.setTextColor(Color.WHITE);
				numberLockView.hintText.setText(R.string.inputPsw);
			}
		} else {
			numberLockView.setVisibility(View.GONE);
			blurCacheView.setVisibility(View.GONE);
			passwordIconView.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The dialog is dropped as well as dismissed, so the next page visit builds a new one.
	 */
	@Override
	public void onPause() {
	
	
		if(wifiDialog!=null)
		{
			wifiDialog.dismiss();
			wifiDialog=null;
		}
	
	}
	
	/**
	 * A 2000 ms countdown with 1000 ms ticks. Only onFinish acts, dismissing the wifi dialog if it
	 * is still held.
	 */
	private void startWifiHintTimer(){
		
		WifiHintTimer ssc = new WifiHintTimer(2*1000, 1000);
		ssc.start();
    }
    
    class WifiHintTimer extends CountDownTimer {
		public WifiHintTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			LogUtil.info("lockdev", "计时完毕");
			if(wifiDialog!=null)
			{
				wifiDialog.dismiss();
			}
			AppContext.isWifiHintShown=true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			LogUtil.info("lockdev", "倒计时"+millisUntilFinished);
			

		}
	}
    /**
     * Reads the file line by line and appends "\n" after every line. Example: a file holding "a"
     * and "b" on two lines gives "a\nb\n". A directory, a missing file or a read error leaves
     * whatever was gathered so far, often "".
     */
    public String readFileContent(String strFilePath)
    {
    	String path=strFilePath;
    	String content = ""; //文件内容字符串
    	//打开文件
    	File file = new File(path);
    	if (file.isDirectory())
    	{
    		Log.d("TestFile", "The File doesn't not exist.");
    	}
    	else
    	{
    		try {
    			InputStream instream = new FileInputStream(file);
    			if (instream != null)
    			{
    				InputStreamReader inputreader = new InputStreamReader(instream);
    				BufferedReader buffreader = new BufferedReader(inputreader);
    				String line = "";
    				//分行读取
    				while (( line = buffreader.readLine()) != null) {
    					content += line + "\n";
    				}						
    				instream.close();//关闭输入流
    			}
    		}
    		catch (FileNotFoundException e)
    		{
    			Log.d("TestFile", "The File doesn't not exist.");
    		}
    		catch (IOException e)
    		{
    			Log.d("TestFile", e.getMessage());
    		} 	
    	}
    	return content;
    }
	
	/**
	 * Deletes the same crash file that handleAdUnlock reads, and leaves the path alone if it is a
	 * directory.
	 */
	private void deleteCrashLog()
	{
		String path = Environment.getExternalStorageDirectory()+"/dianjinglog/crash.txt";
    	//打开文件
    	File file = new File(path);
    	if (file.isDirectory())
    	{
    		Log.d("TestFile", "The File doesn't not exist.");
    	}
    	else
    	{
    		file.delete();
    	}
	}
	/**
	 * The bitmap is detached from the view before recycling, so the view is not left holding a
	 * recycled bitmap. A null view, a non-ImageView, a non-bitmap drawable or an already recycled
	 * bitmap makes this a no-op.
	 */
	public static void recycleBitmap(View view) {

		if (view == null || !(view instanceof ImageView)) {
			return;
		}
		Drawable drawable = ((ImageView) view).getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return;
		}
		Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
		if (bmp != null && !bmp.isRecycled()) {
			((ImageView) view).setImageBitmap(null);
			bmp.recycle();
		}
	}
	@Override
	public void onResume() {
		
	}
	
	/**
	 * Looks through the running processes for this app's ":newsDetail" process and kills the first
	 * match.
	 */
	private void killNewsDetailProcess(){
      
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            
		    if("com.quabemex.dianjing:newsDetail".equals(appProcess.processName)){  
		        android.os.Process.killProcess(appProcess.pid);  
		        break;
		     }  
		 }
	}
	
	
	/**
	 * Request code 0 gives the channel list to page 0 when that page is a LeftNewsPageClient_new
	 * and the list is non-empty. The shared AppContext copies are then cleared so they are used
	 * only once. If those conditions fail, it returns early without calling the superclass.
	 */
	@Override
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
		switch (requestCode) {
		case 0:
			ArrayList<Category> myChannelCategoryList = AppContext.channelCategories;
			BasePage pageM = pageContainer.getPage(0);
			if (pageM != null && pageM instanceof LeftNewsPageClient_new && myChannelCategoryList!=null
					&& myChannelCategoryList.size() != 0) {
				((LeftNewsPageClient_new) pageM).setChannelCategories(myChannelCategoryList);
				AppContext.channelCategoryCache = null;
				AppContext.channelCategories=null;
			} else {
				return;
			}
			break;
		default:
			break;
		}
		
		super.onReceiveData(id, requestCode, data, fromCls, fromId);
	}
	/**
	 * Each action is tested independently. PAGE_INIT falls back to the current home when the extra
	 * is missing, which makes changeHomePage a no-op, and the music actions are ignored until the
	 * lock page exists.
	 */
	@Override
	protected void onScreenOnResume(Context context, Intent intent) {
		if ("dianjing.intent.action.set_lockscreen_finish".equals(intent.getAction())) {
			refreshWallpaper();			
		}
		if ("dianjing.intent.action.PAGE_SWITCH".equals(intent.getAction())) {
			int toTab = intent.getIntExtra("toTab", 1);
			switchPage(toTab);
		}
		if ("dianjing.intent.action.open_ad_unlock_screen".equals(intent.getAction())) {	
			handleAdUnlock();
		}
		if ("dianjing.intent.action.PAGE_INIT".equals(intent.getAction())) {
			changeHomePage(intent.getIntExtra("homePagePosition", homePagePosition));
		}
		if ("com.dianjing.music.start".equals(intent.getAction()) && lockPage != null) {
			lockPage.startMusicAnim();
		}
		if ("com.dianjing.music.stop".equals(intent.getAction()) && lockPage != null) {
			lockPage.stopMusicAnim();
		}
	}
	/**
	 * Unregisters the receiver that createAndAttachView registered before the superclass closes
	 * the window.
	 */
	@Override
	public boolean onClose(int id, Window window) {
		
		screenReceiver.unregisterFilters();
		return super.onClose(id, window);
	}
	@Override
	public boolean onShow(int id, Window window) {
		LogUtil.info(logTag, "onShow_____isrunning");
		LogUtil.info(logTag, "onShow_____onScreenOn");
		return false;
	}
	@Override
	protected void netStateChanged() {
		
	}
	
}
