/*
 * Shows one music category as a pull-to-refresh album list: pages are fetched from the server,
 * parsed with fastjson and added to albumList, which backs a MusicAdapter. createView must run
 * before loadData, because the load path uses listView and loadingLayout. Network callbacks run
 * off the UI thread and pass their result to showNews or notifyLoadFailed, which post to listView
 * so that list and adapter changes happen on the UI thread. The shared flags isRefreshing and
 * isFirstPage, together with pageNum, tell a gesture load from a full load and decide whether a
 * page replaces the list or extends it. Each shown page is also reported as exposure events.
 */
package com.quabemex.dianjing.ui.page.leftpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.MusicService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.ApiConstants;
import com.quabemex.dianjing.bean.AlbumBean;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.bean.LeftMusicJsonBean;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.MusicActivity;
import com.quabemex.dianjing.ui.adapter.MusicAdapter;
import com.quabemex.dianjing.ui.customview.pulltorefresh.ILoadingLayout;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.VersionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class LeftNewsPage extends BasePage2 implements AdapterView.OnItemClickListener {

    /**
     * Tag used when logging errors and exceptions.
     */
    private String tag = LeftNewsPage.class.getSimpleName();

    private Category category;
    /**
     * Holds the albums from every page shown so far; it is created in loadData, and showNews does
     * nothing while it is still null.
     */
    private ArrayList<AlbumBean> albumList;
    private PullToRefreshListView listView;
    private RelativeLayout loadingLayout;

    private MusicAdapter adapter;
    /**
     * The last parsed response. It is written on the network thread and read later in the
     * runnables that showNews posts.
     */
    private LeftMusicJsonBean musicJson;
    private DisplayImageOptions imageOptions;
    private View rootView;

    private Request pendingRequest;

    private int categoryId;
    /**
     * Page index sent as "page". loadData sets it to 0, a pull-up raises it, and endPullUp lowers
     * it again when that load is dropped.
     */
    private int pageNum = 0;

    /**
     * True while a gesture load runs. It suppresses the overlay and the LoadListener start and
     * success calls, and means onRefreshComplete is still owed.
     */
    private boolean isRefreshing;
    /**
     * When true, showNews replaces albumList instead of appending to it, and reportNewsExposure
     * also sends the channel event; it is cleared after each page is shown.
     */
    private boolean isFirstPage;

    private int eventId = 49604;//曝光ID
    /**
     * Running counter that gives each exposed album its own bid, kept across pages for the life of
     * this object.
     */
    private int bidSeed = 20020;//曝光种子

    public LeftNewsPage(Context context, Category category, DisplayImageOptions lsoptions) {
        super(context);
        this.category = category;
        this.imageOptions = lsoptions;
    }

    @Override
    public View createView() {
        // The view is inflated only once; later calls return the cached rootView, so labels and
        // listeners are not bound twice.
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.pager_left_news, null);
            listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_left_news);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
            startLabels.setPullLabel(context.getResources().getString(R.string.ptr_down_refresh_text));
            startLabels.setRefreshingLabel(context.getResources().getString(R.string.ptr_refreshing_text));
            startLabels.setReleaseLabel(context.getResources().getString(R.string.ptr_release_to_refresh_text));
            ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel(context.getResources().getString(R.string.ptr_up_to_getmore_text));
            endLabels.setRefreshingLabel(context.getResources().getString(R.string.ptr_loading_more_text));
            endLabels.setReleaseLabel(context.getResources().getString(R.string.ptr_release_to_getmore_text));
            // Overlay shown during full loads and hidden once a page is shown.
            loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_left_default_bg);
            bindListeners();
        }
        return rootView;
    }

    private void bindListeners() {

        listView.setOnItemClickListener(this);


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉：重新加载第一页
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshing = true;
                isFirstPage = true;
            }

            // 上拉：加载下一页
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNum is raised before the request; if the load fails or is swallowed,
                // endPullUp lowers it so the same page is asked for on the next pull.
                isRefreshing = true;
                pageNum++;
                loadNews(pageNum);
            }
        });

    }

    @Override
    public void loadData() {
        ApiClient.reportAction(context, 40030, "音乐频道", "");
        // A new list drops every earlier page, and isFirstPage then makes showNews clear the list
        // and fill it again.
        albumList = new ArrayList<AlbumBean>();
        LogUtil.debug("kongzhizhen category name ::" + category.getName() + "   Id::" + category.getId());
        categoryId = category.getId();
        pageNum = 0;
        isFirstPage = true;
        loadNews(pageNum);

    }

    /**
     * Requests one page. The overlay and onLoadStart fire only for non-gesture loads with a
     * listener set, matching showNews, which calls onLoadSuccess only in that same case.
     */
    private void loadNews(int pageNum) {
        if (loadListener != null && !isRefreshing) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadListener.onLoadStart();
        }
