/*
 * Shows a news screen. load() first fetches the category list and writes the category names onto
 * two radio-group navigation bars: one in the list header and one pinned bar that shows while
 * scrolling. It then fetches a page of news for the selected category into a pull-to-refresh list,
 * with a rolling top-ad pager above it. Network callbacks parse JSON and post UI work back through
 * post(). The shared flags isReloading and isRefreshing decide whether a response replaces or
 * extends newsList, and whether a failed load-more rolls pageNum back. stop() cancels requests
 * tagged with logTag, and onResume rebuilds the read-news ids from a '#'-joined CacheStore string.
 */
package com.quabemex.dianjing.ui.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.ApiConstants;
import com.quabemex.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.dianjing.bean.LeftNewsJsonBean;
import com.quabemex.dianjing.bean.PageNewsBean;
import com.quabemex.dianjing.ui.LeftNewsMoreActivity;
import com.quabemex.dianjing.ui.adapter.LeftNewsListAdapter;
import com.quabemex.dianjing.ui.base.BasePage;
import com.quabemex.dianjing.ui.customview.RollViewPager;
import com.quabemex.dianjing.ui.customview.pulltorefresh.LoadingLayout;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.dianjing.ui.webView.NewsLeftActivity;
import com.quabemex.dianjing.util.DensityUtil;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.download.CacheStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 资讯左屏展示页
 */
