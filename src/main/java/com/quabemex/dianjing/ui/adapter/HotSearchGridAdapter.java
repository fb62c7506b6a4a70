/*
 * Binds a list of hot-search entries to a grid, with one cell per entry that shows only its name.
 * Cells are recycled through a ViewHolder stored in the view's tag. Inflation and view lookup
 * happen only for new cells; later calls just rewrite the text.
 */
package com.quabemex.dianjing.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.RightO2OJsonBean.Hotsearch;

import java.util.List;

/**
 *@see: 首页右屏-O2O-热搜 适配器
 */
public class HotSearchGridAdapter extends BaseAdapter {
	private List<Hotsearch> hotsearches;
	private final ImageLoader imageLoader;
	@SuppressWarnings("unused")
	private DisplayImageOptions displayOptions;

	public HotSearchGridAdapter(List<Hotsearch> data, DisplayImageOptions lsoptions) {
		hotsearches = data;
		displayOptions = lsoptions;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return hotsearches.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry; a caller that needs the entry must index the
		// list.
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
			// A new cell is inflated with no parent from the application context held in
			// AppContext, and its holder is attached through the tag.
			convertView = View.inflate(AppContext.appContext,
					R.layout.item_gv_right_hotsearch, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_hotsearch_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The text is reset on every call, because a recycled cell still shows the name of its
		// previous entry.
		String categoryName = hotsearches.get(position).getName();
		viewHolder.nameView.setText(categoryName);

		return convertView;
	}

	private class ViewHolder {
		TextView nameView;
	}

}
