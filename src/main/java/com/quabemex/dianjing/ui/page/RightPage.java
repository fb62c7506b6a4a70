/*
 * Builds a right-hand screen from a fetched JSON response. Entries in p are sorted by numeric
 * position and shown three per grid row, while entries in pad drive a top banner and a full-screen
 * ad. load() reports the visit and requests the data; sorting happens in the callback, and view
 * changes run on the UI thread via post(). The full-screen ad is launched through lockScreen only
 * while isCurrentPage() holds, either at once when its picture file exists or once a download
 * starts. A tap on a grid cell maps back to its index in the sorted list, which onClick reports
 * and opens in a web activity.
 */
package com.quabemex.dianjing.ui.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.SampleObjectCallBack;
import com.quabemex.dianjing.bean.RightJsonBean;
import com.quabemex.dianjing.bean.RightJsonInfoBean;
import com.quabemex.dianjing.ui.AdActivity;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.base.BasePage;
import com.quabemex.dianjing.ui.customview.O2oItem;
import com.quabemex.dianjing.ui.webView.ChunyuWebActivity;
import com.quabemex.dianjing.ui.webView.DownApkWebActivity;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.VersionUtil;
import com.quabemex.dianjing.util.download.DownloadPaths;
import com.quabemex.dianjing.util.download.DownloadEvents.DownListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 右屏页面（O2O页面）
 */
public class RightPage extends BasePage {

	private Context context;
	private LockScreenActivity lockScreen;
	private String TAG = "PageRight";
	private LayoutInflater inflater;
	private View contentView;
	private GridView gridView;
	private View defaultView;
	private ImageView bannerView;
	/**
	 * These are values of a pad entry's pos field: "1" marks the full-screen ad, "2" the banner.
	 */
	private String adPosition = "1";
	private String bannerPosition = "2";
	private DisplayImageOptions bannerOptions;
	private ImageLoader imageLoader = ImageLoader
			.getInstance();

	public RightPage(Context context) {
		super(context);
		this.context = context;
		// Only the lock window (LockScreenActivity) can show the full-screen ad; in any other host
		// lockScreen stays null and the page never counts as current.
		if (this.context instanceof LockScreenActivity) {
			lockScreen = (LockScreenActivity) this.context;
		}
		inflater = LayoutInflater.from(this.context);
		contentView = inflater.inflate(R.layout.right_layout,
				this, true);
		bindViews(contentView);
	}

