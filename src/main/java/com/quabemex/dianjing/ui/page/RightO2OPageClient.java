/*
 * Builds the right-hand screen: a banner carousel, a vertically scrolling ad strip, category and
 * business grids, a keyword search sub-page and a city-picker sub-page. load() asks for a location
 * fix and fetches the page JSON through ApiClient. The callback parses the JSON with fastjson on
 * the network thread and posts showPageData to the UI thread, which fills each widget from
 * pageData. The two sub-pages are sibling layouts swapped with rightPageLayout by visibility, and
 * onBackPressed closes them using the searchPageShown and locationPageShown flags. Error prompts
 * share the canRetry/retryPending pair, so failures that arrive close together do not each raise a
 * prompt.
 */
package com.quabemex.dianjing.ui.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.ApiConstants.RequestParams;
import com.quabemex.dianjing.bean.RightO2OBusinessBean;
import com.quabemex.dianjing.bean.RightO2OBusinessByIdBean;
import com.quabemex.dianjing.bean.RightO2OJsonBean;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.RightBusinessListActivity;
import com.quabemex.dianjing.ui.RightBusinessListPage;
import com.quabemex.dianjing.ui.RightO2OAllCategoryActivity;
import com.quabemex.dianjing.ui.RightO2OAllCategoryPage;
import com.quabemex.dianjing.ui.adapter.CityGridAdapter;
import com.quabemex.dianjing.ui.adapter.O2OBusinessGridAdapter;
import com.quabemex.dianjing.ui.adapter.O2OBusinessListAdapter;
import com.quabemex.dianjing.ui.adapter.O2OCategoryGridAdapter;
import com.quabemex.dianjing.ui.adapter.HotSearchGridAdapter;
import com.quabemex.dianjing.ui.adapter.AdPagerAdapter;
import com.quabemex.dianjing.ui.base.BasePage;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.customview.DevideLineGridView;
import com.quabemex.dianjing.ui.customview.RollViewPager;
import com.quabemex.dianjing.ui.customview.VerticalViewPager;
import com.quabemex.dianjing.ui.searchcity.CityFilterAdapter;
import com.quabemex.dianjing.ui.searchcity.CitySortAdapter;
import com.quabemex.dianjing.ui.searchcity.MyLetterSortView;
import com.quabemex.dianjing.ui.searchcity.citysidebar.db.City;
import com.quabemex.dianjing.ui.searchcity.citysidebar.db.CityDbHelper;
import com.quabemex.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.ui.webView.WebNewsDetialPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.download.CacheStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wei.mark.standout.StandOutWindow;

