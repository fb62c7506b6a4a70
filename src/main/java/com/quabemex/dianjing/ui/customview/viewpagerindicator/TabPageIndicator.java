/*
 * Builds one centred TextView tab per adapter page inside a horizontal LinearLayout, and keeps the
 * tab selection, the pager's current item and the scroll position in step. setViewPager must be
 * called first: it makes this view the pager's page-change listener, which replaces any listener
 * set on the pager earlier, and then builds the tabs. Code that also wants page events registers
 * through setOnPageChangeListener and gets every event passed on. Tab clicks and page selections
 * both end in setCurrentItem, which records selectedIndex, turns the pager and scrolls the chosen
 * tab to the middle.
 */
package com.quabemex.dianjing.ui.customview.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabemex.dianjing.R;

/**
 * Row of tabs, one per page of a ViewPager, titled with the adapter's page titles. Tapping a tab
 * turns the pager to it; turning the pager selects its tab and scrolls it into the middle.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private int selectedIndex;

	private final OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the tab's page index, set when the tabs are built.
			setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		// A WRAP_CONTENT width lets the tab row grow wider than this view, so it can be scrolled.
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = pager;
		// The pager keeps only this listener, so an earlier listener is dropped. Page events reach
		// other code only through pageChangeListener.
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter.getCount();
		// Converts 12dp to pixels; for example, a density of 2.0 gives 24px of side padding.
		int padding = Math.round(12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setTextColor(getResources().getColorStateList(R.color.news_tab_title));
			tab.setPadding(padding, 0, padding, 0);
			// An adapter that supplies icons gets them as tab backgrounds; an id of 0 leaves the
			// default background.
			if (adapter instanceof IconPagerAdapter) {
				int iconResId = ((IconPagerAdapter) adapter).getIconResId(i);
				if (iconResId != 0) {
					tab.setBackgroundResource(iconResId);
				}
			}
			tab.setTag(i);
			tab.setFocusable(true);
			tab.setOnClickListener(tabClickListener);
			tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Keeps the old selection in range after pages are removed. For example, index 5 with 3
		// pages becomes 2, and with 0 pages it becomes 0 and nothing is selected.
		if (selectedIndex >= count) {
			selectedIndex = Math.max(count - 1, 0);
		}
		if (count > 0) {
			// Reapplies the selection to the new tabs; this also sets the pager's current item.
			setCurrentItem(selectedIndex);
		}
		requestLayout();
	}

	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		selectedIndex = item;
		viewPager.setCurrentItem(item);
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			final View tab = tabLayout.getChildAt(i);
			tab.setSelected(i == item);
			if (i == item) {
				// Posted so the scroll runs after layout, once freshly built tabs have their
				// positions and widths. With left 400, tab width 100 and view width 300, it
				// scrolls to 300, which shows the tab at 100..200.
				post(new Runnable() {
					@Override
					public void run() {
						smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Each of the three callbacks forwards its event only if a listener is set.
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