	/**
	 * 绑定控件
	 * @param rootView
	 */
	private void bindViews(View rootView) {
		defaultView = rootView.findViewById(R.id.ll_right_default);
		gridView = (GridView) rootView.findViewById(R.id.o2oContainer);
		bannerView = (ImageView) rootView.findViewById(R.id.iv_right_banner);
		// Banner images are cached in memory and on disk, follow EXIF orientation and decode as
		// RGB_565. The default icon shows while loading, for an empty URI and on failure.
		bannerOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.ic_defaultic)
				.showImageForEmptyUri(R.drawable.ic_defaultic).showImageForEmptyUri(R.drawable.ic_defaultic)
				.showImageOnFail(R.drawable.ic_defaultic).build();
	}

	@Override
	public void load() {
		// Every load reports action 13000 and gives the grid a new adapter built from the fresh
		// response.
		ApiClient.reportAction(context,13000,"点击","");
		ApiClient.fetchRightJson(new SampleObjectCallBack<RightJsonBean>() {

			@Override
			public void onFailure(Request request, IOException e) {
				// A failure hides the grid behind the default view and shows a network-error
				// toast.
				LogUtil.error(TAG, "右屏数据获取失败！");
				post(new Runnable() {
					@Override
					public void run() {
						defaultView.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
						Toast.makeText(context, R.string.netError,
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onSampleResponse(final RightJsonBean response) {
				if (response != null && response.getP() != null) {
					List<RightJsonInfoBean> data = response.getP();

					// Sorts the response's own list in place by ascending position. Equal strings
					// give 0; otherwise the parsed integers decide, so "10" follows "9". A
					// non-numeric position makes parseInt throw NumberFormatException.
					Collections.sort(data, new Comparator() {

						@Override
						public int compare(Object o1, Object o2) {
							return compareByPosition((RightJsonInfoBean) o1,
									(RightJsonInfoBean) o2);
						}

						public int compareByPosition(RightJsonInfoBean lhs,
								RightJsonInfoBean rhs) {
							if (TextUtils.equals(lhs.getPosition(),
									rhs.getPosition())) {
								return 0;
							}
							return Integer.parseInt(lhs.getPosition()) > Integer
									.parseInt(rhs.getPosition()) ? 1 : -1;
						}
					});

					final RightGridAdapter adapter = new RightGridAdapter(data);

					post(new Runnable() {
						@Override
						public void run() {
							gridView.setVisibility(View.VISIBLE);
							defaultView.setVisibility(View.GONE);
							gridView.setAdapter(adapter);

							// With no pad list the banner is hidden; with a pad list that has no
							// pos "2" entry, the banner keeps its previous visibility.
							List<RightJsonInfoBean> pad = response.getPad();
							if (pad != null) {
								for (final RightJsonInfoBean bean : pad) {
									String pos = bean.getPos();
									// 全屏广告
									if (adPosition.equals(pos)) {
										final String picurl = bean.getPicurl();
										// If the picture file already exists, the ad launches at
										// once while this page is current, without the monitorurl
										// extra that the download path adds.
										if (DownloadPaths.fileExists(picurl)) {
											if (isCurrentPage()) {
												Intent intent = new Intent(
														lockScreen, AdActivity.class);
												intent.putExtra("url",
														bean.getUrl());
												intent.putExtra("pic",
														picurl);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												lockScreen.startActivity(intent);
											}
										} else {
											LogUtil.info(TAG,
													"FULLSCREENAD download begin");
											// Otherwise the picture is downloaded, and the ad is
											// launched from the listener's onStart callback, again
											// only if this page is current at that moment.
											VersionUtil.download(context, picurl, picurl, 3, 
													new DownListener.DownListenerStub() {
												@Override
												public void onStart(final String url)
														throws RemoteException {
													LogUtil.info(TAG,
															"FULLSCREENAD download success");
													if (isCurrentPage()) {
														Intent intent = new Intent(
																lockScreen,
																AdActivity.class);
														intent.putExtra(
																"url",
																bean.getUrl());
														intent.putExtra(
																"pic",
																picurl);
														intent.putExtra(
																"monitorurl",
																bean.getMonitorurl());
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														lockScreen
																.startActivity(intent);
													}
												}

												@Override
												public void onProgress(
														long currentIndex)
														throws RemoteException {
												}

												@Override
												public void onComplete(String url)
														throws RemoteException {
												}
											});
										}
									} else if (bannerPosition.equals(pos)) { // 顶部轮播条
										// A banner entry loads its picture into bannerView and
										// sets a click handler that reports action 12103 and opens
										// the entry's url in DownApkWebActivity. A later banner
										// entry in the same list replaces both.
										imageLoader.displayImage(
												bean.getPicurl(), bannerView,
												bannerOptions);
										bannerView
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														ApiClient.reportAction(
																context,
																12103,
																"右屏 banner 点击",
																"");
														Intent intent = new Intent();
														intent.setClass(
																context,
																DownApkWebActivity.class);
														intent.putExtra(
																"url",
																bean.getUrl());
														intent.addFlags(
																Intent.FLAG_ACTIVITY_NEW_TASK);
														context.startActivity(intent);
													}
												});
										bannerView.setVisibility(View.VISIBLE);
									}
								}
							} else {
								bannerView.setVisibility(View.GONE);
							}

						}
					});
				} else {
					LogUtil.error(TAG, "右屏数据源返回错误");
					post(new Runnable() {
						@Override
						public void run() {
							defaultView.setVisibility(View.VISIBLE);
							gridView.setVisibility(View.GONE);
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

	/**
	 * Groups the sorted entries into rows of three; each row is one grid item.
	 */
	class RightGridAdapter extends BaseAdapter {

		List<RightJsonInfoBean> rowItems;

		public RightGridAdapter(List<RightJsonInfoBean> data) {
			this.rowItems = data;
		}

		@Override
		public int getCount() {
			// Integer division drops a trailing partial row: eight entries give two rows, and
			// entries 6 and 7 are not shown.
			return rowItems.size() / 3;
		}

		@Override
		public Object getItem(int position) {
			return getRow(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public List<RightJsonInfoBean> getRow(int position) {
			List<RightJsonInfoBean> itemData = new ArrayList<RightJsonInfoBean>();
			// Row n takes entries 3n to 3n+2, e.g. row 2 returns entries 6, 7 and 8; getCount
			// keeps n low enough for all three to exist.
			int end = (position + 1) * 3;
			for (int i = position * 3; i < end; i++) {
				itemData.add(rowItems.get(i));
			}
			return itemData;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new O2oItem is built on every call rather than reusing convertView. Even rows use
			// the BIG_TOP style and odd rows BIG_BOTTOM.
			final O2oItem o2oItem = new O2oItem(context);
			o2oItem.setOnO2oClickListener(new O2oItem.OnO2oClickListener() {

				@Override
				public void onClick(int p, String url) {
					// Cell p of a row maps to entry position*3+p, e.g. row 1, cell 2 is entry 5.
					int mPosition = position * 3 + p;
					LogUtil.info(TAG, "position:" + p + "\turl:" + url);
					RightPage.this.onClick(mPosition, url);
				}
			});
			List<RightJsonInfoBean> item = getRow(position);
			if (position % 2 == 0) {
				o2oItem.setData(O2oItem.Style.BIG_TOP, item);
			} else {
				o2oItem.setData(O2oItem.Style.BIG_BOTTOM, item);
			}
			return o2oItem;
		}

	}

	public void setLockScreen(LockScreenActivity lockScreen) {
		this.lockScreen = lockScreen;
	}

	/**
	 * True only when a LockScreenActivity is known and its currentPage equals 2.
	 */
	private boolean isCurrentPage() {
		if (lockScreen == null) {
			return false;
		}
		int currentPagePosition = lockScreen.currentPage;
		int mPagePosition = 2;
		return currentPagePosition == mPagePosition;
	}
	
	public void onClick(int po,String url){
		// The reported action is 13002 plus the entry index, so entry 5 reports 13007.
		ApiClient.reportAction(context,po+13002,"maidianle","");
		Intent intent = new Intent();
		// URLs containing the fixed host string open the dedicated web activity; empty or other
		// URLs open WebActivity. Both get from "2", the url and NEW_TASK.
		if(!TextUtils.isEmpty(url)&&url.contains("http://trunk.summer2.chunyu.me")){
			intent.setClass(context, ChunyuWebActivity.class);
		}else{
			intent.setClass(context, WebActivity.class);
		}
		LogUtil.info("devuser", "o2o2o2o2o");
		intent.putExtra("from", "2");
		intent.putExtra("url", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
