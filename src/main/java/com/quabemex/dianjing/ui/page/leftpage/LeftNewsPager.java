/*
 * Shows one news category as a pull-to-refresh list: it fetches pages from the server, appends
 * them to the list, and opens a detail screen when an item is tapped. loadData resets the list and
 * asks for page 0, and each pull-up asks for the next page. The network callback runs off the UI
 * thread, so updateNewsList and showLoadError post their work to the list view. The flags
 * isPulling and isReload are shared by the callback, the posted runnables and reportExposure. They
 * decide whether a response replaces or extends newsList, whether the load listener is told, and
 * how exposure report ids are numbered. A click marks the item as read and reports a click id
 * built from the channel and the item position.
 */
package com.quabemex.dianjing.ui.page.leftpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.ApiConstants;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.bean.LeftNewsJsonBean;
import com.quabemex.dianjing.bean.PageNewsBean;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.adapter.LeftNewsListAdapter;
import com.quabemex.dianjing.ui.customview.pulltorefresh.LoadingLayout;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase.Mode;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.dianjing.ui.webView.NewsLeftActivity;
import com.quabemex.dianjing.ui.webView.WebNewsDetialPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.VersionUtil;
import com.quabemex.dianjing.util.download.CacheStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import wei.mark.standout.StandOutWindow;

public class LeftNewsPager extends BasePage2 implements OnItemClickListener {
	private String logTag = LeftNewsPager.class.getSimpleName();
	private int categoryId;
	/**
	 * Items in display order. Null entries are blank slots inserted by updateNewsList and skipped
	 * on click. Each loadData replaces this with a new list.
	 */
	private List<PageNewsBean> newsList;
	private PullToRefreshListView listView;
	private LeftNewsListAdapter newsAdapter;
	/**
	 * The most recently parsed page. The posted update, reportExposure and onItemClick all read
	 * it; onItemClick uses it for the channel name.
	 */
	private LeftNewsJsonBean newsData;
	/**
	 * Set while a request is in flight; both callback paths clear it to null.
	 */
	private Request newsRequest;
	private Category category;
	/**
	 * True while a pull gesture's load is running. Such loads skip the load listener and finish
	 * with onRefreshComplete instead.
	 */
	private boolean isPulling;
	/**
	 * True from loadData until the first page is shown. It makes updateNewsList clear the list and
	 * reportExposure restart its ids. updateNewsList resets it only after reportExposure has run.
	 */
	private boolean isReload;
	/**
	 * Zero-based page number sent as "page". endPull steps it back, so a failed page is requested
	 * again.
	 */
	private int pageIndex = 0;
	private View rootView;
	private RelativeLayout defaultBgLayout;
	/**
	 * Ids of news already opened. The adapter is built with this same set, and each click on a
	 * non-game item adds to it.
	 */
	private HashSet<String> readNewsIds;

	/**
	 * These starting ids match channel 0 in reportExposure. pageStatId is reported once per
	 * reload, and bidCounter numbers each exposed item.
	 */
	private int pageStatId = 40041;
	private int bidCounter = 60001;

	/**
	 * The category supplies the id and name used for requests and reports. readNewsIds is kept by
	 * reference.
	 */
	public LeftNewsPager(Context context, Category category,
			HashSet<String> readNewsIds) {
		super(context);
		this.category = category;
		this.readNewsIds = readNewsIds;
	}

	@Override
	public View createView() {
		// Inflation and listener binding happen once; later calls return the same view, so
		// loadData can call this freely.
		if (rootView == null) {
			rootView = View.inflate(context, R.layout.pager_left_news, null);

			listView = (PullToRefreshListView) rootView
					.findViewById(R.id.lv_left_news);

			// The mode is set to pulling from the end, which pairs with onPullUpToRefresh loading
			// the next page; the start labels below are set as well.
			listView.setMode(Mode.PULL_FROM_END);
			LoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
			startLabels.setPullLabel(context.getResources().getString(
					R.string.ptr_down_refresh_text));// 下拉刷新
			startLabels.setRefreshingLabel(context.getResources().getString(
					R.string.ptr_refreshing_text));// 正在刷新
			startLabels.setReleaseLabel(context.getResources().getString(
					R.string.ptr_release_to_refresh_text));// 释放立即刷新

			LoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(context.getResources().getString(
					R.string.ptr_up_to_getmore_text));
			endLabels.setRefreshingLabel(context.getResources().getString(
					R.string.ptr_loading_more_text));
			endLabels.setReleaseLabel(context.getResources().getString(
					R.string.ptr_release_to_getmore_text));

			defaultBgLayout = (RelativeLayout) rootView
					.findViewById(R.id.rl_left_default_bg);

			bindRefreshListeners();
		}

		return rootView;
	}

