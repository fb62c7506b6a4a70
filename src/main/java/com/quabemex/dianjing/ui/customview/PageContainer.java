/*
 * Hosts swipeable pages around a LockPage in a ViewPager: either the lock page alone, or a left
 * page, the lock page and a right page, with the lock page as home. The "lockOtherPage" preference
 * picks the layout. onResume re-reads it, and a server reply to ApiClient.fetchLockPage can
 * overwrite it; either change runs rebuildPages. The left and right pages live in a static list
 * that getPage fills lazily. Touch handling refuses swipe directions not yet allowed by the
 * "isliftfirst" and "isrightfirst" preferences.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.gesturepsw.LockPatternView;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.base.BasePage;
import com.quabemex.dianjing.ui.base.PageLifecycle;
import com.quabemex.dianjing.ui.page.H5NewsPage;
import com.quabemex.dianjing.ui.page.LeftNewsPageClient;
import com.quabemex.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.dianjing.ui.page.LeftPage;
import com.quabemex.dianjing.ui.page.LockPage;
import com.quabemex.dianjing.ui.page.RightO2OPageClient;
import com.quabemex.dianjing.ui.page.RightPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PageContainer extends ViewPager implements PageLifecycle {
    public static final int LEFT_PAGE = 0;
    public static final int RIGHT_PAGE = 1;
    private final int initialPage = 0;
    /**
     * Static, so every PageContainer shares the same pages: index 0 is the left page and index 1
     * the right page, and getPage guards access with the class lock.
     */
    private static List<BasePage> pages = new ArrayList();
    private ViewPagerAdapter pageAdapter;
    private LockPage lockPage;
    private int downX;
    private int downY;
    private int moveY;
    private int moveX;
    private String logTag = PageContainer.class.getSimpleName();
    /**
     * Set when onInterceptTouchEvent refuses a swipe direction; while it is set, onTouchEvent
     * consumes nothing, and it is cleared on ACTION_UP.
     */
    private boolean swipeBlocked;
    private Context context;
    private boolean weatherLock = false;
    private boolean lockOtherPage;


    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeBlocked = false;
        this.context = context;
        // Read here so that onResume's comparison has a starting value; no pages exist until
        // refresh or a rebuild runs.
        lockOtherPage = PreferenceStore.getBooleanWithDefault("lockOtherPage", false);
    }

    public void refresh() {
        rebuildPages(false);
    }

    /**
     * 重建页面。
     * @param sendBroadcast 是否发送Intent广播通知page初始化完成
     */
    private void rebuildPages(boolean sendBroadcast) {
        int homePagePosition;
        lockOtherPage = PreferenceStore.getBooleanWithDefault("lockOtherPage", false);
        if(lockPage != null){
            // The replaced lock page gets its pause call before a new one takes its slot in the
            // adapter.
            lockPage.onPause();
        }
        List<View> views = new ArrayList();
        views.clear();
        if(lockOtherPage){
            lockPage = new LockPage(context);
            views.add(lockPage);
            homePagePosition = 0;
        }else{
            lockPage = new LockPage(context);

            // Clearing the static list makes getPage build fresh pages: getPage(0) and then
            // getPage(1) add at indexes 0 and 1 of the empty list, in that order, because add(1,
            // ...) needs index 0 filled first.
            pages.clear();
            getPage(0);
            getPage(1);

            views.add(pages.get(0));
            views.add(lockPage);
            views.add(pages.get(1));
            // Home is the middle slot, so the pager opens on the lock page with the left and right
            // pages one swipe away on either side.
            homePagePosition = 1;
        }
        pageAdapter = new ViewPagerAdapter(views);
        setAdapter(pageAdapter);
        // A limit equal to the page count keeps every page attached instead of destroying it when
        // it scrolls out of view.
        setOffscreenPageLimit(views.size());
        // With a broadcast, the current item is not set here; the home position travels in the
        // "homePagePosition" extra of the PAGE_INIT intent instead.
        if(sendBroadcast){
            LogUtil.debug(logTag, "发送了广播");
            Intent intent = new Intent("dianjing.intent.action.PAGE_INIT");
            intent.putExtra("homePagePosition", homePagePosition);
            getContext().sendBroadcast(intent);
        }else{
            setCurrentItem(homePagePosition);
        }
    }

    public LockPage getLockPage(){
        return lockPage;
    }

    /**
     * Asks the server through ApiClient.checkGuangdiantong whether banner ads are shown, and
     * stores the answer in the static AppConfig.ENABLE_BANNER_ADS.
     */
    private void fetchLockScroll(){
        // A lockscroll of 1 turns ENABLE_BANNER_ADS off. Any other value, including a missing key
        // that optInt reads as 0, turns it on. A body that cannot be parsed leaves the flag
        // unchanged.
        ApiClient.checkGuangdiantong(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.info("liym", "onFailure", e.getMessage());

            }

            @Override
            public void onResponse(Response response) throws IOException {
                if(response != null && response.body() != null){
                    String responseStr = response.body().string();
                    LogUtil.debug("liym   isShowGuangdiantong", responseStr);
                    try {
                        JSONObject obj = new JSONObject(responseStr);
                        int ugLockscroll = obj.optInt("lockscroll");
                        if(ugLockscroll == 1){
                            AppConfig.ENABLE_BANNER_ADS = false;
                        }else{
                            AppConfig.ENABLE_BANNER_ADS = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        LogUtil.debug("Pagecontainer onResume");
        // The ad check and the lock page resume run only once a page set has been built, since
        // lockPage is null until then.
        if(lockPage != null){
            fetchLockScroll();
            lockPage.onResume();
        }

        for (BasePage basePage : pages) {
            if(!(basePage instanceof LockPage) && !(basePage instanceof H5NewsPage)){
                basePage.onResume();
            }
        }
        boolean lockOtherPage = PreferenceStore.getBooleanWithDefault("lockOtherPage", false);
        // A mismatch means the stored preference changed since the last build, for example while
        // paused, so the pages are rebuilt and the home position is broadcast.
        if(lockOtherPage != this.lockOtherPage){
            LogUtil.debug(logTag, "lockOtherPage!=mLockOtherPage");
            PreferenceStore.setBoolean("lockOtherPage", lockOtherPage);
            rebuildPages(true);
        }
        // 判断服务器是否锁屏滑动
        ApiClient.fetchLockPage(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.info(logTag, "onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                boolean ugLockOtherPage = false;
                if (null != response && null != response.body()) {
                    String responseStr = response.body().string();
                    LogUtil.debug(logTag, responseStr);
                    try {
                        JSONObject obj = new JSONObject(responseStr);
                        int ugLockscroll = obj.optInt("lockscroll");
                        // A lockscroll of 0, or a missing key that optInt reads as 0, selects the
                        // lock-page-only layout, and any other value selects the three-page
                        // layout; for example {"lockscroll":2} gives false.
                        if(ugLockscroll == 0){
                            ugLockOtherPage = true;
                        }else{
                            ugLockOtherPage = false;
                        }
                        if(ugLockOtherPage != PageContainer.this.lockOtherPage){
                            final boolean allowScroll = ugLockOtherPage;
                            // The preference write and the rebuild are posted to the view's queue,
                            // so setAdapter runs on the UI thread whatever thread delivers the
                            // reply.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // Written before rebuildPages because rebuildPages re-reads
                                    // the preference to choose the layout.
                                    PreferenceStore.setBoolean("lockOtherPage", allowScroll);
                                    rebuildPages(true);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onPause() {
        if(lockPage != null){
            lockPage.onPause();
        }

        // Unlike onResume, this pass also pauses H5NewsPage instances; LockPage instances are
        // skipped because lockPage was paused above.
        for (BasePage basePage : pages) {
            if(!(basePage instanceof LockPage)){
                basePage.onPause();
            }
        }
    }

    public void stopPages() {
        for (BasePage basePage : pages) {
            if(basePage != null){
                basePage.stop();
            }
        }
    }

    public BasePage getPage(int position){
        BasePage page = null;
        synchronized (PageContainer.class) {
            if(pages.size() > position){
                page = pages.get(position);
            }
            if(page == null){
                // Only positions 0 and 1 build a page; USE_H5_PAGES and USE_NEWS_CHANNEL_TABS choose
                // the class.
                switch(position){
                    case 0:
                        if(AppConfig.USE_H5_PAGES){
                            page = new LeftPage(context);
                        }else{
                            if(AppConfig.USE_NEWS_CHANNEL_TABS){
                                page = new LeftNewsPageClient_new(context);
                            }else{
                                page = new LeftNewsPageClient(context);
                            }
                        }
                        break;
                    case 1:
                        if(AppConfig.USE_H5_PAGES){
                            page = new RightPage(context);
                        }else{
                            page = new RightO2OPageClient(context);
                        }
                        break;
                }
                // Inserts while the list is still filling and replaces once both slots exist; a
                // non-null slot is returned above without reaching this point.
                if(pages.size() < 2){
                    pages.add(position, page);
                }else{
                    pages.set(position, page);
                }
            }
        }
        return page;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling super leaves the event unconsumed, so the pager does not
        // scroll while the weather lock or a blocked swipe is active.
        if (weatherLock) {
            return false;
        }
        if(swipeBlocked){
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the pattern view reports a touch, nothing is intercepted, so the pattern keeps
        // receiving the moves.
        if (weatherLock || LockPatternView.isTouching) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                LogUtil.debug("liym  onInterceptTouchEvent11111111111 downY   "+downY);
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int) ev.getY();
                moveX = (int)ev.getX();
                int absoluteX = Math.abs(downX - moveX);
                int absoluteY = Math.abs(downY - moveY);
                // Positive when the finger moves left, which scrolls toward the page on the right.
                int riseDistance = downX - moveX;

                // Until "isliftfirst" is true, a leftward move is refused for the rest of the
                // gesture; for example, a down at x=200 and a move to x=190 give 10 and are
                // blocked.
                if(!PreferenceStore.getBooleanWithDefault("isliftfirst", false)){
                    boolean isLiftleft = riseDistance > 0;
                    if(isLiftleft){
                        swipeBlocked = true;
                        return false;
                    }
                }else{
                    // Once leftward swipes are allowed, rightward ones stay refused while neither
                    // "isrightfirst" nor LockScreenActivity.hasVisitedPage is true.
                    if(!PreferenceStore.getBooleanWithDefault("isrightfirst", false) && !LockScreenActivity.hasVisitedPage){
                        boolean isRightleft = riseDistance < 0;
                        if(isRightleft){
                            swipeBlocked = true;
                            return false;
                        }
                    }
                }

                // In an allowed direction, only clearly horizontal drags are taken: a down at
                // (100,200) and a move to (90,203) give 10 against 3 and are intercepted, while
                // moves of 5 px or less stay with the child.
                if (absoluteX > absoluteY && absoluteX > 5) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clears the block so the next gesture is judged afresh; there is no break, so
                // control falls through to default.
                swipeBlocked = false;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Adapter over a fixed list of views; each view is its own key object, so isViewFromObject is
     * an identity check.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                             Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
    }

    public void setWeatherLock(boolean weatherLock) {
        this.weatherLock = weatherLock;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every child receives the key event and their results are ignored; the pager's own
        // handling decides the return value.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
