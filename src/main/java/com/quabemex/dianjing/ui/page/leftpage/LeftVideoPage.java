/*
 * Shows one category's videos as a paged list. loadData starts over at page 0, each pull-up at the
 * list end asks for the next page, and every request goes through loadVideos. Responses arrive on
 * OkHttp's background thread, where they are checked and parsed into videoJson, and are then
 * handed to showVideos or notifyLoadFailed, which post their UI work to the list. isRefreshing
 * marks a pull-up in progress, and isFirstPage marks that the next result replaces videoList
 * rather than extending it.
 */
package com.quabemex.dianjing.ui.page.leftpage;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.ApiConstants;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.bean.LeftNewsJsonBean;
import com.quabemex.dianjing.bean.PageNewsBean;
import com.quabemex.dianjing.ui.adapter.VideoAdapter;
import com.quabemex.dianjing.ui.customview.pulltorefresh.ILoadingLayout;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.VersionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频频道：分页的视频列表，行内自动播放与分享由VideoAdapter完成
 */
public class LeftVideoPage extends BasePage2 {

    private String tag = LeftVideoPage.class.getSimpleName();

    private Category category;
    private ArrayList<PageNewsBean> videoList;
    private PullToRefreshListView listView;
    private RelativeLayout loadingLayout;

    private VideoAdapter adapter;
    private LeftNewsJsonBean videoJson;
    private DisplayImageOptions imageOptions;
    private View rootView;

    /**
     * Holds the page last requested; a failed or canceled pull-up rolls it back in endPullUp.
     */
    private int pageNum = 0;
    /**
     * True while a pull-up load is running. It suppresses the full-page loading view and routes
     * completion to onRefreshComplete.
     */
    private boolean isRefreshing;
    /**
     * Set by loadData so that the first page replaces the list; showVideos clears it after any
     * successful result.
     */
    private boolean isFirstPage;

    public LeftVideoPage(Context context, Category category, DisplayImageOptions lsoptions) {
        super(context);
        this.category = category;
        this.imageOptions = lsoptions;
    }

    @Override
    public View createView() {
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.pager_left_news, null);
            listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_left_news);
            // Only pull-from-end is enabled; the empty pull-down callback is there because
            // OnRefreshListener2 requires it.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel(context.getResources().getString(R.string.ptr_up_to_getmore_text));
            endLabels.setRefreshingLabel(context.getResources().getString(R.string.ptr_loading_more_text));
            endLabels.setReleaseLabel(context.getResources().getString(R.string.ptr_release_to_getmore_text));
            loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_left_default_bg);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                // 上拉：加载下一页
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    isRefreshing = true;
                    // The page number moves ahead before the request, and endPullUp moves it back
                    // if the load fails or is canceled.
                    pageNum++;
                    loadVideos(pageNum);
                }
            });
        }
        return rootView;
    }

    @Override
    public void loadData() {
        // A fresh list also lets showVideos run, since its runnable returns early while videoList
        // is still null.
        videoList = new ArrayList<PageNewsBean>();
        pageNum = 0;
        isFirstPage = true;
        loadVideos(pageNum);
    }

    private void loadVideos(int pageNum) {
        // Only initial loads show the loading overlay and tell loadListener; a pull-up has its own
        // footer indicator.
        if (loadListener != null && !isRefreshing) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadListener.onLoadStart();
        }
        HashMap<String, String> parms = new HashMap<>();
        parms.put("categoryId", String.valueOf(category.getId()));
        parms.put("page", String.valueOf(pageNum));
        parms.put("pagenum", String.valueOf(ApiConstants.RequestParams.defaultPageSize));
        parms.put("province", AppContext.province);

        ApiClient.requestWithParams(LeftNewsPageClient_new.TAG, ApiConstants.RequestParams.leftServiceHtml5Url, parms, new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                // Each failure path below returns after notifyLoadFailed, so showVideos runs only
                // for a parsed, successful result with a non-null list.
                if (response == null || response.body() == null) {
                    notifyLoadFailed();
                    return;
                }
                String result = response.body().string();
                LogUtil.debug(tag, "视频列表：" + result);
                if (!result.contains("{")) {
                    notifyLoadFailed();
                    return;
                }
                try {
                    videoJson = JSON.parseObject(result, LeftNewsJsonBean.class);
                } catch (Exception e) {
                    notifyLoadFailed();
                    return;
                }
                // The result field must equal the app's success string, and a missing list also
                // counts as a failure.
                if (!context.getResources().getString(R.string.msg_success_return_state).equals(videoJson.getResult())
                        || videoJson.getP() == null) {
                    notifyLoadFailed();
                    return;
                }
                showVideos();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                String message = e.getMessage();
                // A null message or any other message is reported as a failure. The two
                // cancellation messages only end a running pull-up quietly, without notifying
                // loadListener.
                if (message == null || (!"Canceled".equals(message) && !"Socket closed".equals(message))) {
                    notifyLoadFailed();
                } else if (isRefreshing) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            endPullUp();
                        }
                    });
                }
            }
        });
    }

    private void showVideos() {
        // Posted to the list so that adapter and view changes happen on the UI thread; the
        // runnable reads the videoJson set just before.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (videoList == null) {
                    return;
                }
                // For a first page, the adapter's playback is reset before the old rows are
                // removed.
                if (isFirstPage) {
                    if (adapter != null) {
                        adapter.resetVideo();
                    }
                    videoList.clear();
                }
                videoList.addAll(videoJson.getP());
                // When Psize is 0 the user is told there is nothing more; this happens after the
                // returned items have been appended.
                if (videoJson.getPsize() == 0) {
                    VersionUtil.showToast(AppContext.context, context.getResources().getString(R.string.no_more_news));
                }
                // The adapter is created on the first successful load and is only refreshed after
                // that.
                if (adapter == null) {
                    adapter = new VideoAdapter(context, imageOptions, listView);
                    adapter.setData(videoList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setData(videoList);
                    adapter.notifyDataSetChanged();
                }
                // Initial loads scroll back to the top and report success, while pull-ups just
                // close their footer.
                if (isRefreshing) {
                    listView.onRefreshComplete();
                    isRefreshing = false;
                } else {
                    ((ListView) listView.getRefreshableView()).setSelection(0);
                    if (loadListener != null) {
                        loadListener.onLoadSuccess();
                    }
                }
                loadingLayout.setVisibility(View.GONE);
                isFirstPage = false;
            }
        });
    }

    /** Ends a pull-up load on the UI thread; its page is asked for again on the next pull. */
    private void endPullUp() {
        // Example: the pull-up for page 3 fails, pageNum returns to 2, and the next pull asks for
        // page 3 again. Page 0 is never decremented.
        listView.onRefreshComplete();
        isRefreshing = false;
        if (pageNum > 0) {
            pageNum--;
        }
    }

    private void notifyLoadFailed() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Only a pull-up is ended and rolled back here, but loadListener hears of every
                // failure.
                if (isRefreshing) {
                    endPullUp();
                }
                if (loadListener != null) {
                    loadListener.onLoadFailed();
                }
            }
        });
    }

    /** 切走视频频道时停止播放，回到第一条 */
    public void stopVideo() {
        // Both playback methods do nothing before the first successful load, when no adapter
        // exists yet.
        if (adapter != null) {
            adapter.resetVideo();
        }
    }

    /** 页面暂停时停止当前行的播放 */
    public void pauseVideo() {
        if (adapter != null) {
            adapter.stopPlay();
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.clearAll();
            adapter = null;
        }
    }
}
