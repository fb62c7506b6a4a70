/*
 * Fills a list or grid with one text cell per Category, showing only the category's name. Rows are
 * inflated from the app-wide context on first use, and later reuse a view holder kept in the row's
 * tag. The category list can be swapped through setCategories or replaceCategories. Neither call
 * redraws anything, so the caller must follow it with notifyDataSetChanged.
 */
package com.quabemex.dianjing.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.Category;

import java.util.List;

// 分类类别Adapter
public class CategoryAdapter extends BaseAdapter {

	private List<Category> categories;
	private List<Category> usedCategories;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public void setCategories(List<Category> categorys) {
		categories = categorys;
	}

	public void setUsedCategories(List<Category> usedCategorys) {
		usedCategories = usedCategorys;
	}

	public CategoryAdapter(List<Category> categorys, List<Category> usedCategorys) {
		this.categories = categorys;
		this.usedCategories = usedCategorys;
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
		// A null list counts as empty, so the adapter can be attached before any data is set.
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Category, so callers must index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder = null;
		// A null convertView means the widget has no recycled row to offer, so a new one is
		// inflated and its holder is cached in the tag for later reuse.
		if (convertView == null) {
			convertView = View.inflate(AppContext.instance, R.layout.item_gv_left_news_category, null);
			holder = new CategoryViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else
			holder = (CategoryViewHolder) convertView.getTag();
		
		// position must be below categories.size(). If the list is replaced with a shorter one
		// without notifying the widget, an old position can fall out of range.
		String categoryName = this.categories.get(position).getName();
		holder.nameView.setText(categoryName);
		return convertView;
	}

	private class CategoryViewHolder {
		TextView nameView;
	}

	public void replaceCategories(List<Category> data) {
		// Like setCategories, this only swaps the reference, so the widget shows the new list only
		// after notifyDataSetChanged.
		this.categories = data;
	}

}
