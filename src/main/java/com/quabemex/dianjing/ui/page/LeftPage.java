/*
 * Shows a left-hand screen with an auto-scrolling banner pager above a list, both filled from one
 * fetched JSON response. load() reports the visit and requests the data. On the UI thread, via
 * post(), it then either fills the two adapters or shows the cover view with an error toast. The
 * adapters are created on the first successful response and only refreshed after that, so the
 * pager indicator is bound once. The last response is kept in data, which onItemClick reads to
 * open the tapped entry's link in WebActivity.
 */
package com.quabemex.dianjing.ui.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Request;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.SampleObjectCallBack;
import com.quabemex.dianjing.bean.LeftJsonBean;
import com.quabemex.dianjing.bean.LeftJsonInfoBean;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.adapter.LeftListAdapter;
import com.quabemex.dianjing.ui.adapter.LeftPagerAdapter;
import com.quabemex.dianjing.ui.base.BasePage;
import com.quabemex.dianjing.ui.customview.autoscrollviewpager.AutoScrollViewPager;
import com.quabemex.dianjing.ui.customview.viewpagerindicator.UnderlinePageIndicator;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.util.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * 左屏（包含自定义ViewPager和listview）
 */
public class LeftPage extends BasePage implements AdapterView.OnItemClickListener {

	private String TAG = "PageLeft";
	private Context context;
	private LockScreenActivity lockScreen;
	private LayoutInflater inflater;
	private ListView listView;
	private AutoScrollViewPager adPager;
	private UnderlinePageIndicator indicator;
	private LeftPagerAdapter bannerAdapter;
	private LeftListAdapter leftAdapter;
	private DisplayImageOptions displayOptions;
	private LeftJsonBean data;
	private View dataContainer;
	private View coverView;
	private View contentView;

	public LeftPage(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// Inflating with attachToRoot true makes this page the parent of left_layout and returns
		// the page itself, so bindViews searches the page.
		contentView = inflater.inflate(R.layout.left_layout, this, true);
		// One set of display options is shared by the list and banner adapters: memory and disk
		// caching, power-of-two sampling, RGB_565, and the default icon while loading, for an
		// empty URI and on failure.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.ic_defaultic)
				.showImageForEmptyUri(R.drawable.ic_defaultic)
				.showImageOnFail(R.drawable.ic_defaultic)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		bindViews(contentView);
	}

	private void bindViews(View contentView) {
		coverView = contentView.findViewById(R.id.cover);
		listView = (ListView) contentView.findViewById(R.id.lv_lefe_listview);
		adPager = (AutoScrollViewPager) contentView
				.findViewById(R.id.vp_left_pager);
		adPager.startAutoScroll();
		adPager.setInterval(1800);
		listView.setOnItemClickListener(this);
		indicator = (UnderlinePageIndicator) contentView
				.findViewById(R.id.indicator);
		dataContainer = contentView.findViewById(R.id.dataContainer);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void setLockScreen(LockScreenActivity lockScreen) {
		this.lockScreen = lockScreen;
	}

	@Override
	public void load() {
		// Every entry into the page reports action 11000 and fetches afresh. When an adapter
		// exists from an earlier load, the list first jumps back to its top row.
		ApiClient.reportAction(context,11000,"左屏点入","");
		if (leftAdapter != null) {
			listView.setSelection(0);
		}
		ApiClient.fetchLeftJson(new SampleObjectCallBack<LeftJsonBean>() {

			@Override
			public void onFailure(Request request, IOException e) {
				// A network failure shows the cover view instead of the data, with a network-error
				// toast; post() runs this on the view's UI thread.
				post(new Runnable() {

					@Override
					public void run() {
						coverView.setVisibility(View.VISIBLE);
						dataContainer.setVisibility(View.GONE);
						Toast.makeText(context, R.string.netError,
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onSampleResponse(LeftJsonBean response) {
				LogUtil.info(TAG, "onSampleResponse",
						Thread.currentThread().getName());
				// The response is stored before it is checked, so onItemClick always reads the
				// latest response, even one that fails the checks below.
				data = response;
				// Both the list (p) and the banner list (top_ad) must be present; if either is
				// missing, the data-source error branch runs.
				if (data != null && data.getP() != null
						&& data.getTop_ad() != null) {
					post(new Runnable() {

						@Override
						public void run() {
							// Only a result of "success" shows the data; any other value shows the
							// cover and a fetch-failure toast.
							if (data.getResult().equals("success")) {
								dataContainer.setVisibility(View.VISIBLE);
								coverView.setVisibility(View.GONE);
								// The first success creates and attaches the adapter; later loads
								// swap the items into the same adapter and notify it.
								if (leftAdapter == null) {
									leftAdapter = new LeftListAdapter(context,
											displayOptions);
									leftAdapter.setItems(data.getP());
									listView.setAdapter(leftAdapter);
								} else {
									leftAdapter.setItems(data.getP());
									leftAdapter.notifyDataSetChanged();
								}
								List<LeftJsonInfoBean> top_ad = data.getTop_ad();
								// 初始化Pager和指示器
								if (bannerAdapter == null) {
									// The indicator is bound to the pager only when the banner
									// adapter is first attached; later responses just replace the
									// banner list.
									bannerAdapter = new LeftPagerAdapter(
											context, displayOptions);
									bannerAdapter.setTopList(top_ad);
									adPager.setAdapter(bannerAdapter);
									indicator.setViewPager(adPager);
								} else {
									bannerAdapter.setTopList(top_ad);
									bannerAdapter.notifyDataSetChanged();
								}
							}else {
								LogUtil.error(TAG, "左屏数据返回错误！");
								coverView.setVisibility(View.VISIBLE);
								dataContainer.setVisibility(View.GONE);
								Toast.makeText(context, R.string.getDataFail,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					LogUtil.error(TAG, "左屏数据源返回错误");
					post(new Runnable() {
						@Override
						public void run() {
							coverView.setVisibility(View.VISIBLE);
							dataContainer.setVisibility(View.GONE);
							Toast.makeText(context, R.string.getDataFail,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			@Override
			public void isWallpaperFenlei(String result) {
				
			}
		});
	}

	@Override
	public void stop() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Unless a response with a list is held and the tapped entry is non-null, the click is
		// only logged. The position indexes p directly.
		if (data != null && data.getP() != null && data.getP().get(position) != null) {
			// The reported action is 11006 plus the position, so position 2 reports 11008.
			ApiClient.reportAction(context,11006+position,"左屏列表","");
			Intent intent = new Intent();
			intent.setClass(context, WebActivity.class);
			intent.putExtra("url", data.getP().get(position).getLinkurl());
			intent.putExtra("from", "1");
			// NEW_TASK lets startActivity run from a context that need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			LogUtil.error(TAG, "onItemClick", "data is null");
		}

	}

}
