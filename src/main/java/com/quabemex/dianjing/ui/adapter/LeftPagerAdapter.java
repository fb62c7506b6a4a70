/*
 * Supplies pager pages from a list of entries, each page showing a title and an image loaded with
 * the caller's display options. Tapping the image reports the tap and opens the entry's link in
 * WebActivity. The list is not passed to the constructor, so setTopList must run before the pager
 * asks for the count. The list is read again at tap time, so replacing it changes what existing
 * pages open.
 */
package com.quabemex.dianjing.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.bean.LeftJsonInfoBean;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.util.LogUtil;

import java.util.List;

/**
 *@see:左侧iv适配适配器
 */
public class LeftPagerAdapter extends PagerAdapter{
	private ImageLoader imageLoader;
	private Context context;
	private List<LeftJsonInfoBean> topList;
	private LayoutInflater inflater;
	private DisplayImageOptions displayOptions;

	/**左侧pager的适配器
	 * @param context
	 * @param lsoptions
	 */
	public LeftPagerAdapter(Context context, DisplayImageOptions lsoptions) {
		imageLoader = ImageLoader.getInstance();
		this.context = context;
		this.displayOptions = lsoptions;
	}

	/**设置数据源**/
	public void setTopList(List<LeftJsonInfoBean> topList){
		this.topList = topList;
	}

	@Override
	public int getCount() {
		// The list starts as null, so this throws if setTopList has not been called yet.
		return topList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		LogUtil.debug("container.destroyItem:"+position);
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View mView=View.inflate(context, R.layout.left_pager_item, null);
		TextView title=(TextView)mView.findViewById(R.id.tv_left_pager_title);
		ImageView picurl=(ImageView)mView.findViewById(R.id.iv_left_pager_picurl);
		
		title.setText(topList.get(position).getTitle());
		imageLoader.displayImage(topList.get(position).getPicurl(), picurl, displayOptions);
		if(container.indexOfChild(mView) >= 0 ){
			container.removeView(mView);
		}
		container.addView(mView);
		LogUtil.debug("container.getChildCount:"+container.getChildCount());
		// The listener keeps only the position; the entry is looked up when the image is tapped.
		picurl.setOnClickListener(new  LeftItemClickListener(position));
		return mView;
	}

	
	/**
	 * Holds the page position captured when the page was built.
	 */
	class LeftItemClickListener implements OnClickListener{
		int position;
		public LeftItemClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// The action code is 11001 plus the position, so page 0 reports 11001 and page 2
			// reports 11003. The label is the link prefixed by "左屏 ".
			ApiClient.reportAction(context, 11001+position,"左屏 "+topList.get(position).getLinkurl() ,"");
			Intent intent = new Intent();
			intent.setClass(context, WebActivity.class);
			intent.putExtra("url", topList.get(position).getLinkurl());
			// NEW_TASK lets the activity start even when context is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		
	}
	
}
