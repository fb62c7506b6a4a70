/*
 * Auto-rolling banner: setTopAds or setImageUrls supplies the URL list, and startRoll2 attaches a
 * BannerAdapter that reads that list directly and queues MSG_ROLL, which advances one image every
 * 3000 ms while rolling is true. A touch down pauses rolling, and a lift or cancel queues
 * MSG_RESUME_ROLL, which calls startRoll2 after 1000 ms. Short, still touches are reported as item
 * clicks, and each page change updates the description and the dot colors.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.PageNewsBean;
import com.quabemex.dianjing.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条新闻的轮播 
 * 
 */
public class RollViewPager extends ViewPager {

	private ImageLoader imageLoader;

	private DisplayImageOptions displayOptions;

	private List<String> titles;
	private List<String> imageUrls;
	private int[] imageIds;
	private List<ImageView> dots;
	private TextView descView;
	private Context context;
	private OnItemClickListener itemClickListener;

	private boolean stopped;// true表示尚未开始轮播
	private int currentDot;
	private int downX, downY;
	private long downTime;
	private final int MSG_ROLL = 100, MSG_RESUME_ROLL = 101;
	private BannerAdapter bannerAdapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ROLL:
				LogUtil.debug("右屏崩溃----banner--收到信息--startRoll()");
				if (rolling) {
					// Wraps to the first image after the last: with 3 URLs, item 2 goes to (2+1)%3
					// = 0.
					setCurrentItem((getCurrentItem() + 1)
							% imageUrls.size());
					// Each roll queues the next one, so a single pending MSG_ROLL keeps the cycle
					// going until rolling is cleared or the message is removed.
					handler.sendEmptyMessageDelayed(MSG_ROLL, 3000);
				}
				break;
			case MSG_RESUME_ROLL:
				startRoll2();
				break;
			}
		}
	};
	private boolean rolling = false;
	private boolean onlyCanClickMode = true;

	public RollViewPager(Context context) {
		super(context);
		this.context = context;
		initImageLoader();
	}

	public RollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initImageLoader();
	}

	/**
	 * 初始化图片加载器
	 */
	private void initImageLoader() {
		stopped = true;
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, downsampled by powers of two and decoded as
		// RGB_565 at 2 bytes per pixel; the default background shows while loading, on failure and
		// for an empty URI.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.news_default_bg) // resource or
																// drawable
				.showImageForEmptyUri(R.drawable.news_default_bg) // resource or
																// drawable
				.showImageOnFail(R.drawable.news_default_bg) // resource or
																// drawable
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		setOnPageChangeListener(pageChangeListener);
	}

	public void setTitles(List<String> titles, TextView desc) {
		this.titles = titles;
		this.descView = desc;
		// The list must hold at least one title, since the first one is shown at once.
		desc.setText(titles.get(0));
	}

	public void setDescView(TextView descView) {
		this.descView = descView;
		if (titles != null && titles.size() > 0) {
			descView.setText(titles.get(0));
		}
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public void setImageIds(int[] imageIds) {
		this.imageIds = imageIds;
	}

	public void setTopAds(List<PageNewsBean> topAds) {
		// Existing lists are cleared and refilled in place, so an adapter already set sees the new
		// URLs on its next notifyDataSetChanged; titles and URLs stay index-aligned, one pair per
		// entry.
		if (titles == null) {
			titles = new ArrayList<String>();
			imageUrls = new ArrayList<String>();
		} else {
			titles.clear();
			imageUrls.clear();
		}

		for (int i = 0; i < topAds.size(); i++) {
			titles.add(topAds.get(i).getTitle());
			imageUrls.add(topAds.get(i).getPicurl());
		}
	}

	public void setDots(List<ImageView> dots) {
		this.dots = dots;
	}

	public void setDisplayOptions(DisplayImageOptions displayOptions) {
		this.displayOptions = displayOptions;
	}

	public void clearAdapter(){
		if(bannerAdapter != null){
			// Only drops the reference; the pager keeps its current adapter until startRoll2
			// installs a new one.
			bannerAdapter = null;
		}
	}
	/**
	 * Stops rolling and drops the adapter, so the next startRoll2 sets a new one for the new
	 * images, starting from the first image and the first dot.
	 */
	public void reset() {
		handler.removeMessages(MSG_ROLL);
		rolling = false;
		currentDot = 0;
		clearAdapter();
	}

	/**
	 * 稍等几秒钟后，自动开始轮播
	 */
	public void startRoll2() {
		stopped = false;
		// Removes any pending roll first, so repeated calls never leave two MSG_ROLL chains
		// running.
		handler.removeMessages(MSG_ROLL);
		if (bannerAdapter == null) {
			bannerAdapter = new BannerAdapter();
			RollViewPager.this.setAdapter(bannerAdapter);
		}else{
			bannerAdapter.notifyDataSetChanged();
		}

		rolling = true;
		LogUtil.debug("右屏崩溃----banner--延时发送--startRoll()");
		handler.sendEmptyMessageDelayed(MSG_ROLL, 3000);
	}
	
	/**
	 * 停止轮播
	 */
	public void stopRoll() {
		currentDot = 0;
		setCurrentItem(0);
		handler.removeMessages(MSG_ROLL);
		if(rolling){
			rolling = false;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only a banner that was started and then had rolling cleared by detaching.
		if(!rolling && !stopped){
			rolling = true;
			startRoll2();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Both messages are cancelled so that no roll or resume runs while the view is off screen,
		// and rolling is cleared so onAttachedToWindow can restart it.
		handler.removeMessages(MSG_ROLL);
		handler.removeMessages(MSG_RESUME_ROLL);
		rolling = false;
		super.onDetachedFromWindow();
	}

	/**
	 * 是否滑动既可以操作(只响应点击事件，不支持滑动)
	 */
	public boolean isOnlyCanClickMode() {
		return onlyCanClickMode;
	}

	/**
	 * 设置是否滑动既可以操作
	 * @param onlyCanClickMode 如果是true则该ViewPager不会响应滑动，只支持点击事件
	 */
	public void setOnlyCanClickMode(boolean onlyCanClickMode) {
		this.onlyCanClickMode = onlyCanClickMode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截移动事件
		int action = ev.getAction();
		if (MotionEvent.ACTION_MOVE == action) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				// requestDisallowInterceptTouchEvent on a ViewGroup passes up to the parent, so on
				// each touch down the ancestors are first kept from taking the gesture.
				requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:{
				if(onlyCanClickMode){  //只支持点击事件，不支持滑动
					// In click-only mode the parent chain is again told not to intercept, so an
					// outer container cannot take a drag that starts on the banner.
					requestDisallowInterceptTouchEvent(false);
					getParent().requestDisallowInterceptTouchEvent(true);

					break;
				}
				int moveY = (int) ev.getY();
				int moveX = (int) ev.getX();
				int absoluteX = Math.abs(downX - moveX);
				int absoluteY = Math.abs(downY - moveY);
				if (absoluteX > absoluteY && absoluteX > 5) {
					// At either end of the list, a drag that would leave the banner lets the
					// ancestors intercept so the outer container can scroll; for example, with 4
					// URLs on item 3, a down at x=200 and a move to x=150 hand the gesture over.
					if (getCurrentItem() == 0 && moveX > downX) {
						//第一张不能响应向左滑动
						requestDisallowInterceptTouchEvent(false);
					} else if (getCurrentItem() == imageUrls.size() - 1 && downX > moveX) {
						//最后一张不能响应向右滑动
						requestDisallowInterceptTouchEvent(false);
					} else {
						//不是第一张，也不是最后一张，则交给ViewPager处理touch事件
						requestDisallowInterceptTouchEvent(true);
					}
				} else {
					//认为是竖直滑动，交给父容器处理
					requestDisallowInterceptTouchEvent(false);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			downTime = SystemClock.uptimeMillis();
			rolling = false;
			handler.removeMessages(MSG_ROLL);
			handler.removeMessages(MSG_RESUME_ROLL);
			break;
		case MotionEvent.ACTION_UP:
			// 开始轮播
			handler.sendEmptyMessageDelayed(MSG_RESUME_ROLL, 1000);
			// 判断是否为点击
			int upX = (int) ev.getX();
			int upY = (int) ev.getY();
			long upTime = SystemClock.uptimeMillis();
			// A tap is a lift within 15 px on both axes and under 500 ms: a down at (100,50) at 0
			// ms and an up at (108,53) at 300 ms report the current item index.
			if (Math.abs(downX - upX) < 15 && Math.abs(upY - downY) < 15) {
				if ((upTime - downTime) < 500) {// 认为是发生了点击事件
					if (itemClickListener != null) {
						itemClickListener.onItemClick(getCurrentItem());
					}
				}
			}

			break;
		case MotionEvent.ACTION_CANCEL:
			// 开始轮播
			handler.sendEmptyMessageDelayed(MSG_RESUME_ROLL, 1000);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int pos) {

			if (descView != null && !titles.isEmpty()) {
				descView.setText(titles.get(pos));
			}

			// 设置当前点
			if (dots != null && !dots.isEmpty()) {
				// The previous dot gets the normal color before the new one is highlighted, and
				// currentDot remembers the new one for the next change; the dots list must be as
				// long as the image list.
				dots.get(currentDot).setBackgroundColor(getResources().getColor(R.color.color_banner_guide_bar_normal));
				dots.get(pos).setBackgroundColor(getResources().getColor(R.color.color_banner_guide_bar_selected));
				currentDot = pos;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}
	};

	// 点击
	public interface OnItemClickListener {
		public void onItemClick(int i);
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * 轮播图片的适配器
	 * 
	 * 
	 */
	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = (ImageView) View.inflate(context,
					R.layout.item_viewpager_top_banner, null);
			imageLoader.displayImage(imageUrls.get(position), imageView,
					displayOptions);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ImageView) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

}
