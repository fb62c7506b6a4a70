/*
 * Shows every category as a grid inside a StandOut floating window. createAndAttachView finds the
 * views, and onReceiveData takes the category list from the bundle and binds the adapter. Tapping
 * a cell stores its position in the static selectedPosition, cuts the category id out of the link,
 * shows the RightBusinessListPage window and sends it the id along with this class's simple name.
 * It then reports the click with an id based on the position.
 */
package com.quabemex.dianjing.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.bean.RightO2OJsonBean;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.customview.DevideLineGridView;
import com.quabemex.dianjing.util.DensityUtil;

import java.util.List;

import wei.mark.standout.StandOutWindow;

/**
 * 显示全部分类的页面
 */
public class RightO2OAllCategoryPage extends BaseStandOutPage implements
		AdapterView.OnItemClickListener {

	/**
	 * Static so that RightBusinessListPage.reportClick can read which category was opened.
	 */
	public static int selectedPosition;
	private RightO2OJsonBean jsonBean;
	private List<RightO2OJsonBean.Category> categories;
	private DisplayImageOptions imageOptions;
	private TextView titleView;
	private CategoryAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DevideLineGridView gridView;

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		// The views must exist before onReceiveData, which sets the title and the adapter.
		View rootView = mLayoutInflater.inflate(
				R.layout.activity_left_news_more, frame, true);
		initViews(rootView);
	}
	
	@Override
	public void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
		
		// Each delivery replaces categories. The adapter reads this field directly, so it shows
		// the newest list after initData.
		jsonBean = (RightO2OJsonBean) data
				.getSerializable("RightO2OJsonBean");
		categories = jsonBean.getCategory();
		jsonBean = null;
		initData();
		
		super.onReceiveData(id, requestCode, data, fromCls, fromId);
	}

	/**
	 * 初始化各控件的属性
	 */
	private void initViews(View rootView) {
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.ic_defaultic).showImageForEmptyUri(R.drawable.ic_defaultic)
				.showImageOnFail(R.drawable.ic_defaultic).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		gridView = (DevideLineGridView) rootView.findViewById(R.id.gv_category);
		gridView.setDrawDivider(true);
		gridView.setOnItemClickListener(this);
		titleView = (TextView) rootView.findViewById(R.id.tv_page_title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		selectedPosition = position;
		// Shows window id 0 of the list page before sending, so that page has its views when
		// onReceiveData arrives.
		StandOutWindow.show(AppContext.context,
				RightBusinessListPage.class, 0);
		Bundle bundle = new Bundle();
		// The simple name "RightO2OAllCategoryPage" is the exact string
		// RightBusinessListPage.reportClick checks.
		bundle.putString("from", getClass().getSimpleName());
		String linkurl = categories.get(position).getLinkurl();
		// Keeps everything after "categoryId=". For example, "...?categoryId=42" gives "42";
		// without the marker, the cut starts at index 10.
		String categoryId = linkurl.substring(linkurl.indexOf("categoryId=") + 11);
		bundle.putString("categoryId", categoryId);
		// The bundle has no "isBaseOnCatetoryId" flag, so the list page uses its default and loads
		// by category.
		sendData(0, RightBusinessListPage.class, 0, 0, bundle);

		// The report id is 33001 plus the cell position; for example, position 4 reports 33005.
		ApiClient.reportAction(
				AppContext.context,
				33001 + position,
				categories.get(position) == null ? "" : categories.get(position)
						.getName(), "");
	}

	/**
	 * 把数据绑定到adapter上
	 */
	private void initData() {
		titleView.setText(R.string.allCatetory);
		// The adapter is created on the first delivery and only refreshed on later ones.
		if (adapter == null) {
			adapter = new CategoryAdapter();
		} else {
			adapter.notifyDataSetChanged();
		}
		gridView.setAdapter(adapter);
	}

	private class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryViewHolder viewHolder;
			if (convertView == null) {
				// New cells inflate their layout and keep their views in a holder tag; recycled
				// cells reuse that holder.
				convertView = View.inflate(AppContext.context,
						R.layout.item_gv_right_o2o_category, null);
				viewHolder = new CategoryViewHolder();
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.iv_category_icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_category_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CategoryViewHolder) convertView.getTag();
			}
			String categoryName = categories.get(position).getName();
			String picUrl = categories.get(position).getPic();
			viewHolder.name.setText(categoryName);
			imageLoader.displayImage(picUrl, viewHolder.icon, imageOptions);
			// Each cell is at least 115 dp tall, converted to pixels for the current density.
			convertView.setMinimumHeight(DensityUtil
					.dip2px(
							AppContext.context, 115.0F));
			return convertView;
		}

	}

	private class CategoryViewHolder {
		ImageView icon;
		TextView name;
	}

	@Override
	protected void onScreenOn() {

	}

	@Override
	protected void onScreenOff() {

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
}
