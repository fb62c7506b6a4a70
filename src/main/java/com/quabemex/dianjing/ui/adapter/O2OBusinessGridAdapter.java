/*
 * Binds a list of O2O businesses to a grid, with each cell showing a name, a description and a
 * picture. The picture is fetched by the shared ImageLoader with the caller's display options.
 * Cells are recycled through a ViewHolder kept in the view's tag. Each call rewrites both texts
 * and requests the image again, so a recycled cell shows the new entry.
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
import com.quabemex.dianjing.bean.RightO2OBusinessBean;

import java.util.List;

/**
 *@see: 首页右屏-O2O 适配器
 */
public class O2OBusinessGridAdapter extends BaseAdapter {
	private List<RightO2OBusinessBean> businesses;
	private final ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	public O2OBusinessGridAdapter(List<RightO2OBusinessBean> data, DisplayImageOptions lsoptions) {
		businesses = data;
		this.displayOptions = lsoptions;
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return businesses.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the business; callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and view lookup run only for a new cell; a reused cell gets its holder back
		// from the tag.
		if (convertView == null) {
			convertView = View.inflate(AppContext.appContext, R.layout.item_gv_right_o2o_business, null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_business_pic);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_business_name);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_business_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String business_name = businesses.get(position).getName();
		String business_desc = businesses.get(position).getDesc();
		businesses.get(position).getCarr();

		viewHolder.nameView.setText(business_name);
		viewHolder.descView.setText(business_desc);
		
		// The image is requested on every call, so a recycled cell's picture is replaced by this
		// entry's.
		imageLoader.displayImage(businesses.get(position).getPic(), viewHolder.iconView, displayOptions);
		return convertView;
	}

	private class ViewHolder {
		ImageView iconView;
		TextView nameView,descView;
	}

}
