/*
 * Base for a page that builds its own View and loads its data, telling an optional LoadListener
 * when a load starts, succeeds or fails; onResume and onDestroy are empty hooks a subclass may
 * override.
 */
package com.quabemex.dianjing.ui.page.leftpage;

import android.content.Context;
import android.view.View;

public abstract class BasePage2 {

    protected Context context;
    protected LoadListener loadListener;

    public BasePage2(Context context) {
        this.context = context;
    }

    public abstract View createView();

    public abstract void loadData();

    public LoadListener getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void onResume(){

    }

    public void onDestroy(){

    }

    public static abstract class LoadListener {
        public abstract void onLoadStart();

        public abstract void onLoadSuccess();

        public abstract void onLoadFailed();
    }
}