//        获取左屏请求网址
        HashMap<String, String> parms = new HashMap<>();
        parms.put("categoryId", String.valueOf(categoryId));//分类category的ID
        parms.put("page", String.valueOf(pageNum));//页码
        parms.put("pagenum", String.valueOf(ApiConstants.RequestParams.defaultPageSize));//一页显示的数量
        parms.put("province", AppContext.province);

        // The callback runs on the HTTP client's thread, so every UI change goes through showNews
        // or notifyLoadFailed, which post to listView.
        pendingRequest = ApiClient.requestWithParams(LeftNewsPageClient_new.TAG, ApiConstants.RequestParams.leftServiceHtml5Url, parms, new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                pendingRequest = null;
                // A missing response or body counts as a failure.
                if (response == null || response.body() == null) {
                    LogUtil.debug("请求失败------result is null");
                    LogUtil.error(tag, "result is null" + "\t" + response);
                    notifyLoadFailed();
                } else {
                    String result = response.body().string();
                    LogUtil.debug("json数据异常引起左屏崩溃，json数据的字符串是：===》" + result);
                    // A body with no "{" is treated as non-JSON and fails without parsing; any
                    // body containing one still goes to the parser.
                    if (!result.contains("{")) {
                        LogUtil.debug("请求失败------json数据不以｛ 开头");
                        notifyLoadFailed();
                        return;
                    } else {
                        try {
                            // Parse errors are caught, so a malformed body becomes an ordinary
                            // failure instead of an exception thrown on the network thread.
                            musicJson = JSON.parseObject(result, LeftMusicJsonBean.class);
                        } catch (Exception e) {
                            LogUtil.debug("请求失败------json解析异常");
                            notifyLoadFailed();
                            return;
                        }
                        // The result field must equal the app's success string; any other value,
                        // null included, is a failure.
                        if (!context.getResources().getString(R.string.msg_success_return_state).equals(musicJson.getResult())) {
                            LogUtil.debug("请求失败------result 字段 不是success");
                            notifyLoadFailed();
                            return;
                        }
                    }
                    showNews();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.debug("请求失败------onFailure（），弹窗-----错误信息，左屏 loadNewsData()" + e.getMessage());

                pendingRequest = null;
                String message = e.getMessage();
                // Cancellation, a closed socket, a reset connection, or failing to connect to that
                // host are swallowed: the listener is not told, and a pull-up load only ends, so
                // its page is asked for again. A null message always counts as a failure.
                if (message == null || (!"Canceled".equals(message) && !"Socket closed".equals(message) && !message.contains("Connection reset by peer") && !message.contains("failed to connect to api.example"))) {
                    notifyLoadFailed();
                    LogUtil.logException(tag, e);
                } else if (isRefreshing) {
                    // endPullUp touches the list view, so it is posted to the UI thread.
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

    private void showNews() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (albumList != null) {
                    // A first page clears the list before adding, so a reload shows only the new
                    // page.
                    if (isFirstPage) {
                        albumList.clear();
                    }
                    albumList.addAll(musicJson.getP());
                    // A psize of 0 shows the no-more toast. Otherwise the completed toast appears
                    // only when the list held items before this page: 20 earlier plus 20 new gives
                    // 40 > 20, true, while a first page of 20 gives 20 > 20, false.
                    if (musicJson.getPsize() == 0) {
                        VersionUtil.showToast(AppContext.instance, context.getResources().getString(R.string.no_more_news));
                    } else if (albumList.size() > musicJson.getP().size()) {
                        LogUtil.debug("LockScreenActivity.getInstance( " + LockScreenActivity.getInstance() + "  " + context.toString());
                        VersionUtil.showToast(AppContext.instance, context.getResources().getString(R.string.load_completed));
                    }
                    LogUtil.debug("viewpager加载过数据后再次加载 空白 newsData的大小是：：" + albumList.size());

                    // The adapter is created with the first shown page and then reused; setAlbums
                    // is still called each time, because loadData swaps albumList for a new list.
                    if (adapter == null) {
                        adapter = new MusicAdapter(context, imageOptions);
                        adapter.setAlbums(albumList);
                        listView.setAdapter(adapter);
                        adapter.setPlayingPosition(AppConfig.musicIndex);
                    } else {
                        adapter.setAlbums(albumList);
                        adapter.notifyDataSetChanged();
                        adapter.setPlayingPosition(AppConfig.musicIndex);
                    }

                    // A gesture load ends the spinner and clears its flag; a full load scrolls to
                    // the top and reports success, pairing with onLoadStart in loadNews.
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
                    // The report runs before isFirstPage is cleared, because reportNewsExposure
                    // reads it to decide on the channel event.
                    reportNewsExposure();
                    isFirstPage = false;
                }
            }
        });
    }

    /**
     * 上报新闻曝光数据，每个新闻显示时候都要上报
     */
    private void reportNewsExposure(){
        // The channel exposure event goes out only with the first page of a load.
        if (isFirstPage) {
            eventId = 49604;//音乐频道 曝光ID
            ApiClient.reportAction(AppContext.instance, eventId, "音乐频道", "");
        }

        // An empty page sends nothing and leaves bidSeed unchanged.
        if (musicJson.getP().size() != 0) {

            StringBuffer bids_Str = new StringBuffer();//bids Id
            StringBuffer btid_Str = new StringBuffer();//btid ID

            // Both strings take the form {a,b,c}: each value gets a trailing comma, and the last
            // comma is removed before the closing brace.
            bids_Str.append("{");
            btid_Str.append("{");

            // Bids are consecutive: with bidSeed 20020 and three albums, bids are
            // {20020,20021,20022}, and the increment after the loop makes the next page start at
            // 20023.
            for (int i = 0; i < musicJson.getP().size(); i++) {//上报全部曝光的ID
                if (i != 0) {
                    bidSeed++;
                }
                bids_Str.append(bidSeed + ",");

                // An album with an empty id is sent as -1, so both lists keep the same length and
                // stay aligned by position.
                if (TextUtils.isEmpty(musicJson.getP().get(i).getAlbumId())) {//新闻btid--string
                    btid_Str.append("-1" + ",");//没取到ID 置为-1
                } else {
                    btid_Str.append(musicJson.getP().get(i).getAlbumId().trim() + ",");
                }
            }

            bidSeed++;

            bids_Str.deleteCharAt(bids_Str.length() - 1);
            bids_Str.append("}");

            btid_Str.deleteCharAt(btid_Str.length() - 1);
            btid_Str.append("}");

            LogUtil.info("上报新闻数据测试------上报ID---bid==" + bids_Str.toString());
            LogUtil.info("上报新闻数据测试------新闻ID--btid==" + btid_Str.toString());
            HashMap<String, String> params_more_data = new HashMap<>();//上报参数
            params_more_data.put("bids[]", "" + bids_Str.toString());
            params_more_data.put("dingkaiaction", "左屏分类list曝光");
            params_more_data.put("btid[]", "" + btid_Str.toString());

            ApiClient.reportEventAction(params_more_data);
        }
    }


    /** Ends a pull-up load on the UI thread; its page is asked for again on the next pull. */
    private void endPullUp() {
        listView.onRefreshComplete();
        isRefreshing = false;
        // The guard keeps pageNum from going below 0.
        if (pageNum > 0) {
            pageNum--;
        }
    }

    /**
     * Posted because it is called from the network thread. A gesture load is ended and its page
     * rolled back before the listener hears of the failure, and the listener gets onLoadFailed
     * even for gesture loads, where no onLoadStart was sent.
     */
    private void notifyLoadFailed() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (isRefreshing) {
                    endPullUp();
                }
                if (loadListener != null) {
                    loadListener.onLoadFailed();
                }
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is shifted down by one to index albumList, so position 3 maps to album
        // 2.
        int i = position - 1;
        Intent intent = new Intent(context, MusicActivity.class);
        Bundle albumData_bundle = new Bundle();
        if (albumList.size() >= i) {
            albumData_bundle.putParcelable("AlbumBean", albumList.get(i));
        }
        intent.putExtras(albumData_bundle);
        LogUtil.debug(
                "音乐跳转空指针-----传入的专辑 " + "音乐列表的大小" + albumList.get(i).getMusic().size());
        intent.setFlags(6);
        // The clicked index is passed as a string.
        intent.putExtra("musicIndex", "" + i);//传入点击的音乐index索引
        context.startActivity(intent);
//                            上报左屏点击量
        int maidianIdBase;
        // The reported event id is a base plus the index, and the base switches at index 500; for
        // example, index 4 reports 66001 + 4 = 66005.
        if (i < 500) {
            maidianIdBase = 66001;
        } else {
            maidianIdBase = 21242;
        }
        ApiClient.reportAction(AppContext.instance, maidianIdBase + i, albumList.get(i).getAlbumId(), "");
    }


    public void updatePlayingPosition(int currMusicPosition) {

        // -1 is ignored, and so is any call made before the adapter exists.
        if (currMusicPosition != -1 && adapter != null) {
            adapter.setMusicPosition(currMusicPosition);
        }
    }

    @Override
    public void onResume() {
        // On return, the playing row is marked again: AppConfig.musicIndex if the service is
        // playing, otherwise -1, which clears the mark.
        if (adapter != null) {
            if (MusicService.isPlaying()) {
                adapter.setPlayingPosition(AppConfig.musicIndex);
            } else {
                adapter.setPlayingPosition(-1);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dropping the adapter means the next showNews builds a new one; the list is cleared only
        // when an adapter existed.
        if (adapter != null) {
            adapter.clear();

            adapter = null;

            albumList.clear();
        }
    }
}
