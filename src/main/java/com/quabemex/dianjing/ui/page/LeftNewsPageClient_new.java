/*
 * Builds a swipeable news screen that is hosted either in the main activity or, when the context's
 * toString lacks "MainActivity", in a lock-screen or floating-window host, and some behaviour
 * differs between the two. load() fetches the channel list through ApiClient, and initNewPageData
 * turns the parsed bean into one BasePage2 per category, shown through a ViewPager and a
 * TabPageIndicator. Page loads report back through pagerCallback, which toggles the cover and
 * default background. Failures go through showErrorDialog, whose retry flags limit how often the
 * network-error dialog appears. Once a day the host-specific update check runs, and the music icon
 * and audio page follow playback state pushed in from outside.
 */
package com.quabemex.dianjing.ui.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.MusicService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.ApiConstants;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.dianjing.ui.EditCategoryActivity;
import com.quabemex.dianjing.ui.EditCategoryPage;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.MainActivity;
import com.quabemex.dianjing.ui.MusicActivity;
import com.quabemex.dianjing.ui.adapter.NewsPagerAdapter;
import com.quabemex.dianjing.ui.base.BasePage;
import com.quabemex.dianjing.ui.customview.MyMusicStateIcon;
import com.quabemex.dianjing.ui.customview.viewpagerindicator.TabPageIndicator;
import com.quabemex.dianjing.ui.page.leftpage.BasePage2;
import com.quabemex.dianjing.ui.page.leftpage.LeftNewsPage;
import com.quabemex.dianjing.ui.page.leftpage.LeftNewsPager;
import com.quabemex.dianjing.ui.page.leftpage.LeftVideoPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.MediaUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.AppUpdater;
import com.quabemex.dianjing.util.AppUpdater.UpdateCallback;
import com.quabemex.dianjing.util.VersionUtil;
import com.quabemex.dianjing.util.download.CacheStore;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import wei.mark.standout.StandOutWindow;

/**
 * Callers must pair load() with stop(), because showErrorDialog does nothing unless load() has set
 * the loaded flag and stop() has not cleared it.
 */
public class LeftNewsPageClient_new extends BasePage implements View.OnClickListener{
	
	public static String TAG = LeftNewsPageClient_new.class.getSimpleName();
	
	/**
	 * Passed to showErrorDialog so its retry button either refetches the whole channel list
	 * (RELOAD) or reloads only the current page (REFRESH_PAGE).
	 */
	private static final int ERROR_STATE_RELOAD = 0;
	private static final int ERROR_STATE_REFRESH_PAGE = 1;
	/**
	 * Static, so the value is shared by every instance; onPageSelected writes it and
	 * onPageScrollStateChanged and initNewPageData read it.
	 */
	public static int currentPagePosition;
	/**
	 * Position of the selected tab with the audio and video tabs before it left out; written only
	 * when a plain news tab is selected.
	 */
	public static int channelIndex;
	private TabPageIndicator tabIndicator;//TAB指示器	
	private ViewPager viewPager;
	private NewsPagerAdapter pagerAdapter;
	private LayoutInflater inflater;
	private View rootView;
	
	/**
	 * Set in initView and on reload retries, cleared by the first successful page load; load()
	 * fetches categories only while it is true and no pagers exist.
	 */
	private boolean needsInit = false;
	private ImageView leftLayoutImage;
	private MyMusicStateIcon musicStateIcon;
	/**
	 * Formatted "yyyy-MM-dd HH:mm:ss" timestamps of the current check, compared against the last
	 * stored connect time to decide whether to ask for an update again.
	 */
	private String floatUpdateTime = "";
	private String activityUpdateTime = "";
	
	/** 获取失败重试操作 */
	private Handler handler = new Handler();
	/**
	 * Records a channel-list failure that arrived while canAutoRetry was false, so the 3-second
	 * timer set after a retry can show the dialog then.
	 */
	private boolean retryPending = false;
	/**
	 * True while a failure may open the error dialog at once; the first failure clears it so
	 * repeated failures do not stack dialogs.
	 */
	private boolean canAutoRetry = true;
	
	/**
	 * Pager for every category; in the lock-screen host this can hold more categories than
	 * channelCategories, which is capped at five.
	 */
	private Map<Category, BasePage2> pagers = new HashMap<Category, BasePage2>();	
	//已读新闻ID
	private HashSet<String> readNewsIds;
	//图片显示配置
	private DisplayImageOptions imageOptions;

	/**
	 * Parsed channel response; initNewPageData replaces its category list with the one it built,
	 * and onClick hands it to the edit screen through AppContext.
	 */
	private LeftNewsCategoryJsonBean categoryBean;
	private RelativeLayout defaultBgLayout;
	/**
	 * Last playing position from setMusicPosition, starting at -1; applied to the audio page
	 * whenever that tab is selected.
	 */
	private int currMusicPosition = -1;
	