	/**
	 * 绑定刷新的监听
	 */
	private void bindRefreshListeners() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(refreshListener);
	}

	@Override
	public void loadData() {
		// The list must exist before the answer arrives, or updateNewsList drops it. The pager
		// builds the view only at its next layout, which a quick answer can beat.
		createView();
		// A fresh list on each load. The adapter receives the new reference through setNewsData on
		// the next update.
		newsList = new ArrayList<PageNewsBean>();
		LogUtil.debug("kongzhizhen category name ::" + category.getName()+"   Id::"+category.getId());
		categoryId = category.getId();
		pageIndex = 0;
		isReload = true;
		loadNewsPage(pageIndex);
	}

	/**
	 * The placeholder background is shown and the listener told only for a full load, not for a
	 * pull. The request carries category, page, page size and province, and the reply is handled
	 * off the UI thread.
	 */
	private void loadNewsPage(int pageIndex) {
		if (loadListener != null && !isPulling) {
			if(defaultBgLayout!=null) defaultBgLayout.setVisibility(View.VISIBLE);
			loadListener.onLoadStart();
		}
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("categoryId", String.valueOf(categoryId));
		parms.put("page", String.valueOf(pageIndex));
		parms.put("pagenum", String.valueOf(ApiConstants.RequestParams.defaultPageSize));
		parms.put("province",AppContext.province);

		newsRequest = ApiClient.requestWithParams(LeftNewsPageClient_new.TAG,
				ApiConstants.RequestParams.leftServiceHtml5Url, parms,
				new Callback() {

					@Override
					public void onResponse(Response response)
							throws IOException {
						// Cleared first, so the field does not keep pointing at a finished
						// request.
						newsRequest = null;
						if (response != null && response.body() != null) {
							// The body can be read only once, so the string is kept for both the
							// log and the parse.
							String result = response.body().string();
							LogUtil.log(logTag,
									"json数据异常引起左屏崩溃，json数据的字符串是：===》"
											+ result);
							// Text without any brace cannot be a JSON object, so it counts as a
							// failed load without trying to parse it.
							if (!result.contains("{")) {
								showLoadError();
							} else {

								// A parse failure returns here, so the result check below never
								// reads a page left from an earlier load.
								try {
									newsData = JSON.parseObject(result,
											LeftNewsJsonBean.class);
								} catch (JSONException e) {
									showLoadError();
									return;
								}
								// Only a result equal to the success string from resources counts.
								// Any other value, including null, goes to showLoadError.
								if (context.getResources().getString(
										R.string.msg_success_return_state).equals(
												newsData.getResult())) {
									// Without a list view the response is dropped and no listener
									// is told.
									if (listView != null) {
										updateNewsList();
									}
								} else {
									showLoadError();
								}
							}

						} else {
							LogUtil.log(logTag, "result is null\t" + response);
							showLoadError();
						}
					}

					@Override
					public void onFailure(Request request, IOException exception) {
						LogUtil.log(logTag,
								"请求失败，onFailure（），弹窗-----错误信息，左屏 loadNewsData()"
										+ exception.getMessage());
						newsRequest = null;
						// A failure is not reported when its message is null, empty, a cancel, a
						// closed or reset socket, or a failed connect to the listed host. In those
						// cases only a running pull is ended.
						if (exception.getMessage() != null
								&& !exception.getMessage().equals("")
								&& !"Canceled".equals(exception.getMessage())
								&& !"Socket closed".equals(exception
										.getMessage())
								&&!exception.getMessage().contains("Connection reset by peer")
								&& !exception.getMessage().contains(
										"failed to connect to service.example")) {
							showLoadError();
							LogUtil.logException(logTag, exception);
						} else if (isPulling) {
							// A swallowed error only ends the pull; the listener is not told.
							listView.post(new Runnable() {
								@Override
								public void run() {
									endPull();
								}
							});
						}
					}

				});
	}

	/**
	 * Runs on the UI thread through post, because its caller is a network callback. It merges
	 * newsData into newsList, refreshes the adapter, ends the pull or notifies the listener, then
	 * reports exposure.
	 */
	private void updateNewsList() {
		// 新加载的数据，加入到新闻集合中
		LogUtil.log(logTag, "initNewsData---------------------------");
		listView.post(new Runnable() {

			@Override
			public void run() {
				// newsList is null before loadData has run; then nothing is shown.
				if (newsList != null) {
					if (isReload) {
						newsList.clear(); // 重新加载后还是需要清除
					}
					// Blank slots are inserted only when the list starts empty, which is the first
					// page or a reload; a slot past the end of a short list is left out.
					if (newsList.size() == 0) {

						newsList.addAll(newsData.getP());

						if (AppConfig.ENABLE_LIST_ADS) {// 在固定位置插入空条目
							int adSlot = -1;
							if ("热点".equals(newsData.getCategoryName()))
								adSlot = 14;
							else if ("娱乐".equals(newsData.getCategoryName()))
								adSlot = 16;
							else if ("国际".equals(newsData.getCategoryName()))
								adSlot = 15;
							else if ("科技".equals(newsData.getCategoryName()))
								adSlot = 14;
							else if ("财经".equals(newsData.getCategoryName()))
								adSlot = 15;
							// Example: with ads on and category "娱乐", a first page of 20 items
							// gets a null at index 16. The list then holds 21 entries, and items
							// 16 to 19 move to positions 17 to 20.
							if (adSlot >= 0 && adSlot <= newsList.size())
								newsList.add(adSlot, null);
						}

					} else {
						// Later pages are appended after any blank slot, so slot positions stay
						// where the first page put them.
						newsList.addAll(newsData.getP());
					}

					// A page size of zero means the server has nothing more to send.
					if (newsData.getPsize() == 0) {// 服务器返回的信息为空 代表加载完成
						VersionUtil.showToast(AppContext.context, context.getResources()
								.getString(R.string.no_more_news));// 没有更多数据了...
					} else {
						// More entries than this page means earlier pages were already shown. So
						// "load completed" appears only for appended pages, and only while the
						// lock screen is on page 0.
						if (newsList.size()>newsData.getP().size()) {
							LogUtil.debug("LockScreenActivity.getInstance( "+LockScreenActivity.getInstance()+"  "+context.toString());
							if (LockScreenActivity.getInstance() != null
									&& LockScreenActivity.getInstance().currentPage == 0) {
								VersionUtil.showToast(AppContext.context, context.getResources()
										.getString(R.string.load_completed)); // 加载完成
							}
						}
					}

					LogUtil.debug("viewpager加载过数据后再次加载 空白 newsData的大小是：："
							+ newsList.size() + "___adapter=="
							+ newsAdapter);
					Log.d("viewpager空指针", "viewpager中数据bean中的数据集合大小是：----"
							+ newsData.getTop_ad().size());
					// The adapter is made once and reused; later loads pass the list again and
					// notify it.
					if (newsAdapter == null) {
						newsAdapter = new LeftNewsListAdapter(
								context, readNewsIds);
						newsAdapter.setNewsData(newsList,
								newsData.getCategoryName());
						listView.setAdapter(newsAdapter);
					} else {
						newsAdapter.setNewsData(newsList,
								newsData.getCategoryName());
						newsAdapter.notifyDataSetChanged();
					}

					// A pull ends its own indicator; a full load instead scrolls to the top and
					// reports success.
					if (isPulling) {
						listView.onRefreshComplete(); // 下拉刷新时，完成时刷新完成
						isPulling = false;
					} else {
						((ListView) listView.getRefreshableView()).setSelection(0);
						if (loadListener != null) {
							loadListener.onLoadSuccess();
						}
					}

					// The placeholder shown by loadNewsPage is hidden after a 300 ms delay.
					defaultBgLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							defaultBgLayout.setVisibility(View.GONE);
						}
					}, 300);
					
					// reportExposure must run before isReload is cleared, because it reads the
					// flag to restart ids and to decide whether ids may jump.
					reportExposure();
					isReload = false;
				}

			}
		});

	}

	/**
	 * 上报列表曝光数据
	 */
	private void reportExposure() {

		// On a reload the page id and first item id come from the channel index; an index outside
		// 0 to 14 keeps the previous values. The page report is sent once per reload.
		if (isReload) {
			// 重新加载时按频道重置上报id
			switch (LeftNewsPageClient_new.channelIndex) {
			case 0:
				pageStatId = 40041;
				bidCounter = 60001;
				break;
			case 1:
				pageStatId = 40042;
				bidCounter = 60501;
				break;
			case 2:
				pageStatId = 40043;
				bidCounter = 61001;
				break;
			case 3:
				pageStatId = 40044;
				bidCounter = 61501;
				break;
			case 4:
				pageStatId = 40045;
				bidCounter = 62001;
				break;
			case 5:
				pageStatId = 40046;
				bidCounter = 62501;
				break;
			case 6:
				pageStatId = 40047;
				bidCounter = 63001;
				break;
			case 7:
				pageStatId = 40048;
				bidCounter = 63501;
				break;
			case 8:
				pageStatId = 40049;
				bidCounter = 64001;
				break;
			case 9:
				pageStatId = 40050;
				bidCounter = 64501;
				break;
			case 10:
				pageStatId = 40051;
				bidCounter = 65001;
				break;
			case 11:
				pageStatId = 40052;
				bidCounter = 65501;
				break;
			case 12:
				pageStatId = 40062;
				bidCounter = 66001;
				break;
			case 13:
				pageStatId = 40017;
				bidCounter = 15010;
				break;
			case 14:
				pageStatId = 49602;
				bidCounter = 47501;
				break;
			default:
				break;
			}

			ApiClient.reportAction(AppContext.context, pageStatId, category.getName(),
					"");
		}
		// An empty page sends no item report and leaves bidCounter unchanged.
		if(newsData.getP().size()==0)return;
		StringBuffer bids_Str = new StringBuffer();
		StringBuffer btid_Str = new StringBuffer();


		// Both strings are built as brace lists such as "{60501,60502}", and the trailing comma is
		// removed after the loop.
		bids_Str.append("{");
		btid_Str.append("{");
		// The first item reuses the current counter and each later item adds one. Example: a
		// channel 1 reload with 3 items gives 60501, 60502, 60503, and the increment after the
		// loop leaves the counter at 60504 for the next page.
		for (int index = 0; index < newsData.getP().size(); index++) {
			if (index != 0)
				bidCounter++;

			// On appended pages, a counter that lands exactly on one of these values moves to
			// another range; reloads never jump. Example: channel 0 starts at 60001, so its 501st
			// exposed item would reach 60501 and be numbered 66605 instead.
			if (!isReload) { //上拉加载后，bid 跳到下一段
				switch (bidCounter) {
				case 68101:
					bidCounter = 21011;
					break;
				case 21012:
					bidCounter = 12023;
					bidCounter = 68101;
					break;
				case 60501:
					bidCounter = 66605;
					break;
				case 61001:
					bidCounter = 68101;
					break;
				case 61501:
					bidCounter = 69601;
					break;
				case 62001:
					bidCounter = 71101;
					break;
				case 62501:
					bidCounter = 72601;
					break;
				case 63001:
					bidCounter = 74100;
					break;
				case 63501:
					bidCounter = 75601;
					break;
				case 64001:
					bidCounter = 77101;
					break;
				case 64501:
					bidCounter = 78601;
					break;
				case 65001:
					bidCounter = 80101;
					break;
				case 65501:
					bidCounter = 81601;
					break;
				case 66001:
					bidCounter = 83101;
					break;
				case 66551:
					bidCounter = 84601;
					break;
				default:
					break;
				}

			}

			// 拼装逗号
			bids_Str.append(bidCounter + ",");

			// Items without a news id are sent as -1, so both lists keep the same length and
			// order.
			if (TextUtils.isEmpty(newsData.getP().get(index).getNewid())) {
				btid_Str.append("-1,");
			} else {
				btid_Str.append(newsData.getP().get(index).getNewid().trim() + ",");
			}
		}
		// Steps past the last id used, so the next appended page starts one higher.
		bidCounter++; // 下一次上报从下一个bid开始

		bids_Str.deleteCharAt(bids_Str.length() - 1);
		bids_Str.append("}");
		btid_Str.deleteCharAt(btid_Str.length() - 1);
		btid_Str.append("}");
		LogUtil.log("上报新闻数据测试------上报ID---bid==" + bids_Str.toString());
		LogUtil.log("上报新闻数据测试------新闻ID--btid==" + btid_Str.toString());
		HashMap<String, String> params_more_data = new HashMap<String, String>();
		// Both lists go into one event report, together with the fixed action label.
		params_more_data.put("bids[]", "" + bids_Str.toString());
		params_more_data.put("dingkaiaction", "左屏分类list曝光");
		params_more_data.put("btid[]", "" + btid_Str.toString());
		ApiClient.reportEventAction(params_more_data);

	}

	/**
	 * Pull-down only sets flags, so the next response replaces the list. Pull-up marks a pull and
	 * asks for the next page.
	 */
	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isPulling = true;
			isReload = true;
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Set before the request, so loadNewsPage skips the placeholder and the load listener.
			isPulling = true;
			pageIndex++;
			// 上拉加载下一页
			loadNewsPage(pageIndex);
		}

	};

	/**
	 * Ends a pull on the UI thread, so the indicator does not stay visible after an error, and the
	 * failed page is requested again on the next pull.
	 */
	private void endPull() {
		listView.onRefreshComplete(); // 下拉刷新时，完成时刷新完成
		isPulling = false;
		if (pageIndex > 0) {
			pageIndex--;
		}
	}

	/**
	 * Error 错误返回的结果
	 */
	private void showLoadError() {
		// Does nothing when the view has not been built. The work is posted because callers run on
		// the network thread.
		if (listView != null) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					if (isPulling) {
						endPull();
					}
					if (loadListener != null) {
						loadListener.onLoadFailed();
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count the list header, so entry 0 of newsList is row 1. Example: tapping row 4
		// reads entry 3.
		int fposition = position - 1; // 列表头部占一个位置

		// 空白条目不作为选择
		if (newsList.size() == 0 || newsList.get(fposition) == null)
			return;

		// Items flagged "y" open nothing and send no report.
		if ("y".equals(newsList.get(fposition).getIszh()))
			return;

		int maidianIdBase = 0;

		// The click id is this base plus the item position. Channels 0 to 4 step by 2000; channel
		// 2 gives 54001, so its item at position 3 reports 54004. Channels 5 to 12 switch base
		// from position 500 on, and other indexes keep 0.
		switch (LeftNewsPageClient_new.channelIndex) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			maidianIdBase = 50001 + LeftNewsPageClient_new.channelIndex * 2000;
			break;
		case 5:
			
			if(fposition <500) maidianIdBase= 43501;
			else maidianIdBase = 85601 ;// 在原maiaBase值基础上加上position值, 在加上偏移即可上报 +-------------
			break;
		case 6:
			if(fposition <500) maidianIdBase= 44001;
			else maidianIdBase = 87101 ;// 在原maiaBase值基础上加上position值, 在加上偏移即可上报 +-------------
			break;
		case 7:
			if(fposition <500) maidianIdBase= 44501;
			else maidianIdBase = 88601 ;// 在原maiaBase值基础上加上position值, 在加上偏移即可上报 +-------------
			break;
		case 8:
			if(fposition <500) maidianIdBase= 45001;
			else maidianIdBase = 90101 ;// 在原maiaBase值基础上加上position值, 在加上偏移即可上报 +-------------
			break;
		case 9:
			if(fposition <500) maidianIdBase= 45501;
			else maidianIdBase = 91601 ;// 在原maiaBase值基础上加上position值, 在加上偏移即可上报 +-------------
			break;
		case 10:
			if(fposition <500) maidianIdBase= 46001;
			else maidianIdBase = 93101 ;// 在原maiaBase值基础上加上position值, 在加上偏移即可上报 +-------------
			break;
		case 11:
			if(fposition <500) maidianIdBase= 46501;
			else maidianIdBase = 94601 ;// 在原maiaBase值基础上加上position值, 在加上偏移即可上报 +-------------
			break;
		case 12:
			if(fposition <500) maidianIdBase= 47001;
			else maidianIdBase = 96101 ;// 在原maiaBase值基础上加上position值, 在加上偏移即可上报 +-------------
			break;
		case 13:
			maidianIdBase = 17010;
			break;
		case 14:
			maidianIdBase = 98101;
			break;
		default:
			break;
		}

		Intent intent2;
		Bundle mbundle = new Bundle();

		PageNewsBean newsBean = newsList.get(fposition);
		String linkurl = newsBean.getLinkurl();
		String news_id = newsBean.getNewid();
		String newstitle = newsBean.getTitle();
		String newschannel = newsData.getCategoryName();// 新闻频道
		// 根据url进行webview正文页面打开的判断
		// 游戏详情webview
		if (linkurl.contains("gameurl://")) {
			// Game links open the game page and skip both the read mark and the click-id extras.
			intent2 = new Intent(context, GameWebviewActivity.class);
			intent2.putExtra("game", linkurl);
			mbundle.putInt("from", 2);

		} else {

			// Read ids are stored as one string joined by "#", starting from an empty string when
			// nothing is cached. Each click appends, even for an id already present.
			String oldStr = CacheStore.getString(context, CacheStore.hasReadNewsIdsKey);

			if (oldStr == null) {
				oldStr = "";
			}
			CacheStore.putString(context, CacheStore.hasReadNewsIdsKey, oldStr + "#"
					+ newsList.get(fposition).getNewid());
			readNewsIds.add(newsList.get(fposition).getNewid());
			// The list redraws after 1500 ms so the row shows as read.
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(newsAdapter!=null)
					newsAdapter.notifyDataSetChanged();
				}
			}, 1500);


			intent2 = new Intent(AppContext.context, NewsLeftActivity.class);

			intent2.putExtra("newsurl", linkurl);
			intent2.putExtra("newsid", news_id);
			intent2.putExtra("beantitle", newstitle);

			// The click id is sent as text, like the other extras.
			intent2.putExtra("beanid", "" + (maidianIdBase + fposition));
			
			intent2.putExtra("newschannel", newschannel);
			intent2.putExtra("newsposition", "" + fposition);// 新闻被点击的position

			mbundle.putInt("from", 0);
		}

		LogUtil.log("linkurllinkurl  " + linkurl);
		// Set before either way of opening the detail.
		AppContext.isNewsDetailOpen = true;

		// The context's text decides the path. If it contains "MainActivity", an activity is
		// started; otherwise the detail shows in a floating window, the intent goes unused and the
		// same values travel in the bundle.
		if (context.toString().contains("MainActivity")) {
			intent2.putExtras(mbundle);
			context.startActivity(intent2);
		} else {

			// 以悬浮窗打开新闻详情
			StandOutWindow.show(AppContext.context, WebNewsDetialPage.class, 0);

			mbundle.putString("newsurl", linkurl);
			mbundle.putString("newsid", news_id);
			mbundle.putString("beantitle", newstitle);

			mbundle.putString("beanid", "" + (maidianIdBase + fposition));
			mbundle.putString("newschannel", newschannel);
			mbundle.putString("newsposition", "" + fposition);
			// Sends the bundle to window id 0 with request code 1000, naming LockScreenActivity as
			// the sender.
			StandOutWindow.sendData(AppContext.context, WebNewsDetialPage.class,
					0, 1000, mbundle, LockScreenActivity.class, 0);

		}

		LogUtil.log("上报新闻数据测试------埋点id==" + (maidianIdBase + fposition)
				+ "__新闻标题==" + newsList.get(fposition).getTitle());
		// Sent for both game and news items, with the news id as the label.
		ApiClient.reportAction(AppContext.context, maidianIdBase + fposition,
				newsList.get(fposition).getNewid(), "");

	}
	
	@Override
	public void onDestroy() {
		// The list is cleared only when an adapter exists, which is after the first successful
		// page.
		if(newsAdapter!=null){
		newsAdapter.release(); 
		newsList.clear();
		}
	}
}
