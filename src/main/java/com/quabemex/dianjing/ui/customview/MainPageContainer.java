/*
 * ViewPager holding three pages: news on the left, O2O in the middle and settings on the right.
 * The pages live in a static list shared by every instance, and getPage creates each one lazily
 * according to AppConfig flags. refresh clears that list and rebuilds it together with a new
 * adapter. onResume starts an asynchronous request for a remote switch that sets
 * AppConfig.ENABLE_BANNER_ADS and then resumes the pages, while onPause and stopPages forward to
 * them. Both touch handlers return false, so the pager never consumes or intercepts touches and
 * swipes don't change the page.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.ui.base.BasePage;
import com.quabemex.dianjing.ui.base.PageLifecycle;
import com.quabemex.dianjing.ui.page.H5NewsPage;
import com.quabemex.dianjing.ui.page.LeftNewsPageClient;
import com.quabemex.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.dianjing.ui.page.LeftPage;
import com.quabemex.dianjing.ui.page.LockPage;
import com.quabemex.dianjing.ui.page.RightO2OPageClient;
import com.quabemex.dianjing.ui.page.RightPage;
import com.quabemex.dianjing.ui.page.SettingPage2;
import com.quabemex.dianjing.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页容器，负责维护和操作各个分页
 */
public class MainPageContainer extends ViewPager implements PageLifecycle {


    private final int initialPage = 0;
    /**
     * These constants are both indexes into pages and adapter positions.
     */
    public static final int PAGE_NEWS = 0;//左屏
    public static final int PAGE_O2O = 1;//中屏
    public static final int PAGE_MORE = 2;//右屏
    /**
     * Static, so a rebuild in any instance clears and replaces the pages seen by all instances.
     */
    private static List<BasePage> pages = new ArrayList<BasePage>();

    private LockPage lockPage;

    private MainPageContainer.PageAdapter pageAdapter;


    private  String tag=MainPageContainer.class.getSimpleName();
    private int unusedCountA;
    private int unusedCountB;
    private int unusedCountC;
    private int unusedCountD;
    private Context context;

    public MainPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

    }

    public void refresh() {
        rebuildPages(false);
    }

    private void rebuildPages(boolean reloadMore) {
        final ArrayList<View> pageViews = new ArrayList<View>();
        pageViews.clear();
        // The list must be cleared before the getPage calls, or getPage would return the old pages
        // instead of creating new ones.
        pages.clear();
        // The order matters because getPage inserts at its index: on an empty list it adds at 0,
        // then 1, then 2. Asking for 2 first on an empty list would throw
        // IndexOutOfBoundsException.
        getPage(PAGE_NEWS);
        getPage(PAGE_O2O);
        getPage(PAGE_MORE);
        pageViews.add(pages.get(PAGE_NEWS));
        pageViews.add(pages.get(PAGE_O2O));
        pageViews.add(pages.get(PAGE_MORE));
        pageAdapter = new PageAdapter(pageViews);

        //初始化设置page
        setAdapter(pageAdapter);
        // A limit of 3 keeps all three pages attached, so the adapter never removes one during
        // paging.
        setOffscreenPageLimit(pageViews.size());


    }

    /**
     * 获取锁屏开关配置
     */
    private void  fetchLockScrollConfig(){

        Callback callback = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.error("devlog", "onFailure",e.getMessage());
            }
            @Override
            public void onResponse(Response response) throws IOException {
                if(response != null && response.body()!=null){
                    // The response body can only be read once, so it is kept in a local string.
                    String responData = response.body().string();
                    LogUtil.log("devlog   isShowGuangdiantong", responData);
                    try {
                        JSONObject json = new JSONObject(responData);
                        // A value of 1 turns ENABLE_BANNER_ADS off. Any other value turns it on,
                        // including a missing key, which reads as 0. A parse failure leaves it
                        // unchanged.
                        int isShow = json.optInt("lockscroll");//0显示，1屏蔽
                        if (isShow == 1)
                            AppConfig.ENABLE_BANNER_ADS = false;
                        else
                            AppConfig.ENABLE_BANNER_ADS = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        ApiClient.checkGuangdiantong(callback);
    }


    @Override
    public void onResume() {
        // The request runs on every resume; the flag changes whenever the response arrives.
        fetchLockScrollConfig();
        for (BasePage page : pages) {
                // LockPage and H5NewsPage are not resumed here, while onPause skips only LockPage.
                if(page instanceof LockPage||page instanceof H5NewsPage){
                }else
                page.onResume();
            }
    }

    @Override
    public void onPause() {

       if(lockPage!=null)lockPage.onPause();

        for (BasePage page : pages) {

            if(page instanceof LockPage){
            }else
                page.onPause();
        }


    }

    public void stopPages(){
        for (BasePage page : pages) {
            if (page != null){
                page.stop();
            }
        }
    }


    public BasePage getPage(int position) {
        // Locks on the class because pages is static and shared across instances.
        synchronized (MainPageContainer.class) {
            // A position past the end of the list counts as "not created yet".
            BasePage page = (pages.size() > position) ? pages.get(position) : null;

            if (page == null) {
                switch (position) {
                    case PAGE_NEWS:
                        if (AppConfig.USE_H5_PAGES)
                            page = new LeftPage(context);
                        else {
                            if (AppConfig.USE_NEWS_CHANNEL_TABS)
                                page = new LeftNewsPageClient_new(context);
                            else
                                page = new LeftNewsPageClient(context);
                        }

                        break;
                    case PAGE_O2O:
                        if (AppConfig.USE_H5_PAGES)
                            page = new RightPage(context);
                        else
                            page = new RightO2OPageClient(context);

                        break;
                    case PAGE_MORE:
                        page = new SettingPage2(context);
                        break;
                    default:
                        break;
                }

                // Until the list holds 3 entries a new page is inserted at its position; after
                // that it replaces the slot. During a rebuild the size goes 1, 2, 3.
                if (pages.size() < 3) {
                    pages.add(position, page);
                } else
                    pages.set(position, page);
            }

            return page;
        }
    }

    public boolean onTouchEvent(MotionEvent ev){
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev){
        return false;
    }


    private class PageAdapter extends PagerAdapter {
        private List<View> views;

        public PageAdapter(List<View> views) {
            this.views = views;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are created once by getPage, so destroying an item only detaches its view.
            container.removeView(views.get(position));
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            // The view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return views.get(position);
        }


        @Override
        public int getCount() {
            return views.size();
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

}
