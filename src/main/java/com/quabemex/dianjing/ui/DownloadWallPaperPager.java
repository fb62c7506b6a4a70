/*
 * Floating-window counterpart of the category wallpaper screen, built on StandOutWindow. It has
 * the same grid, cache and network loading, but window callbacks drive it instead of an Activity
 * Intent. createAndAttachView inflates the layout into the window frame and binds the views.
 * onReceiveData then delivers the category URL, position and names and starts the load, so it
 * depends on the views already being bound. The network callback saves the raw JSON under the
 * category's preference key, and loadFromCache reads it back when offline mode is on and there is
 * no network. Back and the return button both reopen WallpaperPage and stop this window.
 */
package com.quabemex.dianjing.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.squareup.okhttp.Request;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.SampleObjectCallBack;
import com.quabemex.dianjing.bean.Base;
import com.quabemex.dianjing.bean.DownloadWallBean;
import com.quabemex.dianjing.bean.DownloadWallInfoBean;
import com.quabemex.dianjing.ui.adapter.WallpaperAdapter;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.customview.ProgressView;
import com.quabemex.dianjing.ui.freeData.FreeDataActivity;
import com.quabemex.dianjing.ui.wallpaper.WallpaperActivity;
import com.quabemex.dianjing.ui.wallpaper.WallpaperPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

import java.io.IOException;
import java.util.List;

import wei.mark.standout.StandOutWindow;

public class DownloadWallPaperPager extends BaseStandOutPage implements View.OnClickListener {


    public static final String TAG = "DownloadWallPaperActivity";
    private String categoryUrl;
    private ImageView bgImage;
    private TextView titleView;
    private GridView gridView;
    private WallpaperAdapter adapter;
    private int position; //点击位置
    private String wallpaperName; //壁纸菜单栏名称
    /**
     * wallpaperName selects the cache key in wallpaperCategoryMap. wallpaperTitle is a separate
     * value, taken from the "wallpapername" entry, and is only passed to the adapter as its stat
     * name.
     */
    private String wallpaperTitle;
    private ProgressView loadingView;

    /**
     * handler 消息处理类
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {

                case 1:
                    if (AppContext.wallpaperDrawable != null) {
                        bgImage.setBackgroundDrawable(AppContext.wallpaperDrawable);
                    }
                    break;
            }

        }
    };

    /**
     * 初始化页面控件
     */
    private void initViews(View view) {

        loadingView = (ProgressView)view.findViewById(R.id.wallpaper_loading);
        bgImage = (ImageView) view.findViewById(R.id.fl_wallpaper);
        titleView = (TextView) view.findViewById(R.id.tv_download_wallpaper_title);
        gridView = (GridView) view.findViewById(R.id.gv_download_wallpaper_gridview);
        WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);