public class LeftNewsPageClient extends BasePage implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Both constructors call initView, so every view field is set before load() or any listener
	 * can run.
	 */
	public LeftNewsPageClient(Context context) {
		super(context);
		initView(context);
	}

	public LeftNewsPageClient(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Replaced by a fresh dialog on every shown error; stop() closes whichever one is current.
	 */
	private AlertDialog errorDialog;

	/**
	 * Passed as the tag of every request made here and to ApiClient.cancelByTag, so one call
	 * covers this page's category and news requests.
	 */
	private String logTag = LeftNewsPageClient.class.getSimpleName();

	private LeftNewsCategoryJsonBean categoryBean; // 分类list
	private LeftNewsJsonBean newsBean; // 页面新闻数据
	private LeftNewsListAdapter adapter; // listview的适配器

	// 顶部分类导航条出现的位置，会根据像素密度计算
	private int checkBarPosition = DensityUtil.dip2px(AppContext.appContext,
			getResources().getDimension(R.dimen.flow_check_bar_position));
	/**
	 * Last selected button id; initCheckBar compares it with R.id.rb_1. It starts at 0, which no
	 * resource id equals, so the first category load goes through setChecked and onCheckedChanged.
	 */
	private int checkedId; // int 编号Id用于切换分类时判断状态
	/**
	 * Set in initView, set again in load() when no successful data is held, and cleared after the
	 * first successful initNewsData.
	 */
	private boolean isFirstLoad = false; // 是否第一次加载，是则显示默认背景
	private boolean isRefreshing; // 布尔值判断是否正在刷新，页面停止时结束刷新
	/**
	 * When true, the next successful news response replaces newsList and scrolls to the top; when
	 * false, the response is appended.
	 */
	private boolean isReloading; // 布尔值判断是否正在刷新或切换分类加载
	/**
	 * Incremented by pull-up, reset to 0 by onCheckedChanged, and decremented again when a
	 * load-more request fails.
	 */
	private int pageNum = 0; // 页数，默认20条/页，刷新加载则从第一页开始，第一页的pn为0
	private PullToRefreshListView listView; // 新闻列表展示
	private RadioGroup listRadioGroup; // 列表头部的分类导航
	private RadioGroup topRadioGroup; // 顶部的分类导航
	private String categoryName; // 新闻的分类名称
	private int categoryId; // 新闻的分类编号
	private Context context; // 从外部传入的上下文
	/**
	 * Shared with the adapter, which uses it to mark items the user has opened; entries are only
	 * ever added.
	 */
	private HashSet<String> readNewsIds; // 已经读过的新闻id
	/**
	 * Set by load() and cleared by stop(); showNetError only opens a dialog while this is true.
	 */
	private boolean isActive; // 用于判断页面逻辑是否活动中，只有当前活动的页面需要提示错误信息：Dialog
	private View coverView; // 切换分类，加载进行之前的全屏遮盖(空)
	private RelativeLayout defaultBgView; // 首次加载时显示的默认背景
	private LinearLayout checkBar; // 放分类导航的头部Bar，用于在列表往上滑动时暂时置于顶部，用于使用户方便随时在新闻的各个分类中切换
	private View whiteBgView; // 切换分类，加载过程中的全屏遮盖(白屏)

	// 用于判断listview滑到的当前位置
	private int listLocationY;
	// 存放listview顶部分类导航栏的坐标位置
	private int[] listLocation = new int[2];

	/**
	 * Assigned on each request and set back to null in every callback.
	 */
	private Request request; // 请求对象在加载网络时生成

	// 列表滑动时根据列表头部分类导航的位置控制顶部分类导航条的显示
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The pinned bar shows once the header radio group has scrolled above
			// checkBarPosition. With checkBarPosition 100, a group at y=60 gives -40, so the bar
			// is visible; at y=150 with firstVisibleItem 0 or 1 it is hidden. Once
			// firstVisibleItem exceeds 1, the bar is shown whatever y is reported.
			if (listRadioGroup != null && checkBar != null) {
				// Reuses one two-element array on every scroll event; index 1 holds the y
				// coordinate in window pixels.
				listRadioGroup.getLocationInWindow(listLocation);
				listLocationY = listLocation[1];
				if ((listLocationY - checkBarPosition) < 0) {// 分类导航距离顶部checkBarPosition的距离,负数为已超过
					checkBar.setVisibility(View.VISIBLE);
				} else if ((listLocationY - checkBarPosition) >= 0
						&& firstVisibleItem <= 1) {
					checkBar.setVisibility(View.GONE);
				} else if (firstVisibleItem > 1) {
					checkBar.setVisibility(View.VISIBLE);
				}
			}
		}

	};
	// 是否顶部广告已经加载成功的标志，用于控制轮播
	private boolean isTopAdReady;
	// 左屏顶部广告轮播控件
	private RollViewPager topViewPager;
	// 左屏顶部广告轮播的广告描述
	private TextView topDescView;
	// 图片加载的显示选项
	private DisplayImageOptions imageOptions;

	// 两个分类导航栏互相同步选中状态时的开关
	private boolean listSyncEnabled = true, topSyncEnabled = true;
	// 左屏顶部广告点击的事件
	private RollViewPager.OnItemClickListener topAdClickListener = new RollViewPager.OnItemClickListener() {
		@Override
		public void onItemClick(int currPosition) {
			String url = newsBean.getTop_ad()
					.get(currPosition).getLinkurl();
			Intent intent = null;
			if (url.contains("gameurl://")) {
				intent = new Intent(context, GameWebviewActivity.class);
				intent.putExtra("game", url);
				intent.putExtra("from", 1);
			} else {
				intent = new Intent(context, NewsLeftActivity.class);
				intent.putExtra("newsurl", url);
			}
			context.startActivity(intent);

		}
	};
	// 下拉刷新和上拉加载更多的监听类
	public PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新：刷新即重新加载第一页。
			isReloading = true;
			isRefreshing = true;
			// Always restarts at page 0 with isReloading set, so the result replaces the list
			// instead of appending to it.
			loadNewsData2(categoryId, 0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上拉加载更多：加载下一页。
			pageNum++;
			isRefreshing = true;
			loadNewsData2(categoryId, pageNum);
		}
	};
	private List<PageNewsBean> newsList = new ArrayList<PageNewsBean>();

	/**
	 * Builds the image options, inflates the layout and wires listeners, in that order. The list
	 * header is inflated separately and added with addHeaderView, so its radio group scrolls with
	 * the list.
	 */
	private void initView(Context context) {
		Log.d(logTag, "initView\u6267\u884c\u4e86-----------------");
		isFirstLoad = true;

		this.context = context;
		this.imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.ic_defaultic).showImageForEmptyUri(R.drawable.ic_defaultic)
				.showImageOnFail(R.drawable.ic_defaultic).bitmapConfig(Bitmap.Config.RGB_565).build();

		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.left_layout_client, this, true);

		checkBar = (LinearLayout) root.findViewById(R.id.ll_top_check_bar);
		listView = (PullToRefreshListView) root
				.findViewById(R.id.lv_left_news);
		// Only the pull-from-end gesture (load more) is enabled on the list.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);

		// The proxy for (true, false) labels the start (pull-down) indicator; the proxy for
		// (false, true) below labels the end (pull-up) indicator.
		LoadingLayout aboveLayout = listView.getLoadingLayoutProxy(true, false);
		aboveLayout.setPullLabel(getResources().getString(
				R.string.ptr_down_refresh_text));
		aboveLayout.setRefreshingLabel(getResources().getString(R.string.ptr_refreshing_text));
		aboveLayout.setReleaseLabel(getResources().getString(
				R.string.ptr_release_to_refresh_text));

		LoadingLayout belowLayout = listView.getLoadingLayoutProxy(false, true);
		belowLayout.setPullLabel(getResources().getString(R.string.ptr_up_to_getmore_text));
		belowLayout.setRefreshingLabel(getResources().getString(
				R.string.ptr_loading_more_text));
		belowLayout.setReleaseLabel(getResources().getString(
				R.string.ptr_release_to_getmore_text));

		topRadioGroup = (RadioGroup) root.findViewById(R.id.rg_top_left_page);
		coverView = root.findViewById(R.id.cover);
		whiteBgView = root.findViewById(R.id.white_bg);
		LinearLayout headOfListView = (LinearLayout)inflater.inflate(R.layout.left_news_list_head, null, false);
		listRadioGroup = (RadioGroup) headOfListView.findViewById(R.id.rg_list);

		topViewPager = (RollViewPager) headOfListView.findViewById(R.id.vp_left_top);
		listView.setOnItemClickListener(this);
		topDescView = (TextView) headOfListView.findViewById(R.id.tv_top_news_desc);
		// 更多按钮
		Button bt_more_list = (Button) headOfListView.findViewById(R.id.bt_more_list);
		Button bt_more_top = (Button) root.findViewById(R.id.bt_more_top);
		
		bt_more_list.setOnClickListener(this);
		bt_more_top.setOnClickListener(this);
		
		((ListView) listView.getRefreshableView()).addHeaderView(headOfListView);
		listRadioGroup.setOnCheckedChangeListener(this);
		topRadioGroup.setOnCheckedChangeListener(this);
		readNewsIds = new HashSet<String>();// init已读新闻id集合
		defaultBgView = (RelativeLayout) root.findViewById(R.id.rl_left_default_bg);// 获取默认背景的显示控件
	}

	/**
	 * Marks the page active and resumes the ad roll if ads already arrived. Every call then
	 * refetches the categories, even when data is already held.
	 */
	@Override
	public void load() {
		isActive = true;
		if (isTopAdReady) {
			topViewPager.startRoll2(); // 启动轮播图
		}
		// A missing bean, a result other than the success string, or an empty page (psize 0) all
		// count as having no usable data, so the default background will cover the screen again.
		if (newsBean == null
				|| !this.getResources().getString(
						R.string.msg_success_return_state)
						.equals(newsBean.getResult()) || newsBean.getPsize() == 0) {
			isFirstLoad = true;
		}
		LogUtil.debug(logTag, "\u5de6\u5c4f\u65b0\u95fbload\u6267\u884c\u4e86=========================");
		loadCategories();

	}

	/**
	 * Stops the ad roll, closes the dialog and ends a pending refresh before cancelling requests,
	 * so the list indicator does not stay spinning after the page leaves.
	 */
	@Override
	public void stop() {
		LogUtil.debug(logTag, "\u5de6\u5c4f\u65b0\u95fbSTOP\u6267\u884c\u4e86=========================");
		isActive = false;
		topViewPager.stopRoll();
		if (errorDialog != null) {
			errorDialog.hide();
			errorDialog.dismiss();
		}
		if (isRefreshing && listView != null) {
			listView.onRefreshComplete();
			isRefreshing = false;
		}
		// Any callback that still arrives afterwards sees isActive false, so showNetError only
		// tidies the list instead of opening a dialog.
		ApiClient.cancelByTag(logTag);
	}

	private void emptyHook() {
	}

	// 加载新闻分类类型
	private void loadCategories() {
		// Fetches the category list; on success it hands over to initCheckBar, and on any parse or
		// status failure it goes to showNetError.
		LogUtil.debug(logTag, "\u5de6\u5c4f\u65b0\u95fbloadCategorys\u6267\u884c\u4e86=========================");
		// The cover goes up before the request and is hidden by initNewsData on success or by
		// showNetError when inactive.
		coverView.setVisibility(View.VISIBLE);
		if (isFirstLoad) {
			defaultBgView.setVisibility(View.VISIBLE);
		} else {
			defaultBgView.setVisibility(View.GONE);
		}
		request = ApiClient.requestWithParams(logTag,
				ApiConstants.RequestParams.newsCategoryUrl, null, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						request = null;
						if (response == null || response.body() == null) {
							// 响应为空时提示网络错误
							showNetError();
							LogUtil.debug(
									logTag,
									"result is null\t" + response);
							return;
						}
						String json = response.body().string();
						LogUtil.print(logTag + "\u83b7\u53d6\u7684json\u5185\u5bb9\uff0cjson\u6570\u636e\u7684\u5b57\u7b26\u4e32\u662f\uff1a===\u300b" + json);
						// A quick check that rejects plain-text or HTML bodies before fastjson
						// parses them.
						if (!json.contains("{")) {
							// 返回内容不是json时提示网络错误
							showNetError();
							return;
						}
						try {
							categoryBean = JSON.parseObject(json,
									LeftNewsCategoryJsonBean.class);
						} catch (JSONException ex) {
							showNetError();
							return;
						}
						// The category response is judged by its msg field, while the news
						// response is judged by its result field.
						if (!getResources().getString(
								R.string.msg_success_return_state).equals(
								categoryBean.getMsg())) {
							// 返回状态不是成功时提示网络错误
							showNetError();
							return;
						} else {
							// 根据新闻分类加载相应的分类标签
							initCheckBar();
						}
						
					}
					
					@Override
					public void onFailure(Request request2, IOException e) {
						LogUtil.debug(
								logTag,
								"\u8bf7\u6c42\u5931\u8d25\uff0conFailure\uff08\uff09\uff0c\u5f39\u7a97-----\u9519\u8bef\u4fe1\u606f\uff0c\u5de6\u5c4f loadCategorys()"
										+ e.getMessage());
						request = null;
						// A matched message ends the callback silently with no dialog. These
						// include the "Canceled" and "Socket closed" messages seen when a call is
						// cancelled, plus two connection errors matched by substring.
						if ("Canceled".equals(e.getMessage()) || "Socket closed".equals(e.getMessage()) 
								|| (e.getMessage() != null && e.getMessage().contains("Connection reset by peer")) 
								|| (e.getMessage() != null && e.getMessage().contains("failed to connect to api.demo-service.example"))) {
							return;
						}
						showNetError();
						LogUtil.error(logTag, e);
						
						
					}
				});
	}

	// title条分类分类
	private void initCheckBar() {
		LogUtil.debug(logTag, "\u5de6\u5c4f\u65b0\u95fbinitCheckNewsBar()\u6267\u884c\u4e86=========================");
		// Runs on the UI thread because this is called from a network callback.
		post(new Runnable() {
			@Override
			public void run() {
						// 根据新闻分类加载相应的分类标签
						for (int i = 0; i < topRadioGroup.getChildCount(); i++) {
							RadioButton rb = (RadioButton) topRadioGroup
									.getChildAt(i);
							RadioButton rb1 = (RadioButton) listRadioGroup
									.getChildAt(i);
							LogUtil.print("\u6b63\u5f0f\u5305\u51fa\u9519-----Category \u7684\u96c6\u5408\u5927\u5c0f====\u300b"+categoryBean.getCategorys().size());
							rb.setText(categoryBean.getCategorys().get(i).getName());
							rb1.setText(categoryBean.getCategorys().get(i)
									.getName());
						}
				// The stored categoryId is reused here, so a reload after load() keeps the
				// category chosen earlier.
				int currCheckId = checkedId;
				LogUtil.debug(
						logTag,
						"currCheckId==" + currCheckId + "__isFirstLoad=="
								+ isFirstLoad + "__R.id.rb_1=="
								+ R.id.rb_1);
				// Checking a RadioButton that is already checked fires no change event, so when
				// rb_1 is current the first page is loaded directly.
				if (currCheckId == R.id.rb_1) {// 当前rb是第一个
					LogUtil.debug(logTag, "isFirstLoad \u4e3afalse\uff0c\u4e14\u5f53\u524drb\u662f\u7b2c\u4e00\u4e2a \u76f4\u63a5\u52a0\u8f7d\u7b2c\u4e00\u9875\uff0c\u4e0d\u9009\u62e9rg");
					isReloading = true;
					loadNewsData2(categoryId, 0);
				} else {
					// Checking rb_1 in the list group fires onCheckedChanged, which syncs the top
					// group and calls selectCategory.
					RadioButton rb = (RadioButton) listRadioGroup
							.findViewById(R.id.rb_1);
					// 选中第一个分类，由onCheckedChanged加载数据
					rb.setChecked(true);
				}
				
			}
		});
	}

	/*
	 * 两个分类导航栏互相同步选中状态，并按选中的分类加载新闻
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogUtil.debug(logTag, "\u5de6\u5c4f\u65b0\u95fbonCheckedChanged\u6267\u884c\u4e86=========================");
		// During the first load the default background already covers the screen, so the white
		// cover is only used for later category switches.
		if(!isFirstLoad){
			whiteBgView.setVisibility(View.VISIBLE);
		}
		// A request still in flight for the old category is cancelled, so its response cannot
		// overwrite the new one.
		if (isReloading || isRefreshing) {
			ApiClient.cancelByTag(logTag);
		}
		isReloading = true;
		pageNum = 0;
		// 当选择了list导航栏中的一个选项时，若enable为true，则更新top导航栏的选项，分类搜索则取决于分类类型
		if (group == listRadioGroup && listSyncEnabled) {
			Log.d("\u5bfc\u822a\u680f\u540c\u6b65","list\u5bfc\u822a\u680f\u70b9\u51fb\u4e86-----------------------");
			topSyncEnabled = false;
			// Relies on both groups holding buttons with the same ids rb_1 to rb_4.
			RadioButton rbOnTop = (RadioButton) topRadioGroup
					.findViewById(checkedId);
			if (rbOnTop != null) {
				rbOnTop.setChecked(true);
			}
			topSyncEnabled = true;
			selectCategory(checkedId);
		}
		if (group == topRadioGroup && topSyncEnabled) {
			Log.d("\u5bfc\u822a\u680f\u540c\u6b65","top\u5bfc\u822a\u680f\u70b9\u51fb\u4e86-----------------------");
			listSyncEnabled = false;
			RadioButton rbOnList = (RadioButton) listRadioGroup
					.findViewById(checkedId);
			if (rbOnList != null) {
				rbOnList.setChecked(true);
			}
			listSyncEnabled = true;
			selectCategory(checkedId);
		}
	}

	/**
	 * Maps rb_1 to rb_4 onto categories 0 to 3, records the id and name, and loads page 0; any
	 * other id is ignored.
	 */
	private void selectCategory(int checkedId) {
		switch (checkedId) {
		case R.id.rb_1:
			this.checkedId = R.id.rb_1;
			categoryId = categoryBean.getCategorys().get(0).getId();
			categoryName = categoryBean.getCategorys().get(0).getName();
			loadNewsData2(categoryId, 0);
			break;
		case R.id.rb_2:
			this.checkedId = R.id.rb_2;
			categoryId = categoryBean.getCategorys().get(1).getId();
			categoryName = categoryBean.getCategorys().get(1).getName();
			loadNewsData2(categoryId, 0);
			break;
		case R.id.rb_3:
			this.checkedId = R.id.rb_3;
			categoryId = categoryBean.getCategorys().get(2).getId();
			categoryName = categoryBean.getCategorys().get(2).getName();
			loadNewsData2(categoryId, 0);
			break;
		case R.id.rb_4:
			this.checkedId = R.id.rb_4;
			categoryId = categoryBean.getCategorys().get(3).getId();
			categoryName = categoryBean.getCategorys().get(3).getName();
			loadNewsData2(categoryId, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the query categoryId, page, pagenum (the default page size) and province. For
	 * example, category 7 on page 2 sends page="2".
	 */
	private void loadNewsData2(int categoryId, int pageNum) {
		LogUtil.debug(logTag, "\u5de6\u5c4f\u65b0\u95fbloadNewsData()\u6267\u884c\u4e86=========================");

		// During pull-up the cover stays hidden, so the current list remains visible while the
		// next page loads.
		if ((coverView.getVisibility() == View.GONE) && !isRefreshing) {
			coverView.setVisibility(View.VISIBLE);
		}
		HashMap<String, String> parms = new HashMap<String, String>();
		try {
			parms.put("categoryId",
					String.valueOf(categoryId));
			parms.put("page",
					String.valueOf(pageNum));
			parms.put("pagenum",
					String.valueOf(ApiConstants.RequestParams.defaultPageSize));
			parms.put("province",
					AppContext.province);
			request = ApiClient.requestWithParams(logTag,
					ApiConstants.RequestParams.leftServiceHtml5Url, parms,
					new Callback() {
						@Override
						public void onResponse(Response response) throws IOException {
							request = null;
							// An empty response here ends without a dialog and without resetting
							// any flag.
							if (response == null || response.body() == null) {
								LogUtil.debug(
										logTag,
										"result is null\t" + response);
								return;
							}
							String json = response.body().string();
							LogUtil.debug(
									logTag,
									"json\u6570\u636e\u5f02\u5e38\u5f15\u8d77\u5de6\u5c4f\u5d29\u6e83\uff0cjson\u6570\u636e\u7684\u5b57\u7b26\u4e32\u662f\uff1a===\u300b"
											+ json);
							if (!json.contains("{")) {
								// 返回内容不是json时提示网络错误
								showNetError();
								return;
							}
							try {
								newsBean = JSON.parseObject(json,
										LeftNewsJsonBean.class);
							} catch (JSONException ex) {
								showNetError();
								return;
							}

							// Only a result field equal to the success string leads to
							// initNewsData; anything else goes to showNetError.
							if (!getResources().getString(
									R.string.msg_success_return_state).equals(
									newsBean.getResult())) {
								showNetError();
								return;
							} else {
								// 更新加载新闻数据
								initNewsData();
							}
							
						}
						@Override
						public void onFailure(Request request2, IOException e) {
							LogUtil.debug(
									logTag,
									"\u8bf7\u6c42\u5931\u8d25\uff0conFailure\uff08\uff09\uff0c\u5f39\u7a97-----\u9519\u8bef\u4fe1\u606f\uff0c\u5de6\u5c4f loadNewsData()"
											+ e.getMessage());
							request = null;
							// The same silent-ignore rule as the category request.
							if ("Canceled".equals(e.getMessage()) || "Socket closed".equals(e.getMessage()) 
									|| (e.getMessage() != null && e.getMessage().contains("Connection reset by peer")) 
									|| (e.getMessage() != null && e.getMessage().contains("failed to connect to api.demo-service.example"))) {
								return;
							}else if(isReloading || isRefreshing){
								post(new Runnable(){
									@Override
									public void run() {
										if (!isReloading) {
											LeftNewsPageClient.this.pageNum--;
										}
										listView.onRefreshComplete();
										isReloading = false;
										isRefreshing = false;
									}
								});
							}
							showNetError();
							LogUtil.error(logTag, e);
						}
					});
		} catch (JSONException e) {
			request = null;
			showNetError();
		}
	}

	/**
	 * Posted to the UI thread. It merges the page into newsList, rebuilds the ad pager, updates or
	 * creates the adapter, lowers every cover and clears the flags.
	 */
	private void initNewsData() {
		LogUtil.debug(logTag, "\u5de6\u5c4f\u65b0\u95fbinitNewsData()\u6267\u884c\u4e86=========================");
		post(new Runnable() {
			@Override
			public void run() {
				// A reload clears the list first, so 20 old plus 20 new items gives 20; an append
				// gives 40.
				if (isReloading) {
					newsList.clear();
				}
				newsList.addAll(newsBean.getP());
				
				// An empty page still updates the list and ads, and adds a toast saying there is
				// no more news.
				if(newsBean.getPsize() == 0){
					Toast.makeText(context, getResources().getString(R.string.no_more_news),   Toast.LENGTH_SHORT).show();
				}
					Log.d("viewpager\u7a7a\u6307\u9488","viewpager\u4e2d\u6570\u636ebean\u4e2d\u7684\u6570\u636e\u96c6\u5408\u5927\u5c0f\u662f\uff1a----"+newsBean.getTop_ad().size());
					// The pager is rebuilt from this response's top ads on every successful load,
					// including load-more pages.
					topViewPager.clearAdapter();
					topViewPager.setTopAds(newsBean.getTop_ad());
					topViewPager.setDescView(topDescView);
					isTopAdReady = true; // 标志顶部广告已经加载成功
					topViewPager.startRoll2();
					topViewPager.setOnItemClickListener(topAdClickListener);
				// The adapter is created lazily on the first success, and later calls pass the
				// same newsList instance again.
				if (adapter == null) {
					adapter = new LeftNewsListAdapter(context, readNewsIds);
					adapter.setNewsData(newsList, newsBean.getCategoryName());
					listView.setAdapter(adapter);
				} else {
					adapter.setNewsData(newsList, newsBean.getCategoryName());
					adapter.notifyDataSetChanged();
				}
				listView.setOnScrollListener(scrollListener);
				coverView.setVisibility(View.GONE);
				listView.onRefreshComplete();
				whiteBgView.setVisibility(View.GONE);
				defaultBgView.setVisibility(View.GONE);
				// After a reload or category switch the list jumps back to its first row.
				if (isReloading) {
					LogUtil.print("\u5feb\u901f\u6ed1\u52a8\uff0c\u89d2\u6807\u8d8a\u754c----\u5224\u65adisReloading=true\uff0c\u628alist\u8df3\u8f6c\u5230\u7b2c\u4e00\u4e2a\u6761\u76ee460");
					((ListView) listView.getRefreshableView()).setSelection(0);
					isReloading = false;
				}
				isFirstLoad = false;
				isRefreshing = false;
				// Cancels any remaining requests tagged with logTag once this response has been
				// applied.
				ApiClient.cancelByTag(logTag);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both "more" buttons open the same activity and pass the whole category bean as a
		// Serializable extra.
		Intent intent = new Intent(context, LeftNewsMoreActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("LeftNewsCategoryJsonBean", categoryBean);
		intent.putExtras(bundle);
		context.startActivity(intent);

	}

	// 列表的点击事件：打开新闻或游戏页面，位置需减去列表的两个头部
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For example, list position 2 becomes index 0, and positions 0 and 1 return without
		// action.
		position = position - 2;
		if (position < 0) {
			return;
		}
		// Items whose iszh is "y" do nothing when tapped.
		if(!"y".equals(newsList.get(position).getIszh())){
			String url = newsList.get(position).getLinkurl();
			Intent intent = null;
			if(url.contains("gameurl://")){
				intent = new Intent(context,
						GameWebviewActivity.class);
				intent.putExtra("game", url);
				intent.putExtra("from",1);
				
			}else{
				// 当点击时，往已读id的集合中添加当前position当前新闻的id，若已经存在，则不添加
				if (!readNewsIds.contains((String) newsList.get(position).getNewid())) {// 判断集合中是否包含当前id，若无，则添加相应listview位置上的新闻id
					readNewsIds.add(newsList.get(position).getNewid());// 已读新闻id集合中添加当前新闻的id
					String ids = CacheStore.getString(context,
							CacheStore.hasReadNewsIdsKey);// 缓存中获取已读新闻的id,为第一次进入应用时到此获取的值为空
					ids = ids == null ? "" : ids;
					CacheStore.putString(context,
							CacheStore.hasReadNewsIdsKey, ids + "#"
									+ newsList.get(position).getNewid());// 缓存中存入已读新闻id
					// Refreshes the rows so the adapter can redraw the item as read.
					adapter.notifyDataSetChanged();// 刷新list
				}
				intent = new Intent(context, NewsLeftActivity.class);
				intent.putExtra("newsurl", url);
			}
			context.startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		LogUtil.debug(logTag, "onResume\u65b9\u6cd5\u6267\u884c\u4e86=============================================================");
		if (readNewsIds != null) {// 进入左屏新闻，将缓存里的已读新闻id集合初始化
			String ids = CacheStore.getString(context,
					CacheStore.hasReadNewsIdsKey);// 获取缓存中已读新闻的id集合
			if (ids != null) {
				// Splitting "#42#57" yields an empty first piece, which the isEmpty check skips.
				String[] idsArr = ids.split("#");
				for (String id : idsArr) {
					if (!TextUtils.isEmpty(id)) {
						readNewsIds.add(id);
					}
				}
			}
			if (adapter != null) {// 当adapter已生成时
				adapter.setReadNewsIds(readNewsIds);
				LogUtil.debug(logTag, "\u4ece\u65b0\u95fb\u8be6\u60c5\u8fd4\u56de\u540e\uff0c\u66f4\u65b0\u4e86 \u5df2\u8bfb\u65b0\u95fb\u5217\u8868------------------");
			}
		}
	}

	private void showNetError() {
		// Posted because callers run on network threads.
		post(new Runnable() {
			@Override
			public void run() {
				// When inactive, it only ends a running refresh and hides the cover, so a stopped
				// page never shows a dialog.
				if(!isActive){
					if (listView!=null && listView.isRefreshing()) {
						listView.onRefreshComplete();
						isRefreshing = false;
					}
					coverView.setVisibility(View.GONE);
					return;
				}
				// Both branches build the same dialog; the else branch first dismisses the
				// previous one so only one stays on screen.
				if (errorDialog == null) {
					errorDialog = new AlertDialog.Builder(getContext()).setTitle(
							getResources().getString(R.string.WarmTishi))
							.setCancelable(false)
							.setMessage(getResources().getString(R.string.dialogNeterror))
							.setPositiveButton(getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).setNegativeButton(getResources().getString(R.string.lockpattern_retry_button_text),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Retry marks the load as first again and restarts
											// from the category request, so the default background
											// returns.
											isFirstLoad = true;
											loadCategories();
										}
									}).create();
					errorDialog.show();
				} else {
					errorDialog.dismiss();
					errorDialog = new AlertDialog.Builder(getContext()).setTitle(
							getResources().getString(R.string.WarmTishi))
							.setCancelable(false)
							.setMessage(getResources().getString(R.string.dialogNeterror))
							.setPositiveButton(getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).setNegativeButton(getResources().getString(R.string.lockpattern_retry_button_text),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											isFirstLoad = true;
											loadCategories();
										}
									}).create();
					errorDialog.show();
				}
			}
		});
	}

}
