/*
 * Fills the side-panel list with one row per LeftJsonInfoBean, showing a picture, a title and a
 * detail line. The caller supplies the image display options, and pictures go through the
 * process-wide Universal Image Loader. setItems must be called before the list is attached,
 * because getCount reads beans.size() without a null check. Rows reuse a holder kept in the view's
 * tag, and every bind rewrites all three fields.
 */
package com.quabemex.dianjing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.LeftJsonInfoBean;

import java.util.List;

/**
 * 左侧滑动栏数据adapter
 * 
 */
public class LeftListAdapter extends BaseAdapter {

	private List<LeftJsonInfoBean> beans;
	/**
	 * getInstance returns the process-wide loader, which must already be configured before
	 * displayImage runs.
	 */
	private ImageLoader imageLoader = ImageLoader
			.getInstance();
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private Context context;

	public LeftListAdapter(Context context, DisplayImageOptions lsoptions) {
		this.context = context;
		this.options = lsoptions;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<LeftJsonInfoBean> items) {
		beans = items;
	}

	@Override
	public int getCount() {
		// This throws if setItems has not been called yet, since beans starts out null.
		return beans.size();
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
		LeftItemViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the row's root layout params are not resolved
			// against the list.
			convertView = inflater.inflate(
					R.layout.item_lv_left_list_pic_and_text, null);
			holder = new LeftItemViewHolder();
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_left_picurl);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.ll);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_left_title);
			holder.detailView = (TextView) convertView
					.findViewById(R.id.tv_left_detail);

			convertView.setTag(holder);
		} else {
			holder = (LeftItemViewHolder) convertView.getTag();
		}

		// Every bind requests the picture and sets both texts, so a recycled row never keeps
		// values from another position.
		imageLoader.displayImage(beans.get(position).getPicurl(),
				holder.iconView, options);
		holder.detailView.setText(beans.get(position).getDetail());
		holder.titleView.setText(beans.get(position).getTitle());
		return convertView;
	}

	class LeftItemViewHolder {
		private ImageView iconView;
		private LinearLayout container;
		private TextView titleView;
		private TextView detailView;
	}
	
}
