/*
 * Binds a replaceable list of businesses to list rows that show a name, a summary and a picture.
 * setBusinesses swaps the list that getCount and getView read. Rows are recycled through a
 * ViewHolder in the view tag, and the summary line collapses when it is empty.
 */
package com.quabemex.dianjing.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.RightO2OBusinessByIdBean.Business;

import java.util.List;

/**
 *@see: 首页右屏-O2O-商家列表 适配器
 */

public class O2OBusinessListAdapter extends BaseAdapter{
	private List<Business> businesses;
	private DisplayImageOptions displayOptions;
	/**
	 * The shared loader singleton is taken when the field is initialised, not in the constructor.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public O2OBusinessListAdapter(List<Business> businessesList, DisplayImageOptions lsoptions) {
		businesses = businessesList;
		this.displayOptions = lsoptions;
	}
	
	/**
	 * Only the reference is replaced; the adapter must still be notified before the list redraws.
	 */
	public void setBusinesses(List<Business> businesses) {
		this.businesses = businesses;
	}

	@Override
	public int getCount() {
		return businesses.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the business.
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
			convertView = View.inflate(AppContext.appContext, R.layout.item_lv_right_business_list, null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_business_pic);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_business_name);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_business_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String business_name = businesses.get(position).getName();
		// The second line of the row comes from the summary field.
		String business_desc = businesses.get(position).getSummary();

		viewHolder.nameView.setText(business_name);
		viewHolder.descView.setText(business_desc);
		// Visibility is set in both directions, because a recycled row may have hidden the line
		// for an earlier entry with no summary.
		if (TextUtils.isEmpty(business_desc)) {
			viewHolder.descView.setVisibility(View.GONE);
		} else {
			viewHolder.descView.setVisibility(View.VISIBLE);
		}
		
		imageLoader.displayImage(businesses.get(position).getPic(), viewHolder.iconView, displayOptions);
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView iconView;
		TextView nameView,descView;
	}

}
