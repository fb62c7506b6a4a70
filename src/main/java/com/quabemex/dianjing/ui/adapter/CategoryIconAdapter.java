/*
 * Fills a grid with one cell per Category, showing an icon and the category name. Icons are loaded
 * asynchronously by the shared Universal Image Loader. They are cached in memory and on disk, and
 * a default background is shown while loading, for an empty URL or on failure. Cells reuse a view
 * holder kept in the view's tag, and setCategories swaps the data without triggering a redraw.
 */
package com.quabemex.dianjing.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.Category;

import java.util.List;

public class CategoryIconAdapter extends BaseAdapter{
	private List<Category> categories;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public CategoryIconAdapter(List<Category> categorys) {
		this.categories = categorys;
		// IN_SAMPLE_POWER_OF_2 decodes at a sample factor of 1, 2, 4 and so on, and RGB_565 stores
		// 2 bytes per pixel instead of the 4 used by ARGB_8888. Both settings cut the memory each
		// icon takes.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.icon_left_all_category_default_bg)
				.showImageForEmptyUri(R.drawable.icon_left_all_category_default_bg)
				.showImageOnFail(R.drawable.icon_left_all_category_default_bg)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		// There is no null check here, so a list must be passed to the constructor or
		// setCategories before the widget asks for the count.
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
		CategoryIconViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(AppContext.instance,
					R.layout.item_gv_left_news_category, null);
			holder = new CategoryIconViewHolder();
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_category_icon);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_category_name);
			convertView.setTag(holder);
		} else {
			holder = (CategoryIconViewHolder) convertView.getTag();
		}
		String categoryName = this.categories.get(position).getName();
		// The icon is requested on every bind, because a recycled cell's ImageView would otherwise
		// keep the picture of the position it showed before.
		imageLoader.displayImage(categories.get(position).getPic(), holder.iconView,
				displayOptions);
		holder.nameView.setText(categoryName);
		return convertView;
	}

	private class CategoryIconViewHolder {
		ImageView iconView;
		TextView nameView;
	}
	
	public void setCategories(List<Category> data) {
		// This only replaces the reference. The caller must call notifyDataSetChanged for the grid
		// to show the new data.
		this.categories = data;
	}

}
