/*
 * Shows the same business list as RightBusinessListActivity, but inside a StandOut floating
 * window. createAndAttachView inflates the layout and finds the views. onReceiveData, which can
 * arrive more than once, clears the list and then either loads by category id or shows a bean from
 * the bundle. Network results reach the views through listView.post, because the callbacks run off
 * the main thread. Tapping a row opens the link in a WebNewsDetialPage window and reports the
 * click from the static selection of the sending page.
 */
package com.quabemex.dianjing.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.ui.page.RightO2OPageClient;
import com.quabemex.dianjing.ui.webView.WebNewsDetialPage;
import com.quabemex.dianjing.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wei.mark.standout.StandOutWindow;

/**
 * 商家列表界面
 */
public class RightBusinessListPage extends BaseStandOutPage implements
		AdapterView.OnItemClickListener {

	private RightO2OBusinessByIdBean businessBean;
	/**
	 * Shared by the adapter and businessBean; it is cleared on each new onReceiveData and appended
	 * to by showBusinesses.
	 */
	private List<RightO2OBusinessByIdBean.Business> businesses; // 用于保存商家列表
	private String from; // 从哪个界面进入本页面
	private String categoryId;
	private DisplayImageOptions imageOptions;
	private O2OBusinessListAdapter adapter;
	private String tag = RightBusinessListPage.class.getSimpleName();

	private TextView titleView;
	private RelativeLayout coverLayout;
	private PullToRefreshListView listView;

	/**
	 * Set while a category request is pending; both callbacks reset it to null.
	 */
	private Request request;

	/**
	 * The views found here are used by onReceiveData, so the window must be attached before data
	 * arrives.
	 */
	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		View rootView = mLayoutInflater.inflate(
				R.layout.activity_left_category_news, frame, true);
		initViews(rootView);
	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {

		titleView.setText(R.string.business_list);

		// Defaults to an empty string, so reportClick never compares against null.
		from = data.getString("from", "");
		boolean isBaseOnCategoryId = data.getBoolean(
				"isBaseOnCatetoryId", true);
		// A later delivery reuses the list. Clearing it and notifying the adapter drops the old
		// rows before the new load appends to the list.
		if (businesses == null) {
			businesses = new ArrayList<RightO2OBusinessByIdBean.Business>();
		} else {
			businesses.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// Defaults to true, so a bundle without the flag loads by category.
		if (isBaseOnCategoryId) {
			categoryId = data.getString("categoryId");
			loadBusinesses(categoryId);
		} else {
			businessBean = (RightO2OBusinessByIdBean) data
					.get("RightO2OBusinessByIdBean");
			showBusinesses();
		}

		// The superclass handler runs only after this page has started its own load or display.
		super.onReceiveData(id, requestCode, data, fromCls, fromId);
	}

	/**
	 * 初始化各控件的属性
	 */
	private void initViews(View rootView) {
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.ic_defaultic)
				.showImageForEmptyUri(R.drawable.ic_defaultic).showImageOnFail(R.drawable.ic_defaultic)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		coverLayout = (RelativeLayout) rootView.findViewById(R.id.cover);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_left_news);
		// Pull-to-refresh is off; rows come only from onReceiveData.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(this);
		titleView = (TextView) rootView.findViewById(R.id.tv_page_title);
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
						// The whole body is read on the HTTP callback thread; the view changes
						// below are posted to the list view.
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
						RightBusinessListPage.this.request = null;
						LogUtil.logException(tag, e);
					}
				});
	}

	private void hideCover() {
		// This page is not an Activity, so it has no runOnUiThread. Posting to a view queues the
		// work on the UI thread instead.
		listView.post(new Runnable() {
			@Override
			public void run() {
				coverLayout.setVisibility(View.GONE);
			}
		});
	}

	private void showBusinesses() {
		listView.post(new Runnable() {
			@Override
			public void run() {
				businesses.addAll(businessBean.getBusiness());
				// Points the bean at the accumulated list, so the bean and the adapter read the
				// same rows.
				businessBean.setBusiness(businesses);
				// The adapter is created once over businesses; after that, new rows only need a
				// notify.
				if (adapter == null) {
					adapter = new O2OBusinessListAdapter(businesses,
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions run one ahead of list indices: position 1 maps to index 0.
		int i = position - 1;
		String linkurl = businesses.get(i).getLinkurl();
		LogUtil.print("点击的Item的linkurl为：：" + linkurl);

		// Shows window id 0 of the detail page first, then sends it the link under "newsurl" with
		// "from" set to 1, using request code 1000 and LockScreenActivity as the sending class.
		StandOutWindow.show(AppContext.context, WebNewsDetialPage.class, 0);
		Bundle mbundle = new Bundle();
		mbundle.putString("newsurl", linkurl);
		mbundle.putInt("from", 1);
		StandOutWindow.sendData(AppContext.context, WebNewsDetialPage.class, 0,
				1000, mbundle,
				LockScreenActivity.class, 0);

		reportClick(i);
	}

	private void reportClick(int i) {
		int reportId = 0;
		if ("RightO2OPageClient".equals(from)) {
			// For example, categoryIndex 2 gives 23001; row 3 then reports 23004.
			reportId = RightO2OPageClient.categoryIndex * 500 + 22001;
			LogUtil.log("跳转来源------RightO2OPageClient--------跳转id===》" + reportId);
		} else if ("RightO2OAllCategoryPage".equals(from)) {
			// Reads the static position set by RightO2OAllCategoryPage before it sent data here.
			// For example, 1 gives 25501.
			reportId = RightO2OAllCategoryPage.selectedPosition * 500 + 25001;
			LogUtil.log("跳转来源------RightO2OAllCategoryPage--------跳转id===》"
					+ reportId);
		} else {
			return;
		}
		// The sent id is the base plus the row index. The name is empty when the entry is null.
		ApiClient.reportAction(AppContext.context, reportId + i,
				businesses.get(i) == null ? "" : businesses.get(i).getName(),
				"");
	}

	public void goToBack(View view) {
		stopSelf();
	}

	@Override
	protected boolean onBackPressed() {
		// Stops this window service before the superclass handles the back press.
		stopSelf();
		return super.onBackPressed();
	}

	@Override
	protected void onScreenOn() {

	}

	@Override
	protected void onScreenOff() {

	}
}
