/*
 * Shows a list of businesses, either fetched from the server for a category id or taken from a
 * bean passed in the intent. initData picks the source. loadBusinesses shows the cover, sends the
 * request and parses the reply into businessBean; showBusinesses then appends its businesses to
 * businessList on the UI thread and binds or refreshes the adapter. Tapping a row opens a game web
 * view or a web page, depending on the link, and reportClick sends an id built from the static
 * selection of the screen that opened this one.
 */
package com.quabemex.dianjing.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.quabemex.dianjing.bean.RightO2OBusinessByIdBean;
import com.quabemex.dianjing.ui.adapter.O2OBusinessListAdapter;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.ui.page.RightO2OPageClient;
import com.quabemex.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商家列表界面
 */
public class RightBusinessListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private RightO2OBusinessByIdBean businessBean;
	/**
	 * The adapter holds this same list object. showBusinesses appends into it and sets it back on
	 * businessBean, so the bean, the adapter and onItemClick all read one list.
	 */
	private List<RightO2OBusinessByIdBean.Business> businessList; // 用于保存商家列表
	/**
	 * reportClick compares this against two sender names; any other value, including null, means
	 * no click is reported.
	 */
	private String from; // 从哪个界面进入本页面
	private String categoryId;
	private DisplayImageOptions imageOptions;
	private O2OBusinessListAdapter adapter;
	private String tag = RightBusinessListActivity.class.getSimpleName();
	private ImageView topBarBackground;

	private TextView titleView;
	private RelativeLayout coverLayout;
	private PullToRefreshListView listView;

	/**
	 * Set while a category request is pending; both callbacks reset it to null.
	 */
	private Request request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_left_category_news);

		initViews();
		initData();
	}

	/**
	 * 初始化各控件的属性
	 */
	private void initViews() {
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.ic_defaultic)
				.showImageForEmptyUri(R.drawable.ic_defaultic).showImageOnFail(R.drawable.ic_defaultic)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		coverLayout = (RelativeLayout) findViewById(R.id.cover);
		listView = (PullToRefreshListView) findViewById(R.id.lv_left_news);
		// Pull-to-refresh is switched off, so the list is filled only by the single load in
		// initData.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_page_title);
		topBarBackground = (ImageView) findViewById(R.id.top_bar_background2);
		topBarBackground.setVisibility(View.GONE);
	}

	/**
	 * 获取传递过来的数据
	 */
	private void initData() {
		titleView.setText(R.string.business_list);

		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		// Defaults to true, so an intent without this extra loads by category. The key must match
		// the senders' spelling exactly.
		boolean isBaseOnCategoryId = intent.getBooleanExtra(
				"isBaseOnCatetoryId", true);
		// Created before either branch, because showBusinesses appends into it on both paths.
		businessList = new ArrayList<RightO2OBusinessByIdBean.Business>();
		if (isBaseOnCategoryId) {
			categoryId = intent.getStringExtra("categoryId");
			loadBusinesses(categoryId);
		} else {
			// This path shows data already passed in and makes no network call.
			businessBean = (RightO2OBusinessByIdBean) intent.getExtras().get(
					"RightO2OBusinessByIdBean");
			showBusinesses();
		}
	}

	private void loadBusinesses(String categoryId) {
		// The cover stays visible until hideCover or showBusinesses hides it.
		coverLayout.setVisibility(View.VISIBLE);
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("categoryId", categoryId);
		request = ApiClient.requestWithParams(tag,
				ApiConstants.RequestParams.rightBcDetailUrl, parms, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						request = null;
						if (response == null || response.body() == null) {
							LogUtil.log(tag, "result is null\t" + response);
							return;
						}
						// Reads the whole body as a string. This runs on the HTTP callback thread,
						// so every view change below goes through runOnUiThread.
						String result = response.body().string();
						try {
							businessBean = JSON.parseObject(result,
									RightO2OBusinessByIdBean.class);
						} catch (JSONException e) {
							businessBean = null;
						}
						// An empty or non-JSON body ends like a failed request.
						if (businessBean == null) {
							hideCover();
							return;
						}
						showBusinesses();
					}

					@Override
					public void onFailure(Request request, IOException e) {
						hideCover();
						RightBusinessListActivity.this.request = null;
						LogUtil.logException(tag, e);
					}
				});
	}

	private void hideCover() {
		// Called from network callbacks off the main thread; views may only be touched on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				coverLayout.setVisibility(View.GONE);
			}
		});
	}

	private void showBusinesses() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				businessList.addAll(businessBean.getBusiness());
				// Points the bean at the accumulated list, so later reads of businessBean see
				// every appended row.
				businessBean.setBusiness(businessList);
				// The first call creates the adapter over businessList. Later calls only notify
				// it, because the adapter already holds the same list object.
				if (adapter == null) {
					adapter = new O2OBusinessListAdapter(businessList,
							imageOptions);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				coverLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onScreenOn() {

	}

	@Override
	protected void onScreenOff() {
		// Hides the loading cover when the screen turns off, if it is still showing.
		if (coverLayout != null && coverLayout.getVisibility() == View.VISIBLE) {
			coverLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions run one ahead of businessList indices: position 1 maps to index 0.
		int i = position - 1;
		String linkurl = businessList.get(i).getLinkurl();
		LogUtil.print("点击的Item的linkurl为：：" + linkurl);

		Intent intent;
		if (linkurl.contains("gameurl://")) {
			intent = new Intent(AppContext.context, GameWebviewActivity.class);
			intent.putExtra("game", linkurl);
			intent.putExtra("from", 2);
		} else {
			intent = new Intent(AppContext.context, WebActivity.class);
			intent.setData(Uri.parse(linkurl));
			intent.putExtra("from", "2");
		}
		startActivity(intent);
		reportClick(i);
	}

	private void reportClick(int i) {
		int reportId = 0;
		if ("RightO2OPageClient".equals(from)) {
			// For example, categoryIndex 2 gives 2*500+22001 = 23001. Adding the row index later
			// makes row 3 report 23004.
			reportId = RightO2OPageClient.categoryIndex * 500 + 22001;
			LogUtil.log("跳转来源------RightO2OPageClient--------跳转id===》" + reportId);
		} else if ("RightO2OAllCategoryActivity".equals(from)) {
			// For example, selectedPosition 1 gives 1*500+25001 = 25501. That value is set by the
			// category grid just before it starts this screen.
			reportId = RightO2OAllCategoryActivity.selectedPosition * 500
					+ 25001;
			LogUtil.log("跳转来源------RightO2OAllCategoryActivity--------跳转id===》"
					+ reportId);
		} else {
			return;
		}
		// The sent id is the base plus the row index. The name is empty when the entry is null.
		ApiClient.reportAction(AppContext.context, reportId + i,
				businessList.get(i) == null ? "" : businessList.get(i).getName(),
				"");
	}

	public void goToBack(View view) {
		// Target of a layout click handler; closes the screen.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
