/*
 * Base for supplying pages to a pager view: subclasses give the page count, tell whether a page
 * view belongs to a key object, and build and remove pages through instantiateItem and
 * destroyItem. Each ViewGroup callback casts to View and forwards to its View overload, so
 * overriding either form works. The View forms of instantiateItem and destroyItem throw unless
 * overridden. notifyDataSetChanged tells every observer registered through the package-private
 * register methods.
 */
package com.quabemex.dianjing.ui.customview;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter {
    private DataSetObservable mObservable = new DataSetObservable();
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    public abstract int getCount();

    public void startUpdate(ViewGroup container) {
    	startUpdate((View) container);
    }
    

    public Object instantiateItem(ViewGroup container, int position) {
    	return instantiateItem((View)container, position);
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public void destroyItem(ViewGroup container, int position, Object object) {
    	destroyItem((View)container, position, object);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    	setPrimaryItem((View)container, position, object);
    }

    public void finishUpdate(ViewGroup container) {
    	finishUpdate((View)container);
    }
    
    public void startUpdate(View view) {}

    /**
     * Reached when neither overload is overridden, so creating a page fails fast with
     * UnsupportedOperationException.
     */
    public Object instantiateItem(View container, int position) {

        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }

    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException(
                "Required method destroyItem was not overridden");
    }

    public void setPrimaryItem(View container, int position, Object object) {}

    public void finishUpdate(View container) {}
    

    /**
     * Null means there is no adapter state to save; restoreState correspondingly ignores its
     * input.
     */
    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {}

    /**
     * By default every object is reported as staying at its position.
     */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }
    
    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }
    
    void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
    
    public CharSequence getPageTitle(int position) {
        return null;
    }

}
