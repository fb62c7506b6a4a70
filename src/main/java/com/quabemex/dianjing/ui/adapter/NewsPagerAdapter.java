/*
 * Supplies ViewPager pages, one per category. For each position it looks up that category's
 * BasePage2 in the map, builds its view and adds it to the container, and it removes the view
 * again when the page is destroyed.
 */
package com.quabemex.dianjing.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.ui.customview.viewpagerindicator.IconPagerAdapter;
import com.quabemex.dianjing.ui.page.leftpage.BasePage2;

import java.util.List;
import java.util.Map;

public class NewsPagerAdapter extends PagerAdapter implements IconPagerAdapter{

    private Context context;
    /**
     * Must hold a page for every entry in categories, or instantiateItem gets null.
     */
    private Map<Category,BasePage2> pagerMap;
    private List<Category> categories;

    @Override
    public int getIconResId(int index) {
        return R.drawable.news__tab_indicator;
    }

    public NewsPagerAdapter(Context context, Map<Category, BasePage2> pagerMap, List<Category> categories) {
        this.context = context;
        this.pagerMap = pagerMap;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePage2 pager = pagerMap.get(categories.get(position));
        // createView is called again each time the ViewPager instantiates this position.
        View view = pager.createView();

        container.addView(view);
        // The view itself is the key object, which is why isViewFromObject compares by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the end of the list gets a null title instead of an index exception.
        return position >= categories.size() ? null : categories.get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        // Recreate every page when the data set changes
        return POSITION_NONE;
    }
}
