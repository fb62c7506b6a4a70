/*
 * Shows one category's news as a paged, pull-to-load-more list. onCreate gets the category id and
 * name from the intent, and loadNews sends an async request for one page. The request callbacks
 * either hand the parsed page to showNews or call endLoadingMore and showNetworkError; all three
 * do their view work through runOnUiThread. The flags isRefreshing and isLoadingMore and the
 * counter pageNum are shared between the refresh listener, the error dialog and those UI
 * runnables. Read news ids live in a HashSet that the adapter also uses, and they are kept in
 * CacheStore as one '#'-joined string.
 */
package com.quabemex.dianjing.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.ApiConstants;
import com.quabemex.dianjing.bean.LeftNewsJsonBean;
import com.quabemex.dianjing.bean.PageNewsBean;
import com.quabemex.dianjing.ui.adapter.LeftNewsListAdapter;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.customview.pulltorefresh.LoadingLayout;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.dianjing.ui.webView.NewsLeftActivity;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.download.CacheStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 某个分类的新闻列表页面
 */
public class LeftCategoryNewsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Passed to ApiClient as the request tag and used as the log tag.
	 */
	private String logTag = LeftCategoryNewsActivity.class.getSimpleName();
	
	private DisplayImageOptions imageOptions;
	
	/**
	 * Holds the last parsed response. showNews later swaps its page list for the accumulated
	 * newsList.
	 */
	private LeftNewsJsonBean newsJson;
	private LeftNewsListAdapter newsAdapter;
	/**
	 * Grows by one page per successful load. It is cleared only when isRefreshing is set, so pages
	 * build up in request order.
	 */
	private List<PageNewsBean> newsList;
	
	private int categoryId;
	private String categoryName;
	
	private TextView titleView;
	private PullToRefreshListView newsListView;
	private RelativeLayout coverLayout;
	
	private AlertDialog errorDialog;
	
	private Request newsRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_category_news);
		initViews();
		initData();
	}
	
	private void initViews(){
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.ic_defaultic)
				.showImageForEmptyUri(R.drawable.ic_defaultic)
				.showImageOnFail(R.drawable.ic_defaultic)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		coverLayout = (RelativeLayout) findViewById(R.id.cover);
		newsListView = (PullToRefreshListView) findViewById(R.id.lv_left_news);
		// Only the pull-up gesture from the list end is enabled, and it drives onPullUpToRefresh
		// to load the next page.
		newsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		newsListView.setOnRefreshListener(refreshListener);
		
		LoadingLayout startLabels = newsListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getResources().getString(R.string.ptr_down_refresh_text));
        startLabels.setRefreshingLabel(getResources().getString(R.string.ptr_refreshing_text));
        startLabels.setReleaseLabel(getResources().getString(R.string.ptr_release_to_refresh_text));
        LoadingLayout endLabels = newsListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.ptr_up_to_getmore_text));
        endLabels.setRefreshingLabel(getResources().getString(R.string.ptr_loading_more_text));
        endLabels.setReleaseLabel(getResources().getString(R.string.ptr_release_to_getmore_text));
        
        // The stored string has the form "#12#34". Splitting it on '#' gives "", "12" and "34",
        // and the empty first piece is skipped.
        readNewsIds = new HashSet<String>();
        String idListStr = CacheStore.getString(this, CacheStore.hasReadNewsIdsKey);
        if(idListStr != null){
        	String[] idArray = idListStr.split("#");
        	for(String id : idArray){
        		if(!TextUtils.isEmpty(id)){
        			readNewsIds.add(id);
        		}
        	}
        }
        
		// Must be found before initData runs, because initData sets the category title on it.
		titleView = (TextView) findViewById(R.id.tv_page_title);
	}
	
	private void initData(){
		newsList = new ArrayList<PageNewsBean>();
		
		Intent data = getIntent();
		// If the caller passes no categoryId extra, category 12 is requested.
		categoryId = data.getIntExtra("categoryId", 12);
		categoryName = data.getStringExtra("categoryName");
		titleView.setText(categoryName);
		
		// pageNum starts at 0, so the first request asks for page 0.
		loadNews(categoryId, pageNum);
	}
	
	/**
	 * isRefreshing makes the next successful showNews clear the list before appending.
	 * isLoadingMore makes endLoadingMore stop the list's refresh indicator. pageNum is the index
	 * of the last page requested.
	 */
	private boolean isRefreshing;
	private boolean isLoadingMore;
	private int pageNum = 0;
	public PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Requests page 0 and sets the refresh flag, so the old items are replaced rather than
			// appended to. pageNum is not changed here.
			loadNews(categoryId, 0);
			isRefreshing = true;
			isLoadingMore = true;
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// pageNum is advanced before the request. If it fails, endLoadingMore rolls it back;
			// for example, 2 becomes 3 and a failed page 3 returns it to 2.
			pageNum++;
			loadNews(categoryId, pageNum);
			isLoadingMore = true;
		}
	};
	
	/**
	 * page is final so the callbacks can pass the requested page to endLoadingMore. The cover
	 * overlay stays visible until showNews or showNetworkError hides it.
	 */
	private void loadNews(int categoryId,final int page){
		coverLayout.setVisibility(View.VISIBLE);
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("categoryId", String.valueOf(categoryId));
		params.put("page", String.valueOf(page));
		params.put("pagenum", String.valueOf(ApiConstants.RequestParams.defaultPageSize));
		params.put("province", AppContext.province);
		// The returned request is kept only until a response or failure arrives; both callbacks
		// set it back to null.
		newsRequest = ApiClient.requestWithParams(logTag, ApiConstants.RequestParams.leftServiceHtml5Url, params, new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				newsRequest = null;
				// A missing response or body takes the same error path as a network failure and is
				// also logged.
				if(response != null && response.body() != null){
					String responseString = response.body().string();
					try{
						// Malformed JSON is turned into null, so it also ends in the error dialog
						// instead of throwing out of the callback.
						newsJson = JSON.parseObject(responseString, LeftNewsJsonBean.class);
					}catch(Exception e){
						newsJson = null;
					}
					// A page counts as loaded only when its result field equals the success string
					// resource.
					if(newsJson != null && getResources().getString(R.string.msg_success_return_state).equals(newsJson.getResult())){
						showNews();
					}else{
						endLoadingMore(page);
						showNetworkError();
					}
				}else{
					endLoadingMore(page);
					showNetworkError();
					LogUtil.error(logTag, "result is null\t" + response);
				}
			}
			@Override
			public void onFailure(Request request, IOException e) {
				endLoadingMore(page);
				showNetworkError();
				newsRequest = null;
				LogUtil.logException(logTag, e);
			}
		});
	}
	
	/**
	 * Runs on the UI thread. It stops the indicator only if a load was flagged. It rolls pageNum
	 * back only when the failed page is the latest one requested and above 0, so a stale failure
	 * cannot decrement it and page 0 can never push it below 0.
	 */
	private void endLoadingMore(final int page){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isLoadingMore){
					newsListView.onRefreshComplete();
					isLoadingMore = false;
				}
				if(page > 0 && page == pageNum){
					pageNum--;
				}
			}
		});
	}
	
	/**
	 * Shows a non-cancelable error dialog. Any earlier dialog is dismissed and replaced, so only
	 * the newest one is on screen.
	 */
	private void showNetworkError(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				coverLayout.setVisibility(View.GONE);
				coverLayout.setVisibility(View.GONE);
				if(errorDialog == null){
					errorDialog = new AlertDialog.Builder(LeftCategoryNewsActivity.this)
						.setTitle(getResources().getString(R.string.WarmTishi))
						.setCancelable(false)
						.setMessage(getResources().getString(R.string.dialogNeterror))
						.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setNegativeButton(getResources().getString(R.string.lockpattern_retry_button_text), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Retry starts again from page 0 with the refresh flag set, so the
								// list is replaced once the reload succeeds.
								isRefreshing = true;
								pageNum = 0;
								loadNews(categoryId, 0);
								coverLayout.setVisibility(View.GONE);
							}
						})
						.create();
					errorDialog.show();
				}else{
					errorDialog.dismiss();
					errorDialog = new AlertDialog.Builder(LeftCategoryNewsActivity.this)
						.setTitle(getResources().getString(R.string.WarmTishi))
						.setCancelable(false)
						.setMessage(getResources().getString(R.string.dialogNeterror))
						.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setNegativeButton(getResources().getString(R.string.lockpattern_retry_button_text), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								isRefreshing = true;
								pageNum = 0;
								loadNews(categoryId, 0);
								coverLayout.setVisibility(View.GONE);
							}
						})
						.create();
					errorDialog.show();
				}
			}
		});
	}
	
	private void showNews(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A refresh or retry clears the items already shown before the new page is
				// appended.
				if(isRefreshing && newsList != null){
					newsList.clear();
					isRefreshing = false;
				}
				// Any success clears the load-more flag, because this runnable stops the indicator
				// itself below.
				isLoadingMore = false;
				newsList.addAll(newsJson.getP());
				// After this, newsJson's list is the whole accumulated list, not just the page
				// that arrived.
				newsJson.setP(newsList);
				// An empty page (psize 0) only shows a "no more" toast. pageNum keeps its advanced
				// value.
				if(newsJson.getPsize() == 0){
					Toast.makeText(LeftCategoryNewsActivity.this, getResources().getString(R.string.no_more_news), Toast.LENGTH_SHORT).show();
				}
				// The first success creates the adapter around the shared readNewsIds set. Later
				// successes reuse it and notify it of the change.
				if(newsAdapter == null){
					newsAdapter = new LeftNewsListAdapter(AppContext.context,readNewsIds);
					newsAdapter.setNewsData(newsList, newsJson.getCategoryName());
					newsListView.setAdapter(newsAdapter);
				}else{
					newsAdapter.setNewsData(newsList, newsJson.getCategoryName());
					newsAdapter.setReadNewsIds(readNewsIds);
					newsAdapter.notifyDataSetChanged();
				}
				newsListView.onRefreshComplete();
				newsListView.setOnItemClickListener(LeftCategoryNewsActivity.this);
				coverLayout.setVisibility(View.GONE);
			}
		});
	}
	
	public void goToBack(View v){
		finish();
	}
	
	@Override
	protected void onScreenOn() {
	}
	
	@Override
	protected void onScreenOff() {
		// Hides the loading cover when the screen turns off while a load is showing it.
		if(coverLayout != null && coverLayout.getVisibility() == View.VISIBLE){
			coverLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Re-reads the persisted ids on return from a detail screen, which may have appended more.
		// Ids are only added to the set here, never removed.
		if(readNewsIds != null){
			String idListStr = CacheStore.getString(AppContext.context, CacheStore.hasReadNewsIdsKey);
			if(idListStr != null){
				String[] idArray = idListStr.split("#");
				for(String id : idArray){
					if(!TextUtils.isEmpty(id)){
						readNewsIds.add(id);
					}
				}
			}
			
			if(newsAdapter != null){
				newsAdapter.setReadNewsIds(readNewsIds);
				LogUtil.debug("从新闻详情返回后，更新了 已读新闻列表------------------");
			}
		}
		super.onResume();
	}

	/**
	 * Shared by reference with the adapter, which uses it to mark items that have been read.
	 */
	private HashSet<String> readNewsIds;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Shifts the clicked position down by one to index newsList, because the code treats the
		// first row as not being a news item.
		position -= 1;
		String linkurl = newsList.get(position).getLinkurl();
		LogUtil.debug("点击的Item的linkurl为：：" + linkurl);
		Intent intent ;
		if (linkurl.contains("gameurl://")) {
			intent = new Intent(AppContext.context, GameWebviewActivity.class);
			intent.putExtra("game",linkurl);
			intent.putExtra("from", 1);
		} else {
			// The set check keeps the id from being stored twice. A first click on id 57 turns ""
			// into "#57", and a later click on id 60 makes it "#57#60".
			if(!readNewsIds.contains(newsList.get(position).getNewid())){
				readNewsIds.add(newsList.get(position).getNewid());
				String idListStr = CacheStore.getString(this, CacheStore.hasReadNewsIdsKey);
				if(idListStr == null){
					idListStr = "";
				}
				CacheStore.putString(this, CacheStore.hasReadNewsIdsKey, idListStr + "#" + newsList.get(position).getNewid());
				newsAdapter.notifyDataSetChanged();
			}
			intent = new Intent(this, NewsLeftActivity.class);
			intent.putExtra("newsurl", linkurl);
		}
		startActivity(intent);
	}

}