        bgImage.setImageDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        // The current wallpaper is applied as soon as the views are bound, underneath the dimming
        // layer set on the line above.
        bgImage.setBackgroundDrawable(AppContext.wallpaperDrawable);
    }

    /**
     * 从本地缓存获取数据
     */
    private void loadFromCache() {
        // Reads the JSON that the network callback saved under the key mapped from wallpaperName;
        // an empty string skips parsing and leaves the grid as it is.
        String s = PreferenceStore.getString(PreferenceStore.wallpaperCategoryMap.get(wallpaperName));
        if (!"".equals(s)) {
            LogUtil.debug(TAG, "s.toString()" + s.toString());
            try {
                final DownloadWallBean object = Base.JSONParser(s,DownloadWallBean.class);
                // Only the adapter update is posted to the handler; the JSON is parsed before
                // posting, on whatever thread called onReceiveData.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<DownloadWallInfoBean> il = object.getIl();
                        // The adapter is created and attached on the first load only; later loads
                        // swap its data and notify it, so the grid keeps a single adapter.
                        if (adapter == null) {
                            adapter = new WallpaperAdapter(DownloadWallPaperPager.this, gridView, handler);
                            adapter.setWallpapers(il);
                            adapter.setCategoryId(position);
                            // The stat name here is wallpaperTitle, not the name used as the cache
                            // key.
                            adapter.setStatName(wallpaperTitle);
                            gridView.setAdapter(adapter);
                        } else {
                            adapter.setWallpapers(il);
                            adapter.setCategoryId(position);
                            adapter.setStatName(wallpaperTitle);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            } catch (JSONException e) {
                LogUtil.debug(TAG, e);
            }
        }
    }

    /**
     * 从网络获取数据
     */
    private void loadFromNetwork() {
        ApiClient.downloadWallPaper(categoryUrl, null, new SampleObjectCallBack<DownloadWallBean>() {
            @Override
            public void isWallpaperFenlei(String string) {
                // The raw JSON is written under the same key loadFromCache reads, and only when
                // offline mode is on.
                if (AppConfig.ENABLE_OFFLINE_MODE) {
                    PreferenceStore.setString(PreferenceStore.wallpaperCategoryMap.get(wallpaperName), string);
                }
            }

            @Override
            public void onSampleResponse(final DownloadWallBean downloadWallBean) {
                // A null bean or list ends here without any UI change, so a visible spinner stays
                // visible.
                if (downloadWallBean == null || downloadWallBean.getIl() == null) {
                    LogUtil.error(TAG, "获取分类壁纸详情数据源错误");
                    return;
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        List<DownloadWallInfoBean> il = downloadWallBean.getIl();
                        if (adapter == null) {
                            adapter = new WallpaperAdapter(DownloadWallPaperPager.this, gridView, handler);
                            adapter.setWallpapers(il);
                            adapter.setCategoryId(position);
                            adapter.setStatName(wallpaperTitle);
                            gridView.setAdapter(adapter);
                        } else {
                            adapter.setWallpapers(il);
                            adapter.setCategoryId(position);
                            adapter.setStatName(wallpaperTitle);
                            adapter.notifyDataSetChanged();
                        }
                        // Hides the spinner once the grid has data; the failure path leaves it as
                        // it is.
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.error(TAG, "分类壁纸详情数据获取失败！");
                // This page is not an activity, so the toast is posted through the page's handler
                // (main thread).
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DownloadWallPaperPager.this, R.string
                                .getDataFail, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        });
    }

    @Override
    protected boolean onBackPressed() {

        LogUtil.verbose("basestandoutpage onBackPressed");
        // Reopens the wallpaper list window with DEFAULT_ID and then stops this window. Returning
        // true marks the back event as handled so it goes no further.
        StandOutWindow.show(AppContext.context, WallpaperPage.class, DEFAULT_ID);
        stopSelf();
        return true;
    }


    @Override
    protected void onScreenOn() {

    }

    /**
     * Nothing happens on screen off, so this window stays open, unlike the activity version.
     */
    @Override
    protected void onScreenOff() {

    }


    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        // Passing true attaches the inflated layout directly into the window frame. initViews has
        // to run before any data arrives, because onReceiveData writes to titleView and
        // loadingView.
        View view = mLayoutInflater.inflate(R.layout.download_wallpaper_activity, frame, true);
        initViews(view);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_download_wallpaper_return:
                StandOutWindow.show(AppContext.context, WallpaperPage.class, DEFAULT_ID);
                stopSelf();
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        super.onReceiveData(id, requestCode, data, fromCls, fromId);
        categoryUrl = data.getString(WallpaperActivity.urlExtra);
        // Integer.parseInt throws NumberFormatException if "position" is absent or not a decimal
        // string. data must be non-null because every field is read from it.
        position = Integer.parseInt(data.getString("position"));
        wallpaperTitle = data.getString("wallpapername");
        // The cache-key name and the visible title both come from the titleExtra entry.
        wallpaperName = data.getString(WallpaperActivity.titleExtra);
        titleView.setText(data.getString(WallpaperActivity.titleExtra));
        // Same source choice as the activity: the cache is used only when offline mode is on and
        // there is no network, and the spinner is switched on only when offline mode is off.
        if (AppConfig.ENABLE_OFFLINE_MODE) {
            if (!FreeDataActivity.isNetworkAvailable(getApplicationContext())) {
                loadFromCache();
            } else {
                loadFromNetwork();
            }
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadFromNetwork();
        }
    }

}
