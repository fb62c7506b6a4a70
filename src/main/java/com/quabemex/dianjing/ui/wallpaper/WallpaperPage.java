/*
 * Runs a floating lock-screen page that lists wallpapers in a pull-to-refresh grid, in one of two
 * modes: online, which shows categories fetched through ApiClient or read from a cached JSON
 * preference, and local, which shows image files found under the download directory. The tab
 * handler switches currentMode, and the network and broadcast callbacks rebuild the grid only when
 * currentMode still matches their mode. The receiver is registered when the view is attached and
 * unregistered in onDestroy, and its broadcasts repaint the background or reload the local list.
 * Back, the return button and screen-off all close this page and show the LockScreenActivity
 * window again. ImageHandleTask shrinks a picked image to screen size, saves it, and reports the
 * result back on the UI thread.
 */
package com.quabemex.dianjing.ui.wallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.FileNameUtil;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.SampleObjectCallBack;
import com.quabemex.dianjing.bean.Base;
import com.quabemex.dianjing.bean.WallPagerInfoBean;
import com.quabemex.dianjing.bean.WallPaperBean;
import com.quabemex.dianjing.ui.DownloadWallPaperPager;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.customview.AutoLoadScrollListener;
import com.quabemex.dianjing.ui.customview.ProgressView;
import com.quabemex.dianjing.ui.customview.WallpaperView;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshGridView;
import com.quabemex.dianjing.ui.freeData.FreeDataActivity;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.MediaUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.VersionUtil;
import com.quabemex.dianjing.util.download.DownloadPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class WallpaperPage extends BaseStandOutPage implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Mode constants that are compared with currentMode; changMode moves between them, and the
     * refresh paths act only for the mode that matches.
     */
    public static final int onlineMode = 1; // 在线模式
    public static final int localMode = 2; // 本地模式

    private static final String logTag = "WallpaperActivity";

    /**
     * Bundle keys for the category URL and title sent to DownloadWallPaperPager when a grid item
     * is clicked; the receiving page has to read the same keys.
     */
    public static String wallpaperUrlKey = "wallpaperurl";
    public static String wallpaperTitleKey = "wallpapertitle";

    private ImageView placeholderImage;
    private View photoLayout;
    private PullToRefreshGridView pullToRefreshGrid;
    private ImageView wallpaperImage;
    private TextView titleView;
    private ProgressView loadingView;
    private PopupWindow popupWindow;
    private View popupView;
    private ProgressDialog progressDialog;
    private View onlineTab;
    private View localTab;
    private View editButton;

    private BaseDataAdapter adapter;
    private List<WallPagerInfoBean> wallpaperCategories;

    /**
     * Starts as online, so the first category response fills the grid unless the user has already
     * moved to the local tab.
     */
    private int currentMode = onlineMode;

    private Uri imageUri;

    /**
     * Raw list of absolute path strings, cleared and refilled by both loadLocalImages and
     * cleanupOldImages, and handed to LocalWallpaperAdapter as its data.
     */
    private ArrayList localImagePaths = new ArrayList();

    /**
     * One receiver per page, created here, registered in createAndAttachView and unregistered in
     * onDestroy.
     */
    private WallpaperReceiver receiver = new WallpaperReceiver();

    /**
     * A Runnable to run off the UI thread: it checks the file, decodes a downsampled bitmap, fits
     * it to the screen, saves a copy, stores that path in preferences and reloads WallpaperView,
     * then calls the listener through activity.runOnUiThread.
     */
    private static class ImageHandleTask implements Runnable {
        private Activity activity;
        private boolean rotate;
        private ImageHandleListener listener;
        private File targetFile;

        public ImageHandleTask(boolean rotate, @NonNull Activity activity, File targetFile, @NonNull ImageHandleListener wallpaperFragment) {
            this.rotate = rotate;
            this.activity = activity;
            this.targetFile = targetFile;
            this.listener = wallpaperFragment;
        }

        @Override
        public void run() {
            // A null or missing file writes nothing and calls onFailure3 on the UI thread.
            if (null == targetFile || !targetFile.exists()) {
                LogUtil.log(logTag, "ImageHandle", "targetFile not exists");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure3();
                    }
                });
                return;
            }
            long startTime = System.currentTimeMillis();
            // A null or missing file has already stopped above, after the failure callback.
            if (targetFile != null) {
                String targetFilePath = targetFile.getPath();
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                // The bounds-only decode fills outWidth and outHeight without allocating pixels,
                // so the size can be checked before the real decode.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(targetFilePath, opt);
                // Image-to-screen ratios; only their maximum is used, so it does not matter which
                // ratio lands in which variable. Example: a 4000x3000 image on a 1080x1920 screen
                // gives 3.70 and 1.56, so the maximum is 3.70.
                float yFactory = opt.outWidth * 1.0f / (AppConfig.screenWidth * 1.0f);
                float xFactory = opt.outHeight * 1.0f / (AppConfig.screenHeight * 1.0f);
                File cacheImgFile = MediaUtil.getOutputMediaFile(1);
                Bitmap cameraBitmap = null;
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                float filterFactory = Math.max(yFactory, xFactory);
                // A maximum ratio of 1 or less keeps the default sample size (full resolution), a
                // ratio above 1 up to 4 decodes at size 3, and a ratio above 4 decodes at size 4.
                // Example: 3.70 gives 3 and 5.2 gives 4.
                if (filterFactory > 1 && filterFactory <= 4) {
                    o2.inSampleSize = 3;
                } else if (filterFactory > 4) {
                    o2.inSampleSize = 4;
                }
                cameraBitmap = BitmapFactory.decodeFile(targetFilePath, o2);
                // The sampled bitmap is scaled to the screen, rotated when asked, written at
                // quality 99 to a new media file, and that path is stored under
                // "wallpaperFilePath".
                cameraBitmap = MediaUtil.scaleBitmap(targetFilePath, rotate, cameraBitmap, AppConfig.screenWidth, AppConfig.screenHeight);
                MediaUtil.saveBitmap(cacheImgFile.getPath(), cameraBitmap, 99);
                PreferenceStore.setString("wallpaperFilePath", cacheImgFile.getPath());
                // onSuccess reaches the listener only through this change callback, on the UI
                // thread; startTime is used only to log the elapsed time.
                WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {

                    @Override
                    public void onWallpaperChanged() {
                        LogUtil.log(logTag, "ImageHandle", "cost time:" + (System.currentTimeMillis() - startTime));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess();
                            }
                        });
                    }
                });
                // Frees the decoded bitmap's pixels once it has been saved, if it is not already
                // recycled.
                if (!cameraBitmap.isRecycled()) {
                    cameraBitmap.recycle();
                    System.gc();
                }
            }
        }

        /**
         * onSuccess follows the wallpaper reload; onFailure3 follows a null or missing target
         * file.
         */
        interface ImageHandleListener {
            void onSuccess();

            void onFailure3();
        }
    }

    /**
     * Binds the layout views, builds the bottom popup at full width and 180dip high, wires
     * scrolling and pull-to-refresh, and paints the wallpaper preview.
     */
    private void initViews(View view) {
        loadingView = (ProgressView) view.findViewById(R.id.wallpaper_loading);
        photoLayout = view.findViewById(R.id.openphoto_layout);
        photoLayout.setVisibility(View.GONE);
        wallpaperImage = (ImageView) view.findViewById(R.id.wallpaper);
        titleView = (TextView) view.findViewById(R.id.title);
        pullToRefreshGrid = (PullToRefreshGridView) view.findViewById(R.id.loaddatagridview);
        popupView = mLayoutInflater.inflate(R.layout.popwindow, null);
        int height = MediaUtil.dipToPx(this, 180);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, height);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Scroll events go through AutoLoadScrollListener to scrollListener, while pull gestures
        // come straight to this page through OnRefreshListener2.
        AutoLoadScrollListener autoLoadListener = new AutoLoadScrollListener(scrollListener);
        pullToRefreshGrid.setOnScrollListener(autoLoadListener);
        pullToRefreshGrid.setOnRefreshListener(this);

        // A translucent black image drawn over the background set below, which holds the current
        // wallpaper drawable.
        wallpaperImage.setImageDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        onlineTab = view.findViewById(R.id.online);

        localTab = view.findViewById(R.id.local);

        editButton = view.findViewById(R.id.bt_edit);
        editButton.setOnClickListener(this);

        if (Integer.parseInt(PreferenceStore.getStringWithDefault("serverversion", "1")) > VersionUtil.getVersionCode(getApplicationContext())) {
        }

        // The same AppContext.wallpaperDrawable is applied again by the receiver whenever a
        // changeWallpaper broadcast arrives.
        wallpaperImage
                .setBackgroundDrawable(AppContext.wallpaperDrawable);
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        View view = mLayoutInflater.inflate(R.layout.wallpaper_activity, frame, true);
        initViews(view);

        /* register receiver */
        receiver.register();
    }

    @Override
    public void onReceiveData(int id, int requestCode, Bundle data,
                              Class<? extends StandOutWindow> fromCls, int fromId) {
        // Prunes the download directory, then picks the category source. With the offline flag
        // set, a missing network reads the cached categories and otherwise the network is used;
        // without the flag the loading spinner is shown and the network is always used. The
        // superclass is called last.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        /* 加载本地图片部份 */
        cleanupOldImages(DownloadPaths.downloadDir);
        /* 加载网络图片部份 */
        if (AppConfig.ENABLE_OFFLINE_MODE) {
            if (!FreeDataActivity.isNetworkAvailable(getApplicationContext())) {
                loadCachedCategories();
            } else {
                requestCategories();
            }
        } else {
            loadingView.setVisibility(View.VISIBLE);
            requestCategories();
        }
        super.onReceiveData(id, requestCode, data, fromCls, fromId);
    }

    /**
     * While the grid scrolls in online mode, the photo layout is kept hidden.
     */
    AutoLoadScrollListener.AutoLoadStateListener scrollListener = new AutoLoadScrollListener.AutoLoadStateListener() {
        @Override
        public void onScrolling() {
            if (currentMode == onlineMode) {
                photoLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollFinished() {
            if (currentMode == onlineMode) {
                if (photoLayout.getVisibility() == View.GONE) {
                    photoLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (!FreeDataActivity.isNetworkAvailable(getApplicationContext())) {
            pullToRefreshGrid.onRefreshComplete();
            Toast.makeText(this, getResources().getString(R.string.netError), Toast.LENGTH_SHORT).show();
        } else {
            // 获取壁纸分类
            requestCategories();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * Reads categories cached as JSON under "wallpaperinfofenlei". An empty value or a parse error
     * shows nothing and leaves the loading state as it was.
     */
    private void loadCachedCategories() {
        String result = PreferenceStore.getStringWithDefault("wallpaperinfofenlei", "");
        if (!result.equals("")) {
            LogUtil.log(logTag, "s.toString()" + result.toString());
            try {
                WallPaperBean wallPaperBean = Base.JSONParser(result, WallPaperBean.class);
                LogUtil.log(logTag, "s.toString()" + wallPaperBean.toString());
                wallpaperCategories = wallPaperBean.getCategory();
                showOnlinePage();
            } catch (JSONException e) {
                LogUtil.log(logTag, e);
            }

        }
    }

    /**
     * ◇获取壁纸分类
     */
    private void requestCategories() {
        ApiClient.fetchWallPapers(null, new SampleObjectCallBack<WallPaperBean>() {

            @Override
            public void onSampleResponse(final WallPaperBean wallPaperBean) {
                pullToRefreshGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshGrid.onRefreshComplete();
                        /* 获取壁纸分类信息 */
                        if (wallPaperBean != null && wallPaperBean.getCategory() != null) {
                            LogUtil.debug("TAG", "获取壁纸分类" + wallPaperBean.getCategory());
                            wallpaperCategories = wallPaperBean.getCategory();
                            if (currentMode == onlineMode) {
                                showOnlinePage();
                            }
                        } else {
                            LogUtil.debug(logTag, "获取壁纸分类数据源错误");
                        }
                    }
                });
            }

            @Override
            public void isWallpaperFenlei(String info) {

            }

            @Override
            public void onFailure(Request t, IOException e) {
                pullToRefreshGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshGrid.onRefreshComplete();
                        Toast.makeText(WallpaperPage.this, getResources().getString(R.string.wallpaperGetinfoFail), Toast.LENGTH_SHORT).show();
                        LogUtil.debug(logTag, "壁纸分类数据获取失败！");
                    }
                });
            }

        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_wallpaper_return: {
                intent = new Intent("dianjing.intent.action.SCREEN_ONRESUME");
                sendBroadcast(intent);
                StandOutWindow.show(AppContext.context, LockScreenActivity.class, 0);
                stopSelf();
                break;
            }
            case R.id.bt_edit: {
                ApiClient.reportAction(this, 15003, "编辑壁纸", "");
                // Opens the wallpaper edit page as a window with id 0, after reporting the action.
                StandOutWindow.show(AppContext.context, WallpaperEditPage.class, 0);

                break;
            }
            case R.id.openphoto_layout: {
                ApiClient.reportAction(this, 14000, "自定义修改壁纸", "");
                // Shows the popup anchored at the bottom; here only its cancel button gets a
                // listener, which reports the action and dismisses the popup if it is showing.
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                Button photo = (Button) popupView
                        .findViewById(R.id.bt_photograph);
                Button selectpicture = (Button) popupView.findViewById(R.id.bt_photochoosertask);
                Button cancellayout = (Button) popupView.findViewById(R.id.bt_cancel);
                cancellayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApiClient.reportAction(WallpaperPage.this, 14010, "放弃自定义修改", "");
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * First highlights the tapped tab and dims the other one. The action is reported on every tap,
     * but the grid is rebuilt only when the mode actually changes, so tapping the active tab does
     * not reload it.
     */
    public void changMode(View v) {
        Resources resources = getResources();
        if (v.getId() == R.id.online) {
            v.setBackgroundDrawable(resources.getDrawable(R.drawable.wallpaper_table_select));
            localTab.setBackgroundDrawable(resources.getDrawable(R.drawable.wallpaper_table_unselect));
        }
        if (v.getId() == R.id.local) {
            v.setBackgroundDrawable(resources.getDrawable(R.drawable.wallpaper_table_select));
            onlineTab.setBackgroundDrawable(resources.getDrawable(R.drawable.wallpaper_table_unselect));
        }
        switch (v.getId()) {
            case R.id.online:
                ApiClient.reportAction(this, 13001, "在本地壁纸情况下点击在线壁纸", "");
                if (currentMode != onlineMode) {
                    currentMode = onlineMode;
                    localTab.setBackgroundDrawable(resources.getDrawable(R.drawable.wallpaper_table_unselect));
                    showOnlinePage();
                }
                break;
            case R.id.local:
                ApiClient.reportAction(this, 13000, "点击", "");
                if (currentMode != localMode) {
                    currentMode = localMode;
                    onlineTab.setBackgroundDrawable(resources.getDrawable(R.drawable.wallpaper_table_unselect));
                    showLocalPage();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Hides the loading view, the edit button and the photo layout, then builds a new
     * WallpaperAdapter over wallpaperCategories on each call. Clicking a category opens the
     * download page, and long clicks are cleared.
     */
    private void showOnlinePage() {
        loadingView.setVisibility(View.GONE);

        editButton.setVisibility(View.GONE);
        photoLayout.setVisibility(View.GONE);

        adapter = new WallpaperAdapter(this);
        adapter.setData(wallpaperCategories);
        pullToRefreshGrid.setVisibility(View.VISIBLE);
        pullToRefreshGrid.setAdapter(adapter);
        pullToRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions 0 to 20 are reported, with the action id set to position plus
                // 12004; for example, position 5 reports 12009. A null name is sent as "".
                if (position <= 20) {
                    ApiClient.reportAction(WallpaperPage.this, position + 12004,
                            wallpaperCategories.get(position).getName() == null ? "" : wallpaperCategories.get(position).getName(), "");
                }
                // Shows the download window with id 0, then sends it the bundle with request code
                // 1000 and LockScreenActivity given as the sender.
                StandOutWindow.show(AppContext.context, DownloadWallPaperPager.class, 0);
                Bundle bundle = new Bundle();
                bundle.putString(wallpaperUrlKey, wallpaperCategories.get(position).getUrl());
                bundle.putString(wallpaperTitleKey, wallpaperCategories.get(position).getName());
                // The position is passed as a string, not an int.
                bundle.putString("position", "" + position);
                bundle.putString("wallpapername", wallpaperCategories.get(position).getName());
                StandOutWindow.sendData(AppContext.context, DownloadWallPaperPager.class, 0, 1000, bundle,
                        LockScreenActivity.class, 0);
            }
        });
        pullToRefreshGrid.setOnItemLongClickListener((AdapterView.OnItemLongClickListener) null);
    }


    /**
     * Rebuilds localImagePaths from every file under the directory, skipping paths that contain
     * "download", that match the last wallpaper or ad wallpaper name, that contain "lrc", or that
     * do not decode. Any exception, including files.get(0) on an empty directory, is caught, which
     * can leave the list partly filled or empty.
     */
    private boolean loadLocalImages(String imageFilePath) {
        boolean flag = false;
        localImagePaths.clear();
        LogUtil.log("liym", "deleteLastFromFloder");
        try {
            ArrayList<File> files = new ArrayList<File>();

            collectFiles(files,imageFilePath );
            File savedImage = files.get(0);

            // Both names come from stored wallpaper paths. A stored "0" is swapped for another
            // word, because a substring test on "0" would match any path that contains that digit.
            String lastWallPagerName = FileNameUtil.getFileName(PreferenceStore.getString("is_last_wallpaper"));
            String lastWallPagerName1 = FileNameUtil.getFileName(PreferenceStore.getString("is_last_adwallpaper"));
            LogUtil.log("liym", "广告图片" + lastWallPagerName + "    >" + lastWallPagerName1);
            if (lastWallPagerName.equals("0")) {
                lastWallPagerName = "meiyou";
            }
            if (lastWallPagerName1.equals("0")) {
                lastWallPagerName1 = "meiyou";
            }
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);

                LogUtil.log("liym", "try" + files.get(i) + " " + lastWallPagerName + "   adfileName" + lastWallPagerName1);
                LogUtil.log("liym", "getFileSize" + getFileSize(file) + " " + formatFileSize(getFileSize(file)));

                // containsName tests the whole path string, so a match in a directory name
                // excludes the file just as a match in the file name does.
                if (!containsName(files.get(i).toString(), "download")) {
                    if (lastWallPagerName.equals("") &&
                            lastWallPagerName1.equals("") &&
                            lastWallPagerName.equals("0") &&
                            lastWallPagerName1.equals("0")) {
                        LogUtil.log("liym", "正常");
                        localImagePaths.add(files.get(i).getAbsolutePath());
                    } else if (containsName(files.get(i).toString(), lastWallPagerName)) {
                        LogUtil.log("liym", "随机图片不显示");
                    } else if (containsName(files.get(i).toString(), lastWallPagerName1)) {
                        LogUtil.log("liym", "广告不显示");
                    } else if (!containsName(files.get(i).toString(), "lrc")) {
                        // Each remaining candidate is fully decoded as a Drawable, and only files
                        // with a positive intrinsic height are listed.
                        Drawable drawable = Drawable.createFromPath(files.get(i).toString());
                        if (drawable != null && drawable.getIntrinsicHeight() > 0) {
                            localImagePaths.add(files.get(i).getAbsolutePath());
                        }
                    }
                    if (file.lastModified() > savedImage.lastModified())
                        savedImage = file;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Uses available() on a new stream as the size. A missing file is created empty and reports 0.
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();
        } else {
            file.createNewFile();
        }
        return size;
    }

    /**
     * Uses binary units and always two decimals: 0 gives "0B", 512 gives "512.00B", 1536 gives
     * "1.50KB", and 1048576 gives "1.00MB".
     */
    private static String formatFileSize(long fileS) {//转换文件大小
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        if (fileS == 0) {
            return fileSizeString;
        }
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * A plain, case-sensitive substring test.
     */
    private boolean containsName(String name1, String name2) {
        boolean flag = false;
        if (name1.contains(name2)) {
            flag = true;
        }

        return flag;
    }

    /**
     * Refills localImagePaths with every collected file after the first one. Files beyond index 50
     * whose modified time is later than the first file's are deleted; for example, index 60
     * modified after index 0 is removed, while index 30 is kept either way. The order follows
     * listFiles, which Java leaves unspecified, and exceptions are swallowed.
     */
    private boolean cleanupOldImages(String imageFilePath) {
        boolean flag = false;
        localImagePaths.clear();
        try {
            ArrayList<File> files = new ArrayList<File>();

            collectFiles(files, imageFilePath);
            File savedImage = files.get(0);
            if (savedImage.exists()) {
                for (int i = 1; i < files.size(); ++i) {
                    File file = files.get(i);
                    localImagePaths.add(files.get(i).getAbsolutePath());
                    if (file.lastModified() > savedImage.lastModified()) {
                        if (i > 50) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Walks depth first, adding regular files and descending into directories unless their path
     * contains ".thumnail". listFiles returns null for a missing or unreadable path, and the
     * resulting exception is caught by the calling methods.
     */
    private void collectFiles(ArrayList<File> files,String path) {
        File parent = new File(path);
        File[] subFiles = parent.listFiles();
        for(int i = 0; i < subFiles.length; i++){
            File child = subFiles[i];
            if(child.isFile()){
                files.add(child);
            }else if (!child.getAbsolutePath().contains(".thumnail")){
                 collectFiles(files, child.getAbsolutePath());
            }
        }


    }

    /**
     * Ends any refresh, shows the edit button, rescans the disk on every call and builds a new
     * LocalWallpaperAdapter. The item click listener is cleared, so local tiles open nothing.
     */
    private void showLocalPage() {
        pullToRefreshGrid.onRefreshComplete();
        loadingView.setVisibility(View.GONE);

        editButton.setVisibility(View.VISIBLE);
        photoLayout.setVisibility(View.GONE);

        LogUtil.log("liym", "toLocalMode");
        loadLocalImages(DownloadPaths.downloadDir);
        LogUtil.log("liym", "LocalWallpaperAdapter");

        adapter = new LocalWallpaperAdapter(this);
        PreferenceStore.getWallpapers();
        LogUtil.log("liym", "localList" + localImagePaths.toString());
        adapter.setData(localImagePaths);

        pullToRefreshGrid.setAdapter(adapter);
        pullToRefreshGrid.setOnItemClickListener((AdapterView.OnItemClickListener) null);
    }

    @Override
    public void onDestroy() {
        receiver.unregister();
        super.onDestroy();
        loadingView.setVisibility(View.GONE);

        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
        }
    }

    @Override
    protected boolean onBackPressed() {
        LogUtil.print("wallpaperpage onBackPressed");
        Intent intent = new Intent("dianjing.intent.action.SCREEN_ONRESUME");
        sendBroadcast(intent);
        StandOutWindow.show(AppContext.context, LockScreenActivity.class, 0);
        stopSelf();
        return true;
    }

    @Override
    protected void onScreenOnResume(Context context, Intent intent) {
        super.onScreenOnResume(context, intent);
        LogUtil.log("onScreenOnResume  wallpage ");

        if (intent.getAction().equals("dianjing.intent.action.changeWallpaper")) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        LogUtil.log(logTag, "onResume");
        if (currentMode == localMode) {
            this.showLocalPage();
        }
    }

    @Override
    protected void onScreenOn() {
    }

    @Override
    protected void onScreenOff() {
        LogUtil.log("wallpaper", "wallpaperscreen__onScreenOff");
        StandOutWindow.close(AppContext.context, WallpaperPage.class, 0);
        StandOutWindow.show(AppContext.context, LockScreenActivity.class, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onClose(int id, Window window) {
        LogUtil.log("onClose  WallpaperPage");
        return super.onClose(id, window);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log("onStartCommand  WallpaperPage");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.log("onStart  WallpaperPage");
        super.onStart(intent, startId);
    }

    /**
     * Handles the two actions added in register: changeWallpaper repaints the background from
     * AppContext.wallpaperDrawable, and wallpaper_local_change rescans the local grid only while
     * in local mode. The constructor is private, so only the field above creates it.
     */
    class WallpaperReceiver extends BroadcastReceiver {

        private WallpaperReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("dianjing.intent.action.changeWallpaper".equals(intent.getAction())) {
                LogUtil.log(logTag, "ChooseWallpaperBroadcast", "onReceive");
                wallpaperImage.setBackgroundDrawable(AppContext.wallpaperDrawable);
            } else if ("dianjing.intent.action.wallpaper_local_change".equals(intent.getAction())) {

                LogUtil.log(logTag, "Wallpaper_del_change_Broadcast", "onReceive");
                if (currentMode == localMode) {
                    showLocalPage();
                }
            }
        }

        /**
         * Registers through the enclosing page's context. Android throws IllegalArgumentException
         * when a receiver that isn't registered is unregistered, so register and unregister have
         * to stay paired once each.
         */
        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("dianjing.intent.action.changeWallpaper");
            filter.addAction("dianjing.intent.action.wallpaper_local_change");
            registerReceiver(this, filter);
        }

        public void unregister() {
            unregisterReceiver(this);
        }

    }
}
