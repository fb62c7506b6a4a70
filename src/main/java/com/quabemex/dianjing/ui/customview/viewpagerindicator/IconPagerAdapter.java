package com.quabemex.dianjing.ui.customview.viewpagerindicator;

/**
 * Pager adapter that gives each tab of a TabPageIndicator a drawable (used as the tab's
 * background, drawn in its selected state for the current page).
 */
public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
