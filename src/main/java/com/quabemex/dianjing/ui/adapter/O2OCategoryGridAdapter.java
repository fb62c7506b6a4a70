/*
 * Fills a grid of exactly five O2O category cells. The first four show each category's loaded
 * picture and name; the fifth is a fixed "全部" cell with a local icon. Cells are recycled through a
 * ViewHolder in the view's tag. setCategories replaces the list that getView reads.
 */
package com.quabemex.dianjing.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.RightO2OJsonBean.Category;

import java.util.List;

/**
 *@see: 首页右屏-O2O-分类 适配器
 */

public class O2OCategoryGridAdapter extends BaseAdapter{
	private List<Category> categories;
	private final ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	public O2OCategoryGridAdapter(List<Category> data, DisplayImageOptions lsoptions) {
		categories = data;
		this.displayOptions = lsoptions;
		imageLoader = ImageLoader.getInstance();
	}
	
	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	@Override
	public int getCount() {
		// The count is fixed at five, so categories must hold at least five entries; getView reads
		// index 4 even for the fixed cell.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the category.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(AppContext.appContext, R.layout.item_gv_right_o2o_category, null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_category_icon);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_category_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String categoryName = categories.get(position).getName();
		// Position 4 ignores the entry's picture and name and uses the bundled icon with the label
		// "全部".
		if (position == 4) {
			viewHolder.iconView.setImageResource(R.drawable.icon_right_o2o_category_normal);
			viewHolder.nameView.setText("全部");
		} else {
			imageLoader.displayImage(categories.get(position).getPic(), viewHolder.iconView, displayOptions);
			viewHolder.nameView.setText(categoryName);
		}
		
		return convertView;
	}

	private class ViewHolder {
		ImageView iconView;
		TextView nameView;
	}

}
