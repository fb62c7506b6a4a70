/*
 * Feeds a carousel of ad pages from a list of ad entries: each page shows the ad's image when it
 * has a picture URL, and the ad's description text when it has none, and a tap opens the ad's
 * link. The list given to the constructor or to setAdList is read on every page build and on every
 * click, so it must stay in step with getCount. A fresh page is inflated for each position, added
 * to the pager container and removed again in destroyItem. isViewFromObject works because the key
 * returned for a page is the page view itself.
 */
package com.quabemex.dianjing.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.bean.RightO2OJsonBean.PadAds;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.customview.ViewPagerAdapter;
import com.quabemex.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.ui.webView.WebNewsDetialPage;
import com.quabemex.dianjing.util.LogUtil;

import java.util.List;

import wei.mark.standout.StandOutWindow;

/**
 *@see:点击头条轮播广告
 */

public class AdPagerAdapter extends ViewPagerAdapter {
	private ImageLoader imageLoader;
	private List<PadAds> adList;
	private Context context;
	private DisplayImageOptions displayOptions;


	public AdPagerAdapter(Context context,List<PadAds> adData) {
		this.context = context;
		this.adList=adData;
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, downsampled by powers of two and decoded as
		// RGB_565. The same black drawable fills the view while loading, for an empty URL and on
		// failure.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.black)
				.showImageForEmptyUri(R.drawable.black)
				.showImageOnFail(R.drawable.black)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	public void setAdList(List<PadAds> adData) {
		this.adList=adData;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view=View.inflate(context, R.layout.item_vp_right_toutiao, null);
		TextView tv_ads_desc=(TextView)view.findViewById(R.id.tv_ads_desc);
		ImageView iv_ads_pic = (ImageView)view.findViewById(R.id.iv_ads_pic);
		LogUtil.verbose("点睛头条-----图片url" + adList.get(position).getPicurl());
		// An empty or null picture URL switches the page to text mode. Each branch sets the
		// visibility of both views, so only one of them shows.
		if(TextUtils.isEmpty(adList.get(position).getPicurl())){
			tv_ads_desc.setText(adList.get(position).getDesc());
			tv_ads_desc.setVisibility(View.VISIBLE);
			iv_ads_pic.setVisibility(View.GONE);
		}else{
			imageLoader.displayImage(adList.get(position).getPicurl(), iv_ads_pic, displayOptions);
			iv_ads_pic.setVisibility(View.VISIBLE);
			tv_ads_desc.setVisibility(View.GONE);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the click in the app-wide AppContext.adClicked flag before any
				// navigation happens.
				AppContext.adClicked=true;
				String linkurl = adList.get(position).getUrl();
				// The target depends on the hosting context. If its toString text contains
				// "MainActivity", an activity is started; for any other context the link is shown
				// in a floating StandOut window.
				if(context.toString().contains("MainActivity")){
					LogUtil.debug("点击的Item的linkurl为：："+linkurl);
					Intent siIntent;
					if(linkurl.contains("gameurl://")){
						siIntent = new Intent(AppContext.appContext, GameWebviewActivity.class);
						siIntent.putExtra("game", linkurl);
						siIntent.putExtra("from", 2);
					}else{
						siIntent  = new Intent(AppContext.appContext, WebActivity.class);
						siIntent.setData(Uri.parse(linkurl));
						siIntent.putExtra("from","2");
					}
					context.startActivity(siIntent);
				}else{
					// The window with id 0 is shown first and is then sent a bundle holding the
					// link as "newsurl" and from as 1. The bundle goes with request code 1000 and
					// LockScreenActivity as the sending class.
					StandOutWindow.show(AppContext.appContext, WebNewsDetialPage.class, 0);
					Bundle bundle = new Bundle();
					bundle.putString("newsurl", linkurl);
					bundle.putInt("from",1);
					StandOutWindow.sendData(AppContext.appContext,WebNewsDetialPage.class,0, 1000,bundle,LockScreenActivity.class,0);
				}
				// Every click is reported with action code 21010, whichever branch ran, along with
				// the ad's title or an empty string when the title is null.
				ApiClient.reportAction(AppContext.appContext, 21010, adList.get(position).getTitle()==null?"":adList.get(position).getTitle(), "");
		    }
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return adList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