	/**
	 * Set when the channel request starts and set back to null in both callbacks.
	 */
	private Request categoryRequest;//频道请求
	
	//ViewPager当前页面改变的监听
	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LogUtil.d(TAG,"viewpager状态------onPageScrolled  i的值"+position);
		}	
		@Override
		public void onPageScrollStateChanged(int state) {
			LogUtil.log("viewpager状态------onPageScrollStateChanged  i的值"+state);
			// State 2 is ViewPager.SCROLL_STATE_SETTLING; in the main activity, a settling swipe
			// stops the video page at currentPagePosition, the last page recorded by
			// onPageSelected.
			if(context.toString().contains("MainActivity") && pagers != null && pagers.size() != 0 && state == 2){
				if("视频".equals(channelCategories.get(currentPagePosition).getName())){
					LogUtil.d(TAG,"viewpager状态------进入判断，停止视频");
					((LeftVideoPage)pagers.get(channelCategories.get(currentPagePosition))).stopVideo();
				}
			}
		}
		@Override
		public void onPageSelected(int position) {//此时这个值是即将展示的页面位置
			LogUtil.d(TAG,"viewpager状态------onPageSelected  i的值"+position+"___myChannelList.size::"+ channelCategories.size());
			if(channelCategories.size() != 0){
				// Pagers are looked up by Category, so the tab list and the map must hold the same
				// Category objects.
				BasePage2 currPager = pagers.get(channelCategories.get(position));
				LogUtil.d(TAG,"----initData()-----currPager" +pagers.get(channelCategories.get(position)));
				if (currPager != null) {
					// Requests still in flight for the page being left are dropped before the new
					// page starts loading.
					ApiClient.cancelByTag(TAG);
					currPager.loadData();
					
					if ("音频".equals(channelCategories.get(position).getName())) {
						((LeftNewsPage)currPager).updatePlayingPosition(currMusicPosition);
					}
					
					// The global flag is what onPause checks before pausing video.
					if ("视频".equals(channelCategories.get(position).getName())) {
						AppContext.isVideoPage = true;
					} else {
						AppContext.isVideoPage = false;
					}
					currentPagePosition = position;
					
					// Report codes use an index that leaves out the audio and video tabs:
					// realIndex is the position minus the number of those tabs before it.
					if(!channelCategories.get(position).getName().equals("音频") && !channelCategories.get(position).getName().equals("视频")){
						int realIndex = position;
						
						for(int i = 0 ; i < position ; i++ ){
							if(channelCategories.get(i).getName().equals("音频") || channelCategories.get(i).getName().equals("视频")) realIndex--;
						}
						
						channelIndex = realIndex;
						
						int action = 40031;
						
						// Index 0–4 reports 40031+index, 5–11 reports 40054+(index-5), and 12, 13
						// and 14 map to fixed codes; above 14 the first base is kept. Example:
						// position 8 with one audio tab before it gives realIndex 7, so 40054+2 =
						// 40056 is reported.
						if(realIndex > 4 && realIndex < 12){//中间channel的处理
							action = 40054;
							realIndex = realIndex - 5;
						}else if(realIndex == 12){
							action = 40063;
							realIndex = realIndex - 12;
						}else if(realIndex == 13){
							action = 49601;
							realIndex = 0;
						}else if(realIndex == 14){
							action = 49603;
							realIndex = 0;
						}
				    	ApiClient.reportAction(AppContext.context,action+realIndex,channelCategories.get(position).getName(),"");
					}
				}
			}
		}
	};

	
	public LeftNewsPageClient_new(Context context) {
		super(context);
		initView(context);
	}

	public LeftNewsPageClient_new(Context context,AttributeSet attributeSet) {
		super(context, attributeSet);
		initView(context);
	}
	
	/**
	 * Both constructors end here; it inflates the layout into this view and must run before
	 * findViews, which looks up children of rootView.
	 */
	private void initView(Context context) {
		Log.d(TAG, "initView执行了-----------------");
		needsInit = true;
		this.context = context;
		// Shared by the audio and video pagers; every loading, empty and failure state shows the
		// same default drawable.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.icon_left_all_category_default_bg).showImageForEmptyUri(R.drawable.icon_left_all_category_default_bg)
				.showImageOnFail(R.drawable.icon_left_all_category_default_bg).bitmapConfig(Bitmap.Config.RGB_565).build();
		inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the inflated children become children of this page and rootView
		// is this page itself.
		rootView = inflater.inflate(R.layout.left_layout_client_new, this, true);
		coverView = rootView.findViewById(R.id.cover);
		findViews();
	}
	
	/**
	 * Picks the widgets and sets what each host shows: the main activity hides the edit icon and
	 * shows the music icon, other hosts do the opposite.
	 */
	private void findViews() {
		readNewsIds = new HashSet<String>();
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		ImageView ivEditCategory = (ImageView) rootView.findViewById(R.id.iv_edit_category);
		//MainActivity中不能编辑频道
		if (context.toString().contains("MainActivity")) {
			ivEditCategory.setVisibility(View.GONE);
		} else {
			ivEditCategory.setOnClickListener(this);
		}
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_left_news_page);
		leftLayoutImage = (ImageView) rootView.findViewById(R.id.left_layout_img);
		// This test matches the shorter "Main", unlike the "MainActivity" checks around it.
		if (context.toString().contains("Main")) {
			leftLayoutImage.setVisibility(View.GONE);
		} else {
			leftLayoutImage.setVisibility(View.VISIBLE);
		}
		musicStateIcon = (MyMusicStateIcon) rootView.findViewById(R.id.my_music_state_icon);
		musicStateIcon.setOnClickListener(this);
		if (!context.toString().contains("MainActivity")) {
			musicStateIcon.setVisibility(View.GONE);
		} else {
			musicStateIcon.setVisibility(View.VISIBLE);
		}
		defaultBgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_new_left_default_bg);
	}
	
	private boolean loaded;
	
	private boolean editEnabled = true;

	private boolean musicClickEnabled = true;

	private Runnable initRunnable;

	@Override
	public void load() {
		loaded = true;
		if (!context.toString().contains("MainActivity")) {
			ApiClient.reportAction(context,40000,"左屏曝光","");
		}
		LogUtil.i(TAG,"左屏新闻load执行了=========================");
		
		// needsInit stays true until a page first loads, so a load() after a failed fetch requests
		// the channel list again.
		if (needsInit&&pagers.size()==0) {
			loadCategories();
		} else if(pagers != null && pagers.size() > 0 && tabIndicator != null) {
			//当前已是第一页时直接加载，否则切回第一页
			if (viewPager.getCurrentItem() == 0) {
				BasePage2 currPager = pagers.get(channelCategories.get(0));
				currPager.loadData();
			} else {
				// Moving the indicator fires onPageSelected, which loads the first page, so no
				// explicit loadData is needed here.
				tabIndicator.setCurrentItem(0);
			}
		}
		
		// Outside the main activity the check runs only when the dismiss day stored by
		// checkFloatUpdate is not today, and then only when there is no stored connect time or
		// LockPage.compareDateTime returns 1 for the current time against it.
		if (!context.toString().contains("MainActivity") && !VersionUtil.isToday(PreferenceStore.getLong("float_verison_update_time_day"))) {
			SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
			floatUpdateTime = sDateFormat.format(new Date());
			String date1 = PreferenceStore.getStringWithDefault("update_float_connect_time", "");
			LogUtil.log("upAppUpinfo "  +floatUpdateTime + "  date1" + date1);
			if (date1.equals("")) {
				checkFloatUpdate();
			}else{
				int dateTimeType = LockPage.compareDateTime(floatUpdateTime, date1);
				if(dateTimeType == 1){
					checkFloatUpdate();
				}
			}

		}
	}

	@Override
	public void stop() {
		LogUtil.i(TAG,"左屏新闻stop执行了=========================");
		loaded = false;
		ApiClient.cancelByTag(TAG);//取消暂时获取新闻分页的异步请求
		defaultBgLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onAttachedToWindow() {
		// initNewPageData posts its runnable once, and it is posted again when the view is
		// attached; removeCallbacks first keeps the same runnable from being queued twice.
		if(initRunnable != null) {
			removeCallbacks(initRunnable);
			post(initRunnable);
		}
		super.onAttachedToWindow();
	}
	/**
	 * 加载频道列表
	 */
	private void loadCategories() {
			LogUtil.i(TAG,"============loadCategorys=========================");
			coverView.setVisibility(View.VISIBLE);
			// Callbacks run off the UI thread, so every view change on this path is posted through
			// showErrorDialog or initNewPageData.
			categoryRequest = ApiClient.requestWithParams(TAG,ApiConstants.RequestParams.newsCategoryUrl, null, new Callback() {

				@Override
				public void onResponse(Response response) throws IOException {	
					categoryRequest = null;
					if(response != null && response.body() != null) {
						String result = response.body().string();
						LogUtil.i(TAG,"json数据异常引起左屏崩溃，json数据的字符串是：1===》"+result);
						// A body with no "{" cannot be JSON, and counts as a failure like a parse
						// error or a non-success message.
						if(!result.contains("{")){
							// First failure shows the dialog and blocks further ones; while
							// blocked, a failure only sets retryPending.
							if(canAutoRetry){
								showErrorDialog(ERROR_STATE_RELOAD);
								canAutoRetry = false;
							}else{
								retryPending = true;
							}
						}else{
							LogUtil.i(TAG,"json__shuju_zhengchang 2");
							try{
								categoryBean = JSON.parseObject(result, LeftNewsCategoryJsonBean.class);	
							}catch(Exception e){
								if(canAutoRetry){
									showErrorDialog(ERROR_STATE_RELOAD);
									canAutoRetry = false;
								}else{
									retryPending = true;
								}
								return;
							}
							LogUtil.i(TAG,"json__shuju_zhuanhuanchengong 3");
							// Success means the msg field equals the success string resource; any
							// other value counts as a failed fetch.
							if(!getResources().getString(R.string.msg_success_return_state).equals(categoryBean.getMsg())) {
								if(canAutoRetry){
									showErrorDialog(ERROR_STATE_RELOAD);
									canAutoRetry = false;
								}else{
									retryPending = true;
								}
							}else{
								LogUtil.i(TAG,"json__shuju_zhengch_shifouchenggong 4");
								initNewPageData();
								LogUtil.i(TAG,"json__shuju_initNewPageData  5");
							}
						}
					} else {	
						if(canAutoRetry){
							showErrorDialog(ERROR_STATE_RELOAD);
							canAutoRetry = false;
						}else{
							retryPending = true;
						}
						LogUtil.i(TAG,"result is null\t" + response);
					}
				}
				
				@Override
				public void onFailure(Request request, IOException e) {
					LogUtil.i(TAG,"请求失败，onFailure（），弹窗-----错误信息，左屏 loadCategorys()"+e.getMessage());
					categoryRequest = null;
					//请求被取消或连接被重置时不弹窗
					if (e.getMessage() != null&& !"Canceled".equals(e.getMessage()) && !"Socket closed".equals(e.getMessage()) && !e.getMessage().contains("Connection reset by peer")&&!e.getMessage().contains("failed to connect to backend.example")) {
						if (canAutoRetry) {
							showErrorDialog(ERROR_STATE_RELOAD);
							canAutoRetry = false;
						}else{
							retryPending = true;
						}
						LogUtil.e(TAG, e);
					}
				}});
	}
	
	
	/**
	 * 获取本地频道分类列表
	 * @return
	 */
	private List<String> getLocalChannelOrder() {
		// Returns the stored channel names only when exactly five "&"-separated entries are saved;
		// an empty value or any other count gives null, so the server order is kept.
		List<String> myChannelOrder = null;
		String currChannel = PreferenceStore.getStringWithDefault("MY_LEFT_CHANNEL_LIST_ORDER", ""); 
		if(TextUtils.isEmpty(currChannel)) {
			return null;
		}
		String[] categoryStrs = currChannel.split("&");
		if(categoryStrs != null && categoryStrs.length == 5) {
			myChannelOrder = Arrays.asList(categoryStrs);
		}
		return myChannelOrder;
	}
	
	/**
	 * 保存分类列表
	 */
	private void saveChannelOrder(ArrayList<Category> myChannelCategoryList) {
		// Writes the names joined by "&", e.g. [A, B, C] becomes "A&B&C"; the list must not be
		// empty, because the last character is deleted without a check.
		StringBuffer sbBuffer = new StringBuffer();
		for(Category category : myChannelCategoryList) {
			sbBuffer.append(category.getName());
			sbBuffer.append("&");
		}
		sbBuffer.deleteCharAt(sbBuffer.length()-1);
		LogUtil.d(TAG,"保存到本地的分类顺序信息：："+sbBuffer.toString());
		PreferenceStore.setString("MY_LEFT_CHANNEL_LIST_ORDER",sbBuffer.toString());
	}
	
	/**
	 * All pager and adapter setup is posted to the UI thread, since loadCategories calls this from
	 * the network callback.
	 */
	private void initNewPageData() {
		LogUtil.d(TAG,"initNewPageData____0");
		 initRunnable = new Runnable() {
	        @Override
	        public void run() {	            
	        	LogUtil.d(TAG,"initNewPageData____1");
	        	// Pagers from a previous build are dropped so a refetch replaces every page.
	        	pagers.clear();
	        	LogUtil.d(TAG,"initNewPageData____2");
				LogUtil.d(TAG,"initNewPageData_____r");
				// An empty or missing bean starts the fetch again instead of building an empty
				// pager.
				if (categoryBean == null || categoryBean.getSize() == 0) {
					LogUtil.d(TAG,"newsCategory____1");
					loadCategories();
					return;
				}
				LogUtil.d(TAG,"initNewPageData____3");
				channelCategories.clear();
				LogUtil.d(TAG,"initNewPageData____4");
				//如果是mainactivity，只有全部频道，并且无法编辑
				if (context.toString().contains("MainActivity")) {
					List<Category> myChannelCategoryList = categoryBean.getCategorys();
					Category category = null;
					BasePage2 pager = null;
					LogUtil.d(TAG,"MainActivity__Category___1");
					LogUtil.d(TAG,"MainActivity__Category___2");
					for(int i = 0; i < categoryBean.getCategorys().size(); i++) {
						category = myChannelCategoryList.get(i);
						if ("音频".equals(category.getName())) {
							pager = new LeftNewsPage(context, category,imageOptions);
						} else if ("视频".equals(category.getName())) {
							pager = new LeftVideoPage(context, category, imageOptions);
						} else {
							pager = new LeftNewsPager(context, category, readNewsIds);
						}
						pager.setLoadListener(pagerCallback);
						pagers.put(category, pager);	
						channelCategories.add(category);
					}
					LogUtil.d(TAG,"MainActivity__Category___3");
					
						categoryBean.setCategorys(myChannelCategoryList);	
						LogUtil.d(TAG,"MainActivity__Category___4");
				} else {
					//如果是锁屏左屏，去掉音频、视频频道，最多显示5个频道
					List<Category> myChannelCategoryList = new ArrayList<Category>();
					Category category = null;
					BasePage2 pager = null;
					// The lock-screen host drops the audio and video channels, builds a pager for
					// each remaining category, and shows the first five as tabs.
					for(int i = 0; i < categoryBean.getCategorys().size(); i++) {
						category = categoryBean.getCategorys().get(i);
						if ("音频".equals(category.getName()) || "视频".equals(category.getName())) {
							continue;
						} else {
							myChannelCategoryList.add(category);//最全频道列表myChannelCategoryList
							pager = new LeftNewsPager(context, category, readNewsIds);
							//新闻页加载监听
							pager.setLoadListener(pagerCallback);
							pagers.put(category, pager);		
							if (channelCategories.size() < 5) {
								channelCategories.add(category);
							}
						}
					}
					// The bean now holds only news categories, and this is the full list the edit
					// screen gets through AppContext.
					categoryBean.setCategorys(myChannelCategoryList);			
					
					// Saved names override positions: a category whose name sits at saved index i
					// < tab count replaces tab i. Example: tabs [A,B,C,D,E] with saved "E&D&C&B&A"
					// become [E,D,C,B,A].
					List<String> myChannelOrder = getLocalChannelOrder();
					if(null != myChannelOrder) {
						LogUtil.d(TAG,"myChannelOrder::"+myChannelOrder.toString());
						for(Category category1 : myChannelCategoryList) {
							if(myChannelOrder.contains(category1.getName()) && myChannelOrder.indexOf(category1.getName()) < channelCategories.size()) {
								channelCategories.set(myChannelOrder.indexOf(category1.getName()),category1);
							}
						}
					}
				}
				LogUtil.d(TAG,"initNewPageData____5");
				
				// The adapter is given the same map and list, so later changes to
				// channelCategories go through setChannelCategories and notifyDataSetChanged.
				pagerAdapter = new NewsPagerAdapter(context, pagers, channelCategories);
				LogUtil.d(TAG,"initNewPageData____6");
				viewPager.setAdapter(pagerAdapter);
				LogUtil.d(TAG,"initNewPageData____7");
				tabIndicator.setViewPager(viewPager);
				LogUtil.d(TAG,"initNewPageData____8");
				
				
				// Switching to tab 0 when a previous build left another tab current; loading
				// starts explicitly below either way.
				if (currentPagePosition != 0) {
					tabIndicator.setCurrentItem(0);
				}

				LogUtil.d(TAG,"initNewPageData____9");
				// There must be at least one tab here; the size check above covers the server
				// list, but the lock-screen host can still end up with none when every category is
				// audio or video.
				BasePage2 page = pagers.get(channelCategories.get(0));	
				page.loadData();
				LogUtil.d(TAG,"initNewPageData____10");
	
				// Attached last, so setting up and selecting tab 0 above does not report a tab
				// switch.
				tabIndicator.setOnPageChangeListener(pageChangeListener);
				LogUtil.d(TAG,"initNewPageData____11");
	        }
	    };
	    post(initRunnable);
	}
	    	

	
	
	/**
	 * Shared by every pager: a started load shows the cover, a success hides it and the default
	 * background, and a failure offers a page refresh.
	 */
	private BasePage2.LoadListener pagerCallback = new BasePage2.LoadListener() {
		
		@Override
		public void onLoadStart() {			
			coverView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onLoadSuccess() {
			// After the first success, load() only reloads the first tab instead of fetching
			// categories again.
			needsInit = false;
				coverView.setVisibility(View.GONE);
				tabIndicator.setVisibility(View.VISIBLE);
				defaultBgLayout.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadFailed() {
			showErrorDialog(ERROR_STATE_REFRESH_PAGE);
		}
	};
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_music_state_icon:
			// Locked for one second after a tap so a double tap does not open the music screen
			// twice.
			if (musicClickEnabled) {
				musicClickEnabled = false;
				musicStateIcon.postDelayed(new Runnable() {
					@Override
					public void run() {
						musicClickEnabled = true;
					}
				}, 1000);
				Intent musicClickIntent = new Intent (getContext(), MusicActivity.class);
				getContext().startActivity(musicClickIntent);
				ApiClient.reportAction(getContext(),40061,"快速启动音乐","");
			}
			break;
		case R.id.iv_edit_category:
			//如果没有数据，不让进行编辑
			if (pagers == null || pagers.size() == 0 || !editEnabled) {
				return;
			}
			ApiClient.reportAction(context,40060,"进入编辑频道","");
			if(pagers == null && pagers.size() == 0){
				return;
			}
			Intent intentEditCategory = new Intent(context, EditCategoryActivity.class);
			// The edit screen reads the tab list and full category bean from these static fields;
			// the new order comes back through setChannelCategories.
			AppContext.channelCategories = channelCategories;
			AppContext.categoryBean = categoryBean;
			if (context.toString().contains("MainActivity")) {
				MainActivity.getInstance().startActivityForResult(intentEditCategory, 1);
			} else {
				StandOutWindow.show(AppContext.context, EditCategoryPage.class, 0);
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * Loading cover shown while channels or pages load and hidden on success or when an error
	 * dialog opens.
	 */
	private View coverView;
	private Context context;
	//频道
	private ArrayList<Category> channelCategories = new ArrayList<Category>(); 
	
	/**
	 * Swaps in the edited tab order, refreshes the adapter and indicator, loads the first tab
	 * directly or by switching to it, and saves the order. The current list must hold at least one
	 * category because its first name is logged.
	 */
	public void setChannelCategories(
			ArrayList<Category> newChannelCategoryList) {
		LogUtil.print("对象不一致----原来的--0位置的category=名字==="+channelCategories.get(0).getName());
		channelCategories = newChannelCategoryList;
		LogUtil.print("对象不一致----返回的--0位置的category=名字==="+channelCategories.get(0).getName());
		
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
			tabIndicator.notifyDataSetChanged();
			if (viewPager.getCurrentItem() == 0) {		
				BasePage2 page = pagers.get(channelCategories.get(0));
				page.loadData();
			} else {
				tabIndicator.setCurrentItem(0);
			}
		}
		
		saveChannelOrder(channelCategories);

	}
	
	@Override
	public void onResume() {
		LogUtil.i(TAG,"onResume方法执行了=============================================================");
		for(Category category : channelCategories){
			pagers.get(category).onResume();
		}
		if(null != readNewsIds) {
			//获取所有已读新闻
			String readId = CacheStore.getString(context, CacheStore.hasReadNewsIdsKey);
			if(null != readId) {
				String[] tempIds = readId.split("#");
				for(String s : tempIds) {
					if(!TextUtils.isEmpty(s)) {
						readNewsIds.add(s);
					}
				}				
			}
		}
		editEnabled = true;
		if (musicStateIcon != null) {			
			// Music animation follows MusicService's playing state each time the page resumes.
			if (MusicService.isPlaying()) {
				musicStateIcon.startAnimation();
			} else {
				musicStateIcon.stopAnimation();
			}
		}
		
		//检查版本更新
		if (context.toString().contains("MainActivity") && !VersionUtil.isToday(PreferenceStore.getLong("activity_verison_update_time_day"))) {
			
			SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
			activityUpdateTime = sDateFormat.format(new Date());
			
			String date1 = PreferenceStore.getStringWithDefault("update_activity_connect_time", "");
			LogUtil.log("upAppUpinfo "  +activityUpdateTime + "  date1" + date1);
			if (date1.equals("")) {
				checkActivityUpdate(this, context);
			}else{
				int dateTimeType = LockPage.compareDateTime(activityUpdateTime, date1);
				if(dateTimeType == 1){
					checkActivityUpdate(this, context);
				}
			}

		}
	}
	
	@Override
	public void onPause() {
		LogUtil.i(TAG,"左屏新闻onPause执行了=========================");
		
		// Only a video page under the current tab is paused, and only while the video flag from
		// onPageSelected is set.
		if(AppContext.isVideoPage && channelCategories.size()!=0 && pagers.get(channelCategories.get(viewPager.getCurrentItem())) instanceof LeftVideoPage){
			((LeftVideoPage)pagers.get(channelCategories.get(viewPager.getCurrentItem()))).pauseVideo();
		}	
		super.onPause();
	}
	
	/**
	 * 显示错误对话框，多个错误并成一个
	 */
	private AlertDialog errorDialog;
	/**
	 * Does nothing unless the page is loaded; work is posted because callers include network
	 * callbacks. The lock-screen host uses LockScreenActivity's dialog and is skipped when no
	 * instance exists; the main activity reuses one AlertDialog.
	 */
	private void showErrorDialog(final int error_state) {
		LogUtil.d("dev", "zheli");
		if(loaded) {
			if (!context.toString().contains("MainActivity")) {
				post(new Runnable() {		
					@Override
					public void run() {
						coverView.setVisibility(View.GONE);
						if(LockScreenActivity.getInstance() != null) {
							View dialogView = LockScreenActivity.getInstance().showDialog("网络连接失败,请检查您的网络");
							Button bt_retry = (Button) dialogView
									.findViewById(R.id.bt_left);
							bt_retry.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									LockScreenActivity.getInstance().dismissDialog();
									switch (error_state) {
									// Retrying refetches categories, keeps auto dialogs blocked
									// for 3 seconds, then shows one dialog if a failure arrived
									// meanwhile and unblocks again.
									case ERROR_STATE_RELOAD:
										needsInit = true;
										loadCategories();
										canAutoRetry = false;
										
										//3秒后恢复自动弹窗重试
										handler.postDelayed(new Runnable() {
											
											@Override
											public void run() {
												//上次有获取失败待处理
												if(retryPending){
													showErrorDialog(ERROR_STATE_RELOAD);
													retryPending = false;
												}
												canAutoRetry = true;
											}
										}, 3000);
	
										
										break;
										
									case ERROR_STATE_REFRESH_PAGE:
										BasePage2 pager = pagers.get(channelCategories.get(viewPager.getCurrentItem()));
										pager.loadData();
										break;
	
									default:
										break;
									}
								}
							});
							
							ImageView bt_cancle = (ImageView) dialogView.findViewById(R.id.iv_dialog_dismiss);
							bt_cancle.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									LockScreenActivity.getInstance().dismissDialog();
									// Closing without a retry lets the next failure open the
									// dialog straight away.
									canAutoRetry = true;
								}
							});
						}
					}
				});
			}else{
				
				post(new Runnable() {		
					@Override
					public void run() {
						coverView.setVisibility(View.GONE);
								// One dialog instance is created once and shown again later, so
								// repeated errors reuse it instead of stacking new ones.
								if (errorDialog == null) {
									errorDialog = new AlertDialog.Builder(getContext())
									.create();
									if (!errorDialog.isShowing()) {
										errorDialog.show();
									}
								} else {
									if (!errorDialog.isShowing()) {
										errorDialog.show();
									}
								}
								errorDialog.setCanceledOnTouchOutside(true);
								errorDialog.setCancelable(true);
								Window window = errorDialog.getWindow();
								// The dialog is three quarters of the screen width, e.g. 1080 -
								// 1080/4 = 810 pixels, and the y offset of -30 moves it up from
								// its default position.
								window.setLayout(AppConfig.screenWidth - (AppConfig.screenWidth / 4), LayoutParams.WRAP_CONTENT);
								window.setContentView(R.layout.step_dialog_layout);
								WindowManager.LayoutParams lp = window.getAttributes();
							    lp.y = -30;
							    window.setAttributes(lp);
							    
								Button submit_btn = (Button)window.findViewById(R.id.submit_btn);
								ImageView dialogBg = (ImageView) window.findViewById(R.id.dialog_bg);
								TextView step3_bottom_text = (TextView) window.findViewById(R.id.step3_text_dialog);
								step3_bottom_text.setText(R.string.dialogNeterror);
								ImageView dismissImg = (ImageView) window.findViewById(R.id.iv_dialog_dismiss);
								
								submit_btn.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										errorDialog.cancel();
										errorDialog.dismiss();
										switch (error_state) {
										case ERROR_STATE_RELOAD:
											needsInit = true;
											loadCategories();
											canAutoRetry = false;
											
											//3秒后恢复自动弹窗重试
											handler.postDelayed(new Runnable() {
												
												@Override
												public void run() {
													//上次有获取失败待处理
													if(retryPending){
														showErrorDialog(ERROR_STATE_RELOAD);
														retryPending = false;
													}
													canAutoRetry = true;
												}
											}, 3000);
		
											
											break;
											
										case ERROR_STATE_REFRESH_PAGE:
											BasePage2 pager = pagers.get(channelCategories.get(viewPager.getCurrentItem()));
											pager.loadData();
											break;
		
										default:
											break;
										}
									}
								});
								
								dismissImg.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										errorDialog.cancel();
										errorDialog.dismiss();
										canAutoRetry = true;
									}
								});
					}
				});
			}
		}
	}
	
	private AlertDialog activityUpdateDialog;
	/**
	 * Stores the connect time before asking, so the next onResume compares against this check.
	 * AppUpdater calls onNewVersion only when an update is found; errors are ignored.
	 */
	private void checkActivityUpdate(final View anchor, final Context mContext) {
		PreferenceStore.setString("update_activity_connect_time",LockPage.formatDateTime(activityUpdateTime));
		AppUpdater.checkAppVersion(anchor, true, 1, new UpdateCallback() {
			
			@Override
			public void onNewVersion(final String appUrl, String updateInfo, final String version) {
				if (activityUpdateDialog == null) {
					
					activityUpdateDialog = new AlertDialog.Builder(getContext())
					.create();
					if (!activityUpdateDialog.isShowing()) {
						activityUpdateDialog.show();
					}
				} else {
					if (!activityUpdateDialog.isShowing()) {
						activityUpdateDialog.show();
					}
				}	
				activityUpdateDialog.setCanceledOnTouchOutside(true);
				activityUpdateDialog.setCancelable(true);
				Window window = activityUpdateDialog.getWindow();

				window.setLayout(AppConfig.screenWidth - (AppConfig.screenWidth / 4), LayoutParams.WRAP_CONTENT);
				window.setContentView(R.layout.step_dialog_layout);
				WindowManager.LayoutParams lp = window.getAttributes();
			    lp.y = -30;
			    window.setAttributes(lp);
				Button submit_btn = (Button)window.findViewById(R.id.submit_btn);
				TextView title = (TextView) window.findViewById(R.id.tv_dialog_title_text);
				title.setText("版本更新");
				TextView step3_bottom_text = (TextView) window.findViewById(R.id.step3_text_dialog);
				step3_bottom_text.setText(updateInfo);
				ImageView dismissImg = (ImageView) window.findViewById(R.id.iv_dialog_dismiss);
				submit_btn.setText("确定");
				
				
				// Every close path, including the two buttons, touching outside and back, goes
				// through cancel, so each one stores today and onResume skips the check for the
				// rest of the day.
				activityUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						PreferenceStore.setLong("activity_verison_update_time_day", System.currentTimeMillis());
					}
				});
				submit_btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						activityUpdateDialog.cancel();
						activityUpdateDialog.dismiss();
						
						ApiClient.reportAction(AppContext.context,14005,"主动更新版本"+version,"");
						MediaUtil.downloadUpdate(AppContext.context, appUrl,version);
					}
				});
				
				dismissImg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						activityUpdateDialog.cancel();
						activityUpdateDialog.dismiss();
					}
				});
			}
			
			@Override
			public void onError(Exception e) {
				//出错时不做处理
			}
		}, mContext);
		
	}
	
	/**
	 * Posted to the UI thread; the lock-screen dialog is used only when a LockScreenActivity
	 * instance exists, and each of its three close paths stores today so load() skips the check
	 * until the next day.
	 */
	private void checkFloatUpdate() {
		post(new Runnable() {
			@Override						
			public void run() {
				PreferenceStore.setString("update_float_connect_time",LockPage.formatDateTime(floatUpdateTime));
				AppUpdater.checkAppVersion(LeftNewsPageClient_new.this, true, 1, new UpdateCallback() {
									
					@Override
					public void onNewVersion(final String appUrl, String updateInfo, final String version) {
						if(LockScreenActivity.getInstance() != null) {
							final View dialogView = LockScreenActivity.getInstance().showDialog(updateInfo);
							
							Button bt_retry = (Button) dialogView
									.findViewById(R.id.bt_left);
							bt_retry.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									LockScreenActivity.getInstance().dismissDialog();
									PreferenceStore.setLong("float_verison_update_time_day", System.currentTimeMillis());
									
									ApiClient.reportAction(AppContext.context,14005,"主动更新版本"+version,"");
									MediaUtil.downloadUpdate(AppContext.context, appUrl,version);
								}
							});
							bt_retry.setText("确定");
							TextView title = (TextView) dialogView.findViewById(R.id.tv_dialog_title_text);
							title.setText("版本更新");
							ImageView iv_close = (ImageView) dialogView.findViewById(R.id.iv_dialog_dismiss);
							iv_close.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									LockScreenActivity.getInstance().dismissDialog();
									PreferenceStore.setLong("float_verison_update_time_day", System.currentTimeMillis());
								}
							});
							dialogView.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									LockScreenActivity.getInstance().dismissDialog();
									PreferenceStore.setLong("float_verison_update_time_day", System.currentTimeMillis());
								}
							});	
						}
					}
					
					@Override
					public void onError(Exception e) {
						//出错时不做处理
					}
					
				}, context);
			}
		});
	}
	
	public void startMusicIcon() {
		musicStateIcon.startAnimation();
	}
	
	public void stopMusicIcon() {
		musicStateIcon.stopAnimation();
	}

	/**
	 * The position is kept so that selecting the audio tab later applies it, and it is also pushed
	 * at once to any audio page that is shown as a tab.
	 */
	public void setMusicPosition(int position) {
		currMusicPosition = position;
		if (channelCategories != null && channelCategories.size() != 0) {
			if (pagers != null && pagers.size() != 0) {
				for (Category category : channelCategories) {
					if ("音频".equals(category.getName())) {
						((LeftNewsPage)pagers.get(category)).updatePlayingPosition(position);
					}
				}
			}
		}
	}
}
