/*
 * Shows every category from a bean passed in the intent as a grid of icons and names. onCreate
 * keeps only the category list, and initViews and initData build the grid and its adapter. Tapping
 * a cell stores its position in the static selectedPosition, cuts the category id out of the
 * cell's link, and starts RightBusinessListActivity with this class's simple name as "from". It
 * then reports the click with an id based on the position.
 */
package com.quabemex.dianjing.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.bean.RightO2OJsonBean;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.customview.DevideLineGridView;
import com.quabemex.dianjing.util.DensityUtil;

import java.util.List;

/**
 * 显示全部分类的页面
 */
public class RightO2OAllCategoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Static so that RightBusinessListActivity.reportClick can read which category was opened when
	 * it builds its report id.
	 */
	public static int selectedPosition;
	private RightO2OJsonBean jsonBean;
	private List<RightO2OJsonBean.Category> categories;
	private DisplayImageOptions imageOptions;
	private TextView titleView;
	private CategoryAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView topBarBackground;
	private DevideLineGridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_news_more);

		Intent intent = getIntent();
		// The intent must carry this serializable bean; onCreate reads it without a fallback.
		jsonBean = (RightO2OJsonBean) intent.getExtras().getSerializable(
				"RightO2OJsonBean");
		categories = jsonBean.getCategory();
		// Only the category list is kept; the bean reference is dropped.
		jsonBean = null;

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
				.showImageOnLoading(R.drawable.ic_defaultic).showImageForEmptyUri(R.drawable.ic_defaultic)
				.showImageOnFail(R.drawable.ic_defaultic).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		gridView = (DevideLineGridView) findViewById(R.id.gv_category);
		gridView.setDrawDivider(true);
		gridView.setOnItemClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_page_title);
		topBarBackground = (ImageView) findViewById(R.id.top_bar_background);
		topBarBackground.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Set before the list screen starts, so that screen's click reports see this position.
		selectedPosition = position;
		Intent intent = new Intent(AppContext.context, RightBusinessListActivity.class);
		// The simple name "RightO2OAllCategoryActivity" is the exact string
		// RightBusinessListActivity.reportClick checks.
		intent.putExtra("from", getClass().getSimpleName());
		String linkurl = categories.get(position).getLinkurl();
		// Keeps everything after "categoryId=" (11 characters). For example, "...?categoryId=42"
		// gives "42". If the marker is absent, indexOf returns -1 and the cut starts at index 10
		// of the link.
		String categoryId = linkurl.substring(linkurl.indexOf("categoryId=") + 11);
		Log.d(getClass().getSimpleName(), "获得的categoryId为：========》"
				+ categoryId);
		intent.putExtra("categoryId", categoryId);
		startActivity(intent);

		// The report id is 33001 plus the cell position; for example, the fifth cell (position 4)
		// reports 33005.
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
		// The adapter is created on the first call and only refreshed on later ones; either way it
		// is set on the grid.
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
			// Returns the position itself rather than a category; nothing shown here relies on
			// getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryViewHolder viewHolder;
			// A new cell inflates its layout and stores the holder as the view tag; a recycled
			// cell reuses the holder and skips the lookups.
			if (convertView == null) {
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
		finish();
	}
}
