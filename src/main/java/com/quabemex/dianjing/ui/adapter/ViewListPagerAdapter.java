/*
 * Serves a fixed list of prebuilt views as pager pages. instantiateItem adds the view at that
 * position to the container and returns it as its key, and destroyItem removes it again.
 * isViewFromObject matches a page to its key by identity.
 */
package com.quabemex.dianjing.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 *@see:Vp的适配器
 */
public class ViewListPagerAdapter extends PagerAdapter {
	List<View> viewList;

	public ViewListPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is inserted at child index 0. Views are reused, so each must be removed before
		// it is added again.
		container.addView(viewList.get(position),0);
		return viewList.get(position);
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
