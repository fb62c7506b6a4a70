/*
 * Shows the wallpapers of one category in a grid, with the current wallpaper drawable drawn behind
 * a partly transparent dark layer. onCreate reads the category URL, position and title from the
 * launching Intent. It then loads from the network, or, when offline mode is enabled and no
 * network is available, parses the JSON last saved in PreferenceStore. The network callback saves
 * the raw response under the same preference key that the cache reader uses, so a later visit
 * without network can show it. Both paths build the WallpaperAdapter once on the main-thread
 * handler and afterwards only swap its list and notify it.
 */
package com.quabemex.dianjing.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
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
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.customview.ProgressView;
import com.quabemex.dianjing.ui.freeData.FreeDataActivity;
import com.quabemex.dianjing.ui.wallpaper.WallpaperActivity;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

import java.io.IOException;
import java.util.List;

/**
 * 壁纸下载页面
 */
public class DownloadWallPaperActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "DownloadWallPaperActivity";
    private String categoryUrl;
    private ImageView bgImage;
    private TextView titleView;
    private GridView gridView;
    private WallpaperAdapter adapter;
    private int position; //点击位置
    private String wallpaperName; //壁纸菜单栏名称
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
    private void initViews() {

        loadingView = (ProgressView)findViewById(R.id.wallpaper_loading);
        bgImage = (ImageView) findViewById(R.id.fl_wallpaper);
        titleView = (TextView) findViewById(R.id.tv_download_wallpaper_title);
        gridView = (GridView) findViewById(R.id.gv_download_wallpaper_gridview);
        WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The color string has alpha 66, so this layer is a partly transparent black that dims
        // whatever drawable is set as the view's background underneath it.
        bgImage.setImageDrawable(new ColorDrawable(Color.parseColor("#66000000")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_wallpaper_activity);

        initViews();

        categoryUrl = getIntent().getStringExtra(WallpaperActivity.urlExtra);
        // Integer.parseInt throws NumberFormatException if the "position" extra is missing or is
        // not a decimal string, so the caller must pass it as text.
        position = Integer.parseInt(getIntent().getStringExtra("position"));
        wallpaperName = getIntent().getStringExtra(WallpaperActivity.titleExtra);
        titleView.setText(getIntent().getStringExtra(WallpaperActivity.titleExtra));

        // The spinner is switched on only in the online-only branch; in offline mode it is not
        // shown here, although a successful network response still hides it.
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

    /**
     * 从本地缓存获取数据
     */
    private void loadFromCache() {
        // The preference key is looked up in wallpaperCategoryMap by the category title, which is
        // the same key the network callback writes to; an empty stored string means nothing is
        // parsed and the grid stays as it was.
        String s = PreferenceStore.getString(PreferenceStore.wallpaperCategoryMap.get(wallpaperName));
        if (!"".equals(s)) {
            LogUtil.debug(TAG, "s.toString()" + s.toString());
            try {
                final DownloadWallBean object = Base.JSONParser(s,DownloadWallBean.class);
                // Parsing runs on the calling thread and only the adapter update is posted, the
                // same way as the network path, so both paths share one adapter instance.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<DownloadWallInfoBean> il = object.getIl();
                        // The first load creates the adapter and attaches it to the grid. Later
                        // loads reuse it: they replace its list, category index and stat name,
                        // then call notifyDataSetChanged instead of attaching it again.
                        if (adapter == null) {
                            adapter = new WallpaperAdapter(DownloadWallPaperActivity.this, gridView, handler);
                            adapter.setWallpapers(il);
                            adapter.setCategoryId(position);
                            adapter.setStatName(wallpaperName);
                            gridView.setAdapter(adapter);
                        } else {
                            adapter.setWallpapers(il);
                            adapter.setCategoryId(position);
                            adapter.setStatName(wallpaperName);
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
                if (AppConfig.ENABLE_OFFLINE_MODE) {
                    PreferenceStore.setString(PreferenceStore.wallpaperCategoryMap.get(wallpaperName), string);
                }
            }

            @Override
            public void onSampleResponse(final DownloadWallBean downloadWallBean) {
                // A null bean or null list returns here without touching the UI, so the spinner
                // keeps showing if it was on.
                if (downloadWallBean == null || downloadWallBean.getIl() == null) {
                    LogUtil.error(TAG, "获取分类壁纸详情数据源错误");
                    return;
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        List<DownloadWallInfoBean> il = downloadWallBean.getIl();
                        if (adapter == null) {
                            adapter = new WallpaperAdapter(DownloadWallPaperActivity.this, gridView, handler);
                            adapter.setWallpapers(il);
                            adapter.setCategoryId(position);
                            adapter.setStatName(wallpaperName);
                            gridView.setAdapter(adapter);
                        } else {
                            adapter.setWallpapers(il);
                            adapter.setCategoryId(position);
                            adapter.setStatName(wallpaperName);
                            adapter.notifyDataSetChanged();
                        }
                        // The spinner is hidden only after the grid has been given data.
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.error(TAG, "分类壁纸详情数据获取失败！");
                // runOnUiThread puts the toast on the main thread, whichever thread delivers the
                // failure callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DownloadWallPaperActivity.this, R.string
                                .getDataFail, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on return lets the cells show anything that changed while another screen was
        // in front. The background is read again because AppContext.wallpaperDrawable is shared
        // state and may have been replaced in the meantime.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
        bgImage.setBackgroundDrawable(AppContext.wallpaperDrawable);

    }


    @Override
    protected void onScreenOn() {

    }

    @Override
    protected void onScreenOff() {
        // Turning the screen off closes this page instead of keeping it in the back stack.
        loadingView.setVisibility(View.GONE);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_download_wallpaper_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        // The spinner is hidden before the page stops, so it does not reappear if the page comes
        // back before a response arrives.
        loadingView.setVisibility(View.GONE);
        super.onStop();
    }
}