public class RightO2OPageClient extends BasePage implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Serves as the log tag and as the ApiClient request tag, so stop() can cancel this page's
	 * requests with cancelByTag.
	 */
	private final String tag = getClass().getSimpleName();
	/**
	 * The host's toString() is checked for "Main" or "MainActivity" throughout. That check decides
	 * between starting Activities and showing floating StandOut windows.
	 */
	private Context context;
	/**
	 * Runs the delayed runnable that reopens the error-prompt gate three seconds after a retry.
	 */
	private Handler handler = new Handler();
	/**
	 * Loading cover. It is shown while a request or a city change is in flight, and hidden on
	 * success or when an error prompt appears.
	 */
	private RelativeLayout coverLayout;
	/**
	 * Placeholder background, hidden once page data first arrives.
	 */
	private RelativeLayout defaultBgLayout;
	/**
	 * The main page. searchPageLayout and locationPageLayout below are its two sub-pages, swapped
	 * in and out by visibility.
	 */
	private LinearLayout rightPageLayout;
	private FrameLayout searchPageLayout;
	private FrameLayout locationPageLayout;
	private Button locationButton;
	private EditText searchEditText;
	private LinearLayout searchHintLayout;
	private RollViewPager bannerPager;
	private LinearLayout bannerPointContainer;
	private DevideLineGridView categoryGrid;
	private DevideLineGridView businessGrid;
	private ImageView backButton;
	private EditText searchEditText2;
	private ImageView clearTextIcon;
	private LinearLayout searchHintLayout2;
	private DevideLineGridView hotSearchGrid;
	private VerticalViewPager toutiaoPager;
	// 点击查询后的搜索内容
	private String searchKeyword;
	// 热门搜索容器
	private LinearLayout hotSearchContainer;
	// 热门搜索结果展示
	private ListView businessListView;
	// 是否有待弹出的网络错误提示
	private boolean retryPending = false;
	// 是否可以立即弹出网络错误提示
	private boolean canRetry = true;
	private LinearLayout toutiaoLayout;
	private EditText msgSearchEditText;
	private ImageView deleteLocationIcon;
	private LinearLayout locationSearchHint;
	private ListView cityListView;
	private MyLetterSortView letterSortView;
	private TextView midLetterText;
	private ListView searchListView;
	private FrameLayout searchContentContainer;
	private RelativeLayout cityContentContainer;
	/**
	 * Starts empty and is replaced by a new list object when loadCityDb finishes. Adapters built
	 * before that still hold the old list until they are handed the new one.
	 */
	private List<City> cityList = new ArrayList<City>();
	private CitySortAdapter citySortAdapter;
	private CityFilterAdapter cityFilterAdapter;
	private DevideLineGridView extraGrid2;
	private DevideLineGridView extraGrid;
	private ImageView mainIcon;
	private Button extraButton;
	private TextView hintText;
	private ImageView rightLayoutImage;
	private ImageView reloadLocationIcon;
	private LocationClient locationClient;
	public BaiduLocationListener locationListener;
	/**
	 * Last page response whose msg matched the success string; null until the first one arrives.
	 * The sub-page buttons and most taps read it.
	 */
	private RightO2OJsonBean pageData;
	/**
	 * Last non-empty search result. Taps on lv_business_list index into its business list, so it
	 * always matches what the list shows.
	 */
	private RightO2OBusinessByIdBean businessByIdData;
	private AlertDialog dialog;
	private AlertDialog cityDialog;
	/**
	 * In-page network-error dialog, added as a child of this view when the host is the main
	 * activity.
	 */
	View dialogView;
	/**
	 * Shared image options: memory and disk caching, power-of-two downsampling, and RGB_565 (2
	 * bytes per pixel instead of 4 for ARGB_8888). The same placeholder drawable covers loading,
	 * empty URI and failure.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.ic_defaultic).showImageForEmptyUri(R.drawable.ic_defaultic)
			.showImageOnFail(R.drawable.ic_defaultic).bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * The same list object is handed to the business grid adapter, so clearing and refilling it
	 * and then notifying is enough to refresh the grid.
	 */
	private List<RightO2OBusinessBean> businessList = new ArrayList<RightO2OBusinessBean>();
	private List<String> bannerUrls = new ArrayList<String>();
	private List<ImageView> bannerPoints = new ArrayList<ImageView>();
	private InputMethodManager im;
	private TextView currentLocationText;
	private DevideLineGridView commonCityGrid;
	private DevideLineGridView hotCityGrid;
	private List<City> commonUseCities;
	private List<City> hotCities;
	private City currentCity;
	private O2OBusinessListAdapter businessListAdapter;
	private AdPagerAdapter padAdapter;
	private boolean firstTime;
	private O2OBusinessGridAdapter businessGridAdapter;
	private O2OCategoryGridAdapter categoryAdapter;
	private Request pendingRequest;
	/**
	 * True between load() and stop(). showNetError does nothing while it is false.
	 */
	private boolean attached;
	private ImageView topBarBackground, topBarBackground1;
	private HotSearchGridAdapter hotSearchAdapter;
	// 热搜格子显示的条目 (名字非空的)，点击按格子位置取
	private List<RightO2OJsonBean.Hotsearch> hotSearchData;
	private CityGridAdapter commonCityAdapter, hotCityAdapter;
	/**
	 * City waiting for confirmation. The confirm handlers read this field rather than their
	 * captured argument, so the latest selection is the one applied.
	 */
	private City pendingCity;
	/**
	 * Position of the last tapped category, written in onItemClick.
	 */
	public static int categoryIndex;

	/**
	 * Both constructors finish in initView, so the view tree is complete once either returns.
	 */
	public RightO2OPageClient(Context c) {
		super(c);
		context = c;
		initView();
	}

	public RightO2OPageClient(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Inflates the layout into this view, looks up every widget and builds the city-list header
	 * and the in-page error dialog. It then wires the listeners and, when networking is enabled,
	 * hooks into the location client.
	 */
	private void initView() {
		Log.d(tag, "initView执行了=========》");
		im = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		firstTime = true;
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the layout's children become children of this page and root is
		// this view.
		View root = inflater.inflate(R.layout.right_layout_client, this, true);

		coverLayout = (RelativeLayout) root.findViewById(R.id.cover);

		defaultBgLayout = (RelativeLayout) root
				.findViewById(R.id.rl_right_default_bg);

		rightPageLayout = (LinearLayout) root
				.findViewById(R.id.ll_right_page);
		searchPageLayout = (FrameLayout) root
				.findViewById(R.id.fl_search_page);
		locationPageLayout = (FrameLayout) root
				.findViewById(R.id.fl_location_page);
		locationButton = (Button) root
				.findViewById(R.id.bt_location);
		searchEditText = (EditText) root
				.findViewById(R.id.et_search);
		searchHintLayout = (LinearLayout) root
				.findViewById(R.id.ll_search_hint);
		// Not focusable, so a tap acts as a button that opens the search sub-page (the et_search
		// case in onClick) instead of starting text entry.
		searchEditText.setFocusable(false);
		bannerPager = (RollViewPager) root
				.findViewById(R.id.vp_top);
		bannerPointContainer = (LinearLayout) root
				.findViewById(R.id.ll_rvp_point_container);
		categoryGrid = (DevideLineGridView) root
				.findViewById(R.id.gv_category);
		businessGrid = (DevideLineGridView) root
				.findViewById(R.id.gv_business);
		toutiaoPager = (VerticalViewPager) root
				.findViewById(R.id.vp_toutiao);
		toutiaoLayout = (LinearLayout) root
				.findViewById(R.id.ll_dianjingtoutiao);

		// 搜索页面视图
		backButton = (ImageView) root.findViewById(R.id.bt_back);
		searchEditText2 = (EditText) root
				.findViewById(R.id.et_search2);
		clearTextIcon = (ImageView) root
				.findViewById(R.id.iv_delete_text);
		searchHintLayout2 = (LinearLayout) root
				.findViewById(R.id.ll_search_hint2);
		hotSearchContainer = (LinearLayout) root
				.findViewById(R.id.ll_hotsearch_container);
		hotSearchGrid = (DevideLineGridView) root
				.findViewById(R.id.gv_hotsearch);
		hotSearchGrid.setDrawDivider(true);
		businessListView = (ListView) root
				.findViewById(R.id.lv_business_list);

		msgSearchEditText = (EditText) root
				.findViewById(R.id.et_msg_search);
		topBarBackground = (ImageView) root
				.findViewById(R.id.top_bar_background);
		topBarBackground1 = (ImageView) root
				.findViewById(R.id.top_bar_background1);
		deleteLocationIcon = (ImageView) root
				.findViewById(R.id.iv_delete_location_search);
		locationSearchHint = (LinearLayout) root
				.findViewById(R.id.ll_location_search_hint);
		cityContentContainer = (RelativeLayout) root
				.findViewById(R.id.city_content_container);
		cityListView = (ListView) root
				.findViewById(R.id.list);
		// The header is inflated without a parent and added with addHeaderView, so it takes list
		// position 0. The city-list tap subtracts 1 and the letter jump adds 1 for this reason.
		LinearLayout ll_city_list_head = (LinearLayout) inflater.inflate(
				R.layout.layout_location_list_head, null, false);
		reloadLocationIcon = (ImageView) ll_city_list_head
				.findViewById(R.id.iv_reload_loaction);
		currentLocationText = (TextView) ll_city_list_head
				.findViewById(R.id.tv_curr_location_city);
		commonCityGrid = (DevideLineGridView) ll_city_list_head
				.findViewById(R.id.gv_common_use_city);
		commonCityGrid.setDrawDivider(false);
		hotCityGrid = (DevideLineGridView) ll_city_list_head
				.findViewById(R.id.gv_hot_city);
		hotCityGrid.setDrawDivider(false);
		cityListView.addHeaderView(ll_city_list_head);
		letterSortView = (MyLetterSortView) root
				.findViewById(R.id.right_letter);
		midLetterText = (TextView) root
				.findViewById(R.id.tv_mid_letter);
		// Passes the centre overlay TextView to the letter sidebar, which uses it to show the
		// letter being touched.
		letterSortView.setTextView(midLetterText);
		searchContentContainer = (FrameLayout) root
				.findViewById(R.id.search_content_container);
		searchListView = (ListView) root
				.findViewById(R.id.search_list);
		// The empty view is shown in place of the search list while the filter matches nothing.
		searchListView.setEmptyView(root
				.findViewById(R.id.search_empty));
		locationBackButton = (ImageView) root
				.findViewById(R.id.bt_location_back);
		// The filtered city results stay hidden until filterCities receives non-empty text.
		searchContentContainer.setVisibility(View.GONE);
		rightLayoutImage = (ImageView) root
				.findViewById(R.id.right_layout_img);
		// The side image is hidden inside the main activity and shown in any other host.
		if (context.toString().contains("Main")) {
			rightLayoutImage.setVisibility(View.GONE);
		} else {
			rightLayoutImage.setVisibility(View.VISIBLE);
		}

		dialogView = inflater.inflate(R.layout.dialog_layout2, null, true);
		// Retry: removes the dialog, reloads, and closes the gate for three seconds. Errors during
		// that window only set retryPending, and the delayed runnable then shows one prompt and
		// reopens the gate. Example: retry at 0 s, failure at 1 s, single prompt at 3 s.
		dialogView.findViewById(R.id.bt_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeView(dialogView);
						loadData2();
						canRetry = false;
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (retryPending) {
									showNetError();
									retryPending = false;
								}
								canRetry = true;
							}
						}, 3000);

					}
				});
		ImageView iv_close = (ImageView) dialogView
				.findViewById(R.id.iv_dialog_dismiss);
		// Closing without retrying reopens the gate at once and leaves retryPending as it was.
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeView(dialogView);
				canRetry = true;
			}
		});

		bindListeners();
		// When networking is disabled, locationClient and locationListener stay null.
		// refreshLocation, stop and the attach hooks all allow for this.
		if (AppConfig.ENABLE_NETWORK)
			initLocation();
	}

	@Override
	public void load() {
		attached = true;
		LogUtil.debug(tag, "右屏load（）执行了--------------------------");
		if (pageData == null) {
			firstTime = true;
		}
		refreshLocation();
		loadData2();
	}

	@Override
	public void stop() {
		attached = false;
		LogUtil.debug(tag, "stop方法执行了=========》");
		bannerPager.stopRoll();
		toutiaoPager.stopAutoScroll();
		if (this.dialog != null) {
			this.dialog.hide();
			this.dialog.dismiss();
		}
		// A hidden main page means a sub-page was open; it is closed here so the next visit starts
		// on the main page.
		if (rightPageLayout.getVisibility() == View.GONE) {
			locationPageLayout.setVisibility(View.GONE);
			searchPageLayout.setVisibility(View.GONE);
			msgSearchEditText.setText("");
			rightPageLayout.setVisibility(View.VISIBLE);
		}
		if (bannerPager != null && bannerPager.getChildCount() > 0) {
			LogUtil.debug(tag, "离开右屏，设置当前显示第一个item");
			bannerPager.setCurrentItem(0);
		}

		if (AppConfig.ENABLE_NETWORK) {
			locationClient.stop();
		}
		// Cancelled requests fail with the message "Canceled", which both onFailure handlers
		// ignore, so leaving the page raises no error prompt.
		ApiClient.cancelByTag(tag);
		System.gc();
	}

	/**
	 * Every click and item-click listener is this class. onClick and onItemClick then switch on
	 * the view id.
	 */
	private void bindListeners() {
		commonCityGrid.setOnItemClickListener(this);
		hotCityGrid.setOnItemClickListener(this);
		locationButton.setOnClickListener(this);
		searchEditText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		hotSearchGrid.setOnItemClickListener(this);
		clearTextIcon.setOnClickListener(this);
		businessListView.setOnItemClickListener(this);
		cityListView.setOnItemClickListener(this);
		deleteLocationIcon.setOnClickListener(this);
		searchListView.setOnItemClickListener(this);
		locationBackButton.setOnClickListener(this);
		reloadLocationIcon.setOnClickListener(this);
		// Clearing focus on touch makes the focus listener hide the keyboard. Returning false lets
		// the grid still handle the tap.
		hotSearchGrid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchEditText2.clearFocus();
				return false;
			}
		});

		// Three cases. Gaining focus hides the hint and shows the keyboard. Losing focus with
		// empty text shows the hint again. Losing focus with text keeps the hint hidden. In every
		// case the keyboard is managed here. Flag 2 is InputMethodManager.SHOW_FORCED.
		searchEditText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchHintLayout2.setVisibility(View.GONE);
					im.showSoftInput(searchEditText2, 2);
				} else if (!hasFocus
						&& TextUtils.isEmpty(searchEditText2.getText())) {
					searchHintLayout2.setVisibility(View.VISIBLE);
					im.hideSoftInputFromWindow(searchEditText2.getWindowToken(),
							0);
				} else {
					searchHintLayout2.setVisibility(View.GONE);
					im.hideSoftInputFromWindow(searchEditText2.getWindowToken(),
							0);
				}
			}
		});
		// Runs a search on the IME search action or the Enter key. The keyword is trimmed, so "  "
		// becomes empty and only shows a toast. The handler returns true only when a search
		// actually starts; otherwise the editor keeps its default handling.
		searchEditText2
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean sho = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							searchKeyword = searchEditText2.getText()
									.toString().trim();
							if (TextUtils.isEmpty(searchKeyword)) {
								Toast.makeText(AppContext.context, "搜索的内容为空",
										Toast.LENGTH_SHORT).show();
							} else {
								sho = true;
								if (im.isActive()) {
									im.hideSoftInputFromWindow(
											searchEditText2.getWindowToken(), 0);
								}
								searchBusiness(searchKeyword);
								ApiClient.reportAction(context, 21100,
										searchKeyword, "");

							}
						}
						return sho;
					}
				});
		// Emptying the box switches back from search results to the hot-search grid and brings
		// back the hint. Typing shows the clear icon.
		searchEditText2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(searchEditText2.getText())) {
					clearTextIcon.setVisibility(View.GONE);
					hotSearchContainer.setVisibility(View.VISIBLE);
					businessListView.setVisibility(View.GONE);
					searchHintLayout2.setVisibility(View.VISIBLE);
				} else {
					searchHintLayout2.setVisibility(View.GONE);
					clearTextIcon.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Touching the city list clears focus from the city search box, and its focus listener
		// then hides the keyboard.
		cityListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				msgSearchEditText.clearFocus();
				return false;
			}
		});
		letterSortView
				.setOnLetterSelectListener(new MyLetterSortView.LetterSelectListener() {

					@Override
					public void onLetterSelected(String letter) {
						// -2 is treated as "no section for this letter". A match is shifted by one
						// to skip the header row at position 0.
						int position = citySortAdapter
								.getPositionForSection(letter.charAt(0));
						if (position != -2) {
							cityListView.setSelection(position + 1);
						}
					}
				});
		// Filters the city list on every text change, not only when the search key is pressed.
		msgSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterCities(s.toString());
				if (TextUtils.isEmpty(s)) {
					deleteLocationIcon.setVisibility(View.GONE);
				} else {
					deleteLocationIcon.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		msgSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					im.showSoftInput(msgSearchEditText, 2);
					locationSearchHint.setVisibility(View.GONE);
				} else {
					im.hideSoftInputFromWindow(
							msgSearchEditText.getWindowToken(), 0);
					locationSearchHint.setVisibility(View.VISIBLE);
				}
			}
		});
		// Consumes the search action and the Enter key, so the city box does not move focus on its
		// own; filtering has already happened in the text watcher.
		msgSearchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean sho = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							sho = true;
							if (im.isActive()) {
								im.hideSoftInputFromWindow(
										searchEditText2.getWindowToken(), 0);
								msgSearchEditText.requestFocus();
							}
						}
						return sho;
					}
				});
	}

	/**
	 * Set when a sub-page is opened and cleared by that sub-page's back button. onBackPressed
	 * reads them to pick which page to close.
	 */
	private boolean searchPageShown = false;
	private boolean locationPageShown = false;
	private ImageView locationBackButton;

	/**
	 * Reads every city from the database on a background thread, then posts back to the UI thread
	 * to hand the list to the sort adapter.
	 */
	private void loadCityDb() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				CityDbHelper myCityDBHelper = new CityDbHelper(AppContext.context);
				// Replaces the field with a new list object. The sort adapter built in
				// showLocationPage still holds the earlier list, which is why it is given the new
				// one in the posted runnable.
				cityList = myCityDBHelper.getCityDao().getAllCities();
				post(new Runnable() {
					@Override
					public void run() {
						citySortAdapter.updateList(cityList);
						// 过滤适配器在下次输入时按新的城市列表重建
						cityFilterAdapter = null;
					}
				});
			}
		}).start();
	}

	@Override
	public void onResume() {

	}

	/**
	 * Receives fixes from the shared location client. It fills the location button and the
	 * current-city label, and copies a non-empty province into AppContext.province.
	 */
	public class BaiduLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtil.info("定位成功，经纬数据是=="
					+ location.getCity());
			String cityName = location.getCity();
			// An empty city name is replaced by the failure text, so the label and button still
			// show something.
			if (TextUtils.isEmpty(cityName)) {
				cityName = "定位失败";
			}
			String provinceName = location.getProvince();
			if (!TextUtils.isEmpty(provinceName)) {
				AppContext.province = provinceName;
			}
			// If the fix matches the current city, only the label is refreshed. Otherwise the
			// button, the label and currentCity are all replaced, with a City carrying only the
			// name.
			if (currentCity != null
					&& cityName.equals(currentCity.getCity())) {
				currentLocationText.setText(cityName);
			} else {
				String tmp = cityName;
				// Names of three or more characters lose the city suffix for the button, e.g.
				// "北京市" becomes "北京". Shorter names are kept as they are.
				if (cityName.length() >= 3) {
					tmp = cityName.replace("市", "");
				}
				locationButton.setText(tmp);
				currentLocationText.setText(cityName);
				currentCity = new City("", cityName, "", "", "", "");
			}
		}

	}

	private void initLocation() {
		// Uses the app-wide client and turns on address results, so fixes carry the city and
		// province names the listener reads.
		locationClient = AppContext.context.locationClient;
		LocationClientOption locOption = locationClient.getLocOption();
		locOption.setIsNeedAddress(true);
		locationClient.setLocOption(locOption);

		locationListener = new BaiduLocationListener();
		locationClient.registerLocationListener(locationListener);
	}

	/**
	 * The listener hears the shared client only while the page is in a window, so a closed screen
	 * is not kept by it.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// locationListener is set only by initLocation, which also sets locationClient, so this
		// null check covers both.
		if (locationListener != null)
			locationClient.registerLocationListener(locationListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (locationListener != null)
			locationClient.unRegisterLocationListener(locationListener);
	}

	/**
	 * The client is started first and asked for a fix only if start() took effect. Repeated calls
	 * reuse the same client.
	 */
	private void refreshLocation() {
		if (AppConfig.ENABLE_NETWORK && locationClient != null) {
			locationClient.start();
			if (locationClient.isStarted())
				locationClient.requestLocation();
		}
	}

	/**
	 * Builds the filter adapter over the current cityList on first use. With text and at least one
	 * city loaded, it hides the sorted list and filters asynchronously. With empty text, or before
	 * the database load finishes, the full list stays visible.
	 */
	private void filterCities(String str) {
		if (cityFilterAdapter == null) {
			cityFilterAdapter = new CityFilterAdapter(
					AppContext.context, cityList);
			searchListView.setAdapter(cityFilterAdapter);
		} else {
			cityFilterAdapter.notifyDataSetChanged();
		}
		searchListView.setTextFilterEnabled(true);
		if (cityList.size() >= 1 && !TextUtils.isEmpty(str)) {
			cityContentContainer.setVisibility(View.INVISIBLE);
			searchContentContainer.setVisibility(View.VISIBLE);
			cityFilterAdapter.getFilter().filter(str);
		} else {
			cityContentContainer.setVisibility(View.VISIBLE);
			searchContentContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sends the keyword to the search endpoint. The callback runs on the network thread. A body
	 * without "{" fails the basic JSON check, as does a parse error or a msg that differs from the
	 * success string. Each such failure goes through the prompt gate; a good result is posted to
	 * the UI thread through showBusinessResult.
	 */
	private void searchBusiness(String searchContent) {
		coverLayout.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyword", searchContent);
		pendingRequest = ApiClient.requestWithParams(tag,
				RequestParams.rightSearchUrl, params, new Callback() {

					@Override
					public void onResponse(Response response) throws IOException {
						pendingRequest = null;
						if (response != null && response.body() != null) {
							String result = response.body().string();
							LogUtil.debug(tag, "返回的数据为《=============\t"
									+ result + "=====》");
							// 判断返回的内容是否正确
							if (!result.contains("{")) {
								if (canRetry) {
									showNetError();
									canRetry = false;
								} else {
									retryPending = true;
								}
							} else {
								final RightO2OBusinessByIdBean bean;
								try {
									bean = JSON.parseObject(result,
											RightO2OBusinessByIdBean.class);
								} catch (Exception e1) {
									if (canRetry) {
										showNetError();
										canRetry = false;
									} else {
										retryPending = true;
									}
									return;
								}

								if (!getResources()
										.getString(
												R.string.msg_success_return_state)
										.equals(bean.getMsg())) {
									if (canRetry) {
										if (canRetry) {
											showNetError();
											canRetry = false;
										} else {
											retryPending = true;
										}
										canRetry = false;
									} else {
										retryPending = true;
									}
								} else {
									showBusinessResult(bean);
								}
							}
						} else {
							LogUtil.debug(tag, "result is null\t" + response);
						}
					}

					@Override
					public void onFailure(Request request, IOException e) {
						LogUtil.info("请求失败，onFailure（），弹窗-----错误信息,右屏"
								+ e.getMessage());
						// Cancellations, closed sockets, connection resets and failures to reach
						// the API host are logged but never prompted. Any other failure message
						// goes through the gate.
						if (e.getMessage() != null
								&& !"Canceled".equals(e.getMessage())
								&& !"Socket closed".equals(e.getMessage())
								&& !e.getMessage().contains(
										"Connection reset by peer")
								&& !e.getMessage()
										.contains(
												"failed to connect to api.sample.example")) {
							// 请求失败时提示网络错误
							if (canRetry) {
								showNetError();
								canRetry = false;
							} else {
								retryPending = true;
							}
							pendingRequest = null;
							LogUtil.error(tag, e);
						}
					}
				});
	}

	/**
	 * Runs on the UI thread. An empty result only shows a toast and clears the cover, leaving the
	 * previous view and data in place. Otherwise it swaps in the result list and reuses the
	 * adapter once it exists.
	 */
	private void showBusinessResult(final RightO2OBusinessByIdBean data) {
		post(new Runnable() {
			@Override
			public void run() {
				if (data.getBusiness().size() == 0) {
					Toast.makeText(AppContext.context, "搜索结果为空",
							Toast.LENGTH_SHORT).show();
					coverLayout.setVisibility(View.GONE);
				} else {
					businessByIdData = data;
					hotSearchContainer.setVisibility(View.GONE);
					businessListView.setVisibility(View.VISIBLE);

					if (businessListAdapter == null) {
						businessListAdapter = new O2OBusinessListAdapter(
								businessByIdData.getBusiness(), imageOptions);
						businessListView.setAdapter(businessListAdapter);
					} else {
						businessListAdapter.setBusinesses(businessByIdData
								.getBusiness());
						businessListAdapter.notifyDataSetChanged();
					}
					coverLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Fetches the page JSON with the same checks and prompt gate as searchBusiness. A missing body
	 * also raises a prompt here. pageData is assigned on the network thread before showPageData
	 * posts the UI work.
	 */
	private void loadData2() {
		LogUtil.debug(tag, "loadData()执行了======================》");
		coverLayout.setVisibility(View.VISIBLE);
		pendingRequest = ApiClient.requestWithParams(tag,
				RequestParams.rightPicHtml5Url, null, new Callback() {

					@Override
					public void onResponse(Response response) throws IOException {
						pendingRequest = null;
						if (response != null && response.body() != null) {
							String result = response.body().string();
							LogUtil.debug(tag, "返回的数据为《=============\t"
									+ result + "=====》");
							// 判断返回的内容是否正确
							if (!result.contains("{")) {
								if (canRetry) {
									showNetError();
									canRetry = false;
								} else {
									retryPending = true;
								}
							} else {
								final RightO2OJsonBean bean;
								try {
									bean = JSON.parseObject(result,
											RightO2OJsonBean.class);
								} catch (Exception e1) {
									if (canRetry) {
										showNetError();
										canRetry = false;
									} else {
										retryPending = true;
									}
									return;
								}

								if (!getResources()
										.getString(
												R.string.msg_success_return_state)
										.equals(bean.getMsg())) {
									LogUtil.debug(
											tag,
											"返回fail，initDialog（）======================》");
									if (canRetry) {
										showNetError();
										canRetry = false;
									} else {
										retryPending = true;
									}
								} else {
									pageData = bean;
									showPageData();
								}
							}
						} else {
							LogUtil.debug(tag, "result is null\t" + response);
							if (canRetry) {
								showNetError();
								canRetry = false;
							} else {
								retryPending = true;
							}
						}
					}

					@Override
					public void onFailure(Request request, IOException e) {
						pendingRequest = null;
						LogUtil.debug(tag, "onFailure执行了======================》");
						LogUtil.info("请求失败，onFailure（），弹窗-----错误信息,右屏"
								+ e.getMessage());
						if (e.getMessage() != null
								&& !"Canceled".equals(e.getMessage())
								&& !"Socket closed".equals(e.getMessage())
								&& !e.getMessage().contains(
										"Connection reset by peer")
								&& !e.getMessage()
										.contains(
												"failed to connect to api.sample.example")) {

							if (canRetry) {
								showNetError();
								canRetry = false;
							} else {
								retryPending = true;
							}
						}
					}
				});
	}

	/**
	 * Fills the widgets in order on the UI thread, then hides the placeholder and cover and shows
	 * the ad strip. The exposure report is sent only when the host is not the main activity.
	 */
	private void showPageData() {
		post(new Runnable() {
			@Override
			public void run() {
				setupBanner();
				setupPad();
				setupCategory();
				setupBusiness();
				defaultBgLayout.setVisibility(View.GONE);
				firstTime = false;
				toutiaoLayout.setVisibility(View.VISIBLE);
				coverLayout.setVisibility(View.GONE);
				// 上报右屏有数据并显示统计
				if (!context.toString().contains("MainActivity")) {
					ApiClient.reportAction(context, 25000, "右屏曝光", "");
				}
			}
		});
	}

	/**
	 * A null or empty pad list leaves the ad strip untouched. Otherwise the adapter is created
	 * once, later given the new list, and auto-scrolling restarts.
	 */
	private void setupPad() {
		if (pageData.getPad() != null && pageData.getPad().size() != 0) {
			if (padAdapter == null) {
				padAdapter = new AdPagerAdapter(context,
						pageData.getPad());
				toutiaoPager.setAdapter(padAdapter);
			} else {
				padAdapter.setAdList(pageData.getPad());
				padAdapter.notifyDataSetChanged();
			}
			toutiaoPager.startAutoScroll();
		}
	}

	/**
	 * Flattens the nested business lists row by row: [[a,b],[c]] becomes [a,b,c]. Grid positions
	 * in onItemClick index this order.
	 */
	private void setupBusiness() {
		businessList.clear();

		for (List<RightO2OBusinessBean> lists : pageData.getBusiness()) {
			for (RightO2OBusinessBean busines : lists) {
				businessList.add(busines);
			}
		}
		if (businessGridAdapter == null) {
			businessGridAdapter = new O2OBusinessGridAdapter(
					businessList, imageOptions);
			businessGrid.setAdapter(businessGridAdapter);
		} else {
			businessGridAdapter.notifyDataSetChanged();
		}
		// The listener is set again on every load, which replaces the earlier one.
		businessGrid.setOnItemClickListener(this);
	}

	/**
	 * The pager is reset before it gets new URLs. The dots are built before startRoll2, so the
	 * pager already has them when it starts rolling.
	 */
	private void setupBanner() {
		bannerUrls.clear();
		for (RightO2OJsonBean.Banner banner : pageData.getBanner()) {
			bannerUrls.add(banner.getPic());
		}
		bannerPager.reset();
		bannerPager.setImageUrls(bannerUrls);
		setupBannerPoints();
		bannerPager.startRoll2();
		bannerPager.setOnItemClickListener(bannerListener);
	}

	private RollViewPager.OnItemClickListener bannerListener = new RollViewPager.OnItemClickListener() {

		@Override
		public void onItemClick(int currPosition) {
			AppContext.hasClicked = true;
			String linkurl = pageData.getBanner().get(currPosition)
					.getLinkurl();
			if (context.toString().contains("MainActivity")) {
				Intent intent = null;
				if (linkurl.contains("gameurl://")) {
					intent = new Intent(AppContext.context,
							GameWebviewActivity.class);
					intent.putExtra("game", linkurl);
					intent.putExtra("from", 2);
				} else {
					intent = new Intent(AppContext.context, WebActivity.class);
					intent.setData(Uri.parse(linkurl));
					intent.putExtra("from", "2");
				}
				context.startActivity(intent);
			} else {
				StandOutWindow.show(AppContext.context,
						WebNewsDetialPage.class, 0);
				Bundle bundle = new Bundle();
				LogUtil.log(tag, "right_news_url", linkurl);
				bundle.putString("newsurl", linkurl);
				bundle.putInt("from", 1);
				StandOutWindow.sendData(AppContext.context,
						WebNewsDetialPage.class, 0, 1000, bundle,
						LockScreenActivity.class, 0);
			}

			// The report code is 21001 plus the position, so the third banner (position 2) reports
			// 21003.
			ApiClient.reportAction(AppContext.context, 21001 + currPosition,
					pageData.getBanner().get(currPosition).getName(), "");
		}
	};

	/**
	 * Adds one dot per banner, with the first coloured as selected. Weight 1 spreads the dots
	 * across the container's width, and height 10 overrides the WRAP_CONTENT height given to the
	 * constructor.
	 */
	private void setupBannerPoints() {
		bannerPoints.clear();
		bannerPointContainer.removeAllViews();
		for (int i = 0; i < pageData.getBanner().size(); i++) {
			ImageView point = new ImageView(AppContext.context);
			if (i == 0) {
				point.setBackgroundColor(getResources().getColor(
						R.color.color_banner_guide_bar_selected));
			} else {
				point.setBackgroundColor(getResources().getColor(
						R.color.color_banner_guide_bar_normal));
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			params.height = 10;
			bannerPointContainer.addView(point, params);
			bannerPoints.add(point);
		}
		bannerPager.setDots(bannerPoints);
	}

	/**
	 * The adapter is created once; each later load gives it the new category list, which the
	 * taps read too.
	 */
	private void setupCategory() {
		if (categoryAdapter == null) {
			categoryAdapter = new O2OCategoryGridAdapter(
					pageData.getCategory(), imageOptions);
			categoryGrid.setAdapter(categoryAdapter);
		} else {
			categoryAdapter.setCategories(pageData.getCategory());
			categoryAdapter.notifyDataSetChanged();
		}
		categoryGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppContext.hasClicked = true;
		int clickViewId = parent.getId();
		switch (clickViewId) {
		case R.id.gv_category:
			LogUtil.log("o2o   kehuduan " + context.toString());
			// Position 4 is the "all categories" cell, and the whole pageData is passed as a
			// Serializable. Other cells take the text after "categoryId=" (11 characters) in their
			// link, e.g. "...categoryId=37" gives "37".
			if (position == 4) {
				if (context.toString().contains("MainActivity")) {
					Intent intent = new Intent(AppContext.context,
							RightO2OAllCategoryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("RightO2OJsonBean", pageData);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {
					StandOutWindow.show(AppContext.context,
							RightO2OAllCategoryPage.class, 0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("RightO2OJsonBean", pageData);
					((BaseStandOutPage) context).sendData(0,
							RightO2OAllCategoryPage.class, 0, 0, bundle);
				}
				ApiClient.reportAction(context, 21005, "查看全部分类", "");
			} else {
				if (context.toString().contains("MainActivity")) {
					Intent intent = new Intent(AppContext.context,
							RightBusinessListActivity.class);
					intent.putExtra("from", getClass().getSimpleName());
					String linkurl = pageData.getCategory().get(position)
							.getLinkurl();
					String categoryId = linkurl.substring(linkurl
							.indexOf("categoryId=") + 11);
					Log.d(tag, "获得的categoryId为：========》" + categoryId);
					intent.putExtra("categoryId", categoryId);
					context.startActivity(intent);
				} else {
					StandOutWindow.show(AppContext.context,
							RightBusinessListPage.class, 0);
					Bundle bundle = new Bundle();
					bundle.putString("from", getClass().getSimpleName());
					String linkurl = pageData.getCategory().get(position)
							.getLinkurl();
					String categoryId = linkurl.substring(linkurl
							.indexOf("categoryId=") + 11);
					Log.d(tag, "获得的categoryId为：========》" + categoryId);
					bundle.putString("categoryId", categoryId);
					((BaseStandOutPage) context).sendData(0,
							RightBusinessListPage.class, 0, 0, bundle);
				}

				// Records the tapped position and reports code 21006 plus the position; position 3
				// gives 21009.
				categoryIndex = position;
				ApiClient
						.reportAction(
								AppContext.context,
								21006 + position,
								pageData.getCategory().get(position).getName(),
								"");
			}
			break;
		case R.id.list: // 选择城市
			// 第0项是列表头，城市从第1项开始
			if (position >= 1) {
				selectCity(cityList.get(position - 1));
			}
			break;
		case R.id.gv_common_use_city:
			// "[ 无 ]" is the placeholder cell setupCityLists adds when no city has been saved yet,
			// so tapping it does nothing.
			if (!"[ 无 ]".equals(commonUseCities.get(position).getCity())) {
				selectCity(commonUseCities.get(position));
			}
			break;
		case R.id.gv_hot_city:
			selectCity(hotCities.get(position));
			break;
		case R.id.search_list: // 搜索城市
			// The position refers to the filtered results, so the city is taken from the filter
			// adapter, not from cityList.
			selectCity(cityFilterAdapter.getCityAt(position));
			ApiClient.reportAction(context, 37001, "在定位中进行城市搜索", "");
			break;
		case R.id.gv_hotsearch:
			if (im.isActive()) {
				im.hideSoftInputFromWindow(searchEditText2.getWindowToken(), 0);
			}
			String linkurl = hotSearchData.get(position).getLinkurl();
			LogUtil.info("点击的Item的linkurl为：：" + linkurl);
			if (context.toString().contains("MainActivity")) {
				Intent intent = null;
				if (linkurl.contains("gameurl://")) {
					intent = new Intent(AppContext.context,
							GameWebviewActivity.class);
					intent.putExtra("game", linkurl);
					intent.putExtra("from", 2);
				} else {
					intent = new Intent(AppContext.context, WebActivity.class);
					intent.setData(Uri.parse(linkurl));
					intent.putExtra("from", "2");
				}
				context.startActivity(intent);
			} else {
				StandOutWindow.show(AppContext.context,
						WebNewsDetialPage.class, 0);
				Bundle bundle = new Bundle();
				bundle.putString("newsurl", linkurl);
				bundle.putInt("from", 1);
				StandOutWindow.sendData(AppContext.context,
						WebNewsDetialPage.class, 0, 1000, bundle,
						LockScreenActivity.class, 0);
			}
			// Positions 0 to 5 report 21101 plus the position (5 gives 21106). Later positions
			// report 10304 plus the position minus 6 (6 gives 10304, 8 gives 10306).
			if (position > 5) {
				ApiClient
						.reportAction(
								AppContext.context,
								(position + 10304 - 6),
								hotSearchData.get(position).getName(),
								"");
			} else {
				ApiClient.reportAction(AppContext.context, (position + 21101),
						hotSearchData.get(position).getName(), "");
			}
			break;
		case R.id.lv_business_list:
			// Reads from the last non-empty search result and reports 34001 plus the position,
			// with the keyword and business name joined by "+".
			String linkurl1 = businessByIdData.getBusiness().get(position)
					.getLinkurl();
			LogUtil.info("点击的Item的linkurl为：：" + linkurl1);
			if (context.toString().contains("MainActivity")) {
				Intent intent = null;
				if (linkurl1.contains("gameurl://")) {
					intent = new Intent(AppContext.context,
							GameWebviewActivity.class);
					intent.putExtra("game", linkurl1);
					intent.putExtra("from", 2);
				} else {
					intent = new Intent(AppContext.context, WebActivity.class);
					intent.setData(Uri.parse(linkurl1));
					intent.putExtra("from", "2");
				}
				context.startActivity(intent);
			} else {

				StandOutWindow.show(AppContext.context,
						WebNewsDetialPage.class, 0);
				Bundle bundle = new Bundle();
				bundle.putString("newsurl", linkurl1);
				bundle.putInt("from", 1);
				StandOutWindow.sendData(AppContext.context,
						WebNewsDetialPage.class, 0, 1000, bundle,
						LockScreenActivity.class, 0);
			}
			ApiClient.reportAction(
					AppContext.context,
					(34001 + position),
					searchKeyword + "+"
							+ businessByIdData.getBusiness().get(position).getName(), "");
			break;
		case R.id.gv_business:
			// Indexes the flattened businessList and reports 20000 plus the position.
			String linkurl2 = businessList.get(position)
					.getLinkurl();
			LogUtil.info("点击的Item的linkurl为：：" + linkurl2);
			if (context.toString().contains("MainActivity")) {
				Intent intent = null;
				if (linkurl2.contains("gameurl://")) {
					intent = new Intent(AppContext.context,
							GameWebviewActivity.class);
					intent.putExtra("game", linkurl2);
					intent.putExtra("from", 2);
					context.startActivity(intent);
				} else {
					intent = new Intent(AppContext.context, WebActivity.class);
					intent.setData(Uri.parse(linkurl2));
					intent.putExtra("from", "2");
					context.startActivity(intent);
				}
			} else {

				StandOutWindow.show(AppContext.context,
						WebNewsDetialPage.class, 0);
				Bundle bundle = new Bundle();
				bundle.putString("newsurl", linkurl2);
				bundle.putInt("from", 1);
				StandOutWindow.sendData(AppContext.context,
						WebNewsDetialPage.class, 0, 1000, bundle,
						LockScreenActivity.class, 0);
			}
			ApiClient.reportAction(
					AppContext.context,
					(position + 20000),
					businessList
							.get(position).getName(), "");
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the choice in pendingCity and asks for confirmation. Outside the main activity it
	 * uses the lock-screen dialog and does nothing if that activity has no instance. In the main
	 * activity it reuses one AlertDialog. Confirming reports the city, applies it and saves it as
	 * a common city.
	 */
	private void selectCity(final City clickCity) {
		pendingCity = clickCity;
		if (!context.toString().contains("MainActivity")) {
			post(new Runnable() {

				@Override
				public void run() {
					if (LockScreenActivity.getInstance() != null) {
						Button bt_retry = (Button) LockScreenActivity
								.getInstance()
								.showDialog(
										getResources().getString(
												R.string.change_city_dialog_tip)
												+ clickCity.getCity())
								.findViewById(R.id.bt_left);
						bt_retry.setText("确定");
						bt_retry.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LockScreenActivity.getInstance()
										.dismissDialog();
								ApiClient.reportAction(context, 37002,
										pendingCity.getCity(), "");
								applyCity(pendingCity);
								saveCommonCity(pendingCity);
							}
						});
					}
				}
			});
		} else {
			if (cityDialog == null) {
				cityDialog = new AlertDialog.Builder(getContext()).create();
				if (!cityDialog.isShowing())
					cityDialog.show();
			} else if (!cityDialog.isShowing())
				cityDialog.show();

			cityDialog.setCanceledOnTouchOutside(true);
			cityDialog.setCancelable(true);
			Window window = cityDialog.getWindow();
			WindowManager.LayoutParams lp;
			// The dialog takes three quarters of the screen width, e.g. 1080 minus 270 gives 810
			// pixels.
			window.setLayout(AppConfig.screenWidth - AppConfig.screenWidth
					/ 4, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The content is set after show() because AlertDialog installs its own content when
			// first shown, which would replace content set earlier.
			window.setContentView(R.layout.step_dialog_layout);
			lp = window.getAttributes();
			// Moves the dialog 30 pixels up from its default position.
			lp.y = -30;
			window.setAttributes(lp);
			Button submit_btn = (Button) window
					.findViewById(R.id.submit_btn);
			ImageView view1 = (ImageView) window
					.findViewById(R.id.dialog_bg);
			TextView step3_bottom_text = (TextView) window
					.findViewById(R.id.step3_text_dialog);

			step3_bottom_text.setText(getResources().getString(
					R.string.change_city_dialog_tip)
					+ clickCity.getCity());
			ImageView dismissImg = (ImageView) window
					.findViewById(R.id.iv_dialog_dismiss);
			submit_btn.setText("确定");

			submit_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cityDialog.cancel();
					cityDialog.dismiss();
					ApiClient.reportAction(context, 37002,
							pendingCity.getCity(), "");
					applyCity(pendingCity);
					saveCommonCity(pendingCity);
				}
			});
			dismissImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cityDialog.cancel();
					cityDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Shows the cover and waits three seconds on a background thread. It then posts the UI update:
	 * label, trimmed button text, currentCity, cleared search box and return to the main page. No
	 * page data is reloaded.
	 */
	private void applyCity(final City clickCity) {
		coverLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(3000);
				post(new Runnable() {
					@Override
					public void run() {
						currentLocationText.setText(clickCity.getCity());
						String tmp = clickCity.getCity();
						if (clickCity.getCity().length() >= 3) {
							tmp = clickCity.getCity().replace("市", "");
						}
						locationButton.setText(tmp);
						currentCity = clickCity;
						msgSearchEditText.setText("");
						coverLayout.setVisibility(View.GONE);
						locationPageLayout.setVisibility(View.GONE);
						rightPageLayout.setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}

	/**
	 * The cache is a '#'-separated string with the newest city first and a trailing '#'. A new
	 * name is prepended: "" becomes "A#", then "B#A#". A name that already occurs anywhere in the
	 * stored string, by substring test, is not added again.
	 */
	private void saveCommonCity(City clickCity) {
		String old_location_cache = CacheStore.getString(AppContext.context,
				CacheStore.commonUseLocationKey);
		if (old_location_cache == null)
			old_location_cache = "";
		if (old_location_cache.contains(clickCity.getCity())) {
			return;
		} else {
			String[] locations = old_location_cache.split("#");
			// Once six entries are stored, the oldest is cut off before prepending. "F#E#D#C#B#A#"
			// becomes "F#E#D#C#B#", so adding G gives "G#F#E#D#C#B#" and the count stays at six.
			if (locations.length >= 6) {
				String cache = old_location_cache.substring(0, old_location_cache.lastIndexOf("#"));
				old_location_cache = cache.substring(0, cache.lastIndexOf("#")+1);
			}
			CacheStore.putString(AppContext.context,
					CacheStore.commonUseLocationKey, clickCity.getCity()
							+ "#" + old_location_cache);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_back:
			searchPageShown = false;
			searchEditText2.setText("");
			searchEditText2.clearFocus();
			searchPageLayout.setVisibility(View.GONE);
			rightPageLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_reload_loaction:
			// The placeholder text stays until the location listener writes a city name.
			currentLocationText.setText("定位中...");
			refreshLocation();
			break;
		case R.id.bt_location_back:
			locationPageShown = false;
			rightPageLayout.setVisibility(View.VISIBLE);
			locationPageLayout.setVisibility(View.GONE);
			msgSearchEditText.setText("");
			msgSearchEditText.clearFocus();
			break;
		case R.id.iv_delete_location_search:
			msgSearchEditText.setText("");
			break;
		case R.id.iv_delete_text:
			searchEditText2.setText("");
			break;
		case R.id.bt_location:
			ApiClient.reportAction(context, 37000, "修改定位", "");
			locationPageShown = true;
			if (pageData != null) {
				rightPageLayout.setVisibility(View.GONE);
				locationPageLayout.setVisibility(View.VISIBLE);
				showLocationPage();
			}
			break;
		case R.id.et_search:// 点击进入搜索页面
			searchPageShown = true;
			if (pageData != null) {
				ApiClient.reportAction(context, 21000, "进入搜索页面", "");
				searchEditText2.requestFocus();
				rightPageLayout.setVisibility(View.GONE);
				searchPageLayout.setVisibility(View.VISIBLE);
				setupHotSearch();
				if (context.toString().contains("MainActivity")) {
					topBarBackground1.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The hot-search list is built once, on the first opening of the search page, keeping only
	 * entries with a name. Later openings only notify, so grid positions keep matching
	 * hotSearchData.
	 */
	private void setupHotSearch() {
		if (hotSearchAdapter == null) {
			hotSearchData = new ArrayList<RightO2OJsonBean.Hotsearch>();
			for (RightO2OJsonBean.Hotsearch hot : pageData.getHotsearch()) {
				if (!TextUtils.isEmpty(hot.getName())) {
					hotSearchData.add(hot);
				}
			}
			hotSearchAdapter = new HotSearchGridAdapter(
					hotSearchData, imageOptions);
			hotSearchGrid.setAdapter(hotSearchAdapter);
		} else {
			hotSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds the city grids, starts the database load and gives the list a new sort adapter over
	 * the current cityList. The database thread's post runs on the UI thread after this method
	 * returns, so citySortAdapter exists by the time it is updated.
	 */
	private void showLocationPage() {
		setupCityLists();
		loadCityDb();
		citySortAdapter = new CitySortAdapter(
				AppContext.context, cityList);
		// The loading view shows until the city list has rows.
		cityListView.setEmptyView(findViewById(R.id.citys_list_load));
		cityListView.setAdapter(citySortAdapter);
		if (context.toString().contains("MainActivity")) {
			topBarBackground.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the current city, or the locating text if none is known. Common cities come from the
	 * cache split on '#': "B#A#" gives [B, A], and an empty cache gives the single "[ 无 ]"
	 * placeholder. Hot cities are a fixed list of ten names.
	 */
	private void setupCityLists() {
		if (currentCity != null) {
			currentLocationText.setText(currentCity.getCity());
		} else {
			currentLocationText.setText("定位中...");
		}
		String old_location_cache = CacheStore.getString(AppContext.context,
				CacheStore.commonUseLocationKey);
		String[] commonUseCity;
		if (old_location_cache == null)
			old_location_cache = "";
		LogUtil.info("保存常用位置，当length超过6个时去掉最后的数据----old_cache = "
				+ old_location_cache);
		if (TextUtils.isEmpty(old_location_cache)) {
			commonUseCity = new String[] { "[ 无 ]" };
		} else {
			commonUseCity = old_location_cache.split("#");
		}

		commonUseCities = new ArrayList<City>();
		for (int i = 0; i < commonUseCity.length; i++) {
			City city = new City("", commonUseCity[i], "", "", "", "");
			commonUseCities.add(city);
		}
		if (commonCityAdapter == null) {
			commonCityAdapter = new CityGridAdapter(commonUseCities);
			commonCityGrid.setAdapter(commonCityAdapter);
		} else {
			commonCityAdapter.setCities(commonUseCities);
			commonCityAdapter.notifyDataSetChanged();
		}

		String[] hotCity = new String[] { "北京", "天津", "郑州", "杭州", "广州", "武汉",
				"上海", "台湾", "长沙", "昆明" };
		hotCities = new ArrayList<City>();
		for (int i = 0; i < hotCity.length; i++) {
			City city = new City("", hotCity[i], "", "", "", "");
			hotCities.add(city);
		}
		if (hotCityAdapter == null) {
			hotCityAdapter = new CityGridAdapter(hotCities);
			hotCityGrid.setAdapter(hotCityAdapter);
		} else {
			// The adapter keeps the list it was built with, which holds the same ten names, so
			// notifying is enough.
			hotCityAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		LogUtil.verbose(tag, "onBackPressed-----isSearchPage::" + searchPageShown
				+ "__isLocationPage::" + locationPageShown);
		if (coverLayout.getVisibility() == View.VISIBLE) {
			coverLayout.setVisibility(View.GONE);
		}
		if (searchPageShown) {
			backButton.performClick();
		} else if (locationPageShown) {
			locationBackButton.performClick();
		}
	}

	/**
	 * Does nothing unless the page is attached. It posts to the UI thread because callers run on
	 * network threads, and hides the cover first. Outside the main activity it shows the
	 * lock-screen dialog with the same reload-and-gate retry as the in-page dialog. In the main
	 * activity it adds dialogView as an overlay child.
	 */
	private void showNetError() {
		LogUtil.verbose("tester", "fdjk");
		if (attached) {
			if (!context.toString().contains("MainActivity")) {
				post(new Runnable() {

					@Override
					public void run() {
						coverLayout.setVisibility(View.GONE);
						if (LockScreenActivity.getInstance() != null) {
							Button bt_retry = (Button) LockScreenActivity
									.getInstance()
									.showDialog(
											getResources().getString(
													R.string.dialogNeterror))
									.findViewById(R.id.bt_left);
							bt_retry.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									LockScreenActivity.getInstance()
											.dismissDialog();
									loadData2();
									canRetry = false;
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											if (retryPending) {
												showNetError();
												retryPending = false;
											}
											canRetry = true;
										}
									}, 3000);
								}
							});
						}
					}
				});
			} else {
				post(new Runnable() {

					@Override
					public void run() {
						coverLayout.setVisibility(View.GONE);
						((TextView) dialogView.findViewById(R.id.tv_dialog_text))
								.setText(getResources().getString(
										R.string.dialogNeterror));
						addView(dialogView);
					}
				});
			}
		}
	}
}
