/*
 * Floating-window version of the local wallpaper editor: it shows downloaded image files in a
 * checkable grid and deletes the ticked ones. createAndAttachView inflates the layout into the
 * supplied frame. initViews then sets the backdrop and loads the list through loadWallpapers and
 * collectFiles. Unlike the activity, it has no size limit and keeps only files that decode to a
 * drawable with a positive height. After a delete it broadcasts
 * "dianjing.intent.action.wallpaper_local_change" so other components can react. The page stops
 * itself on cancel or when the screen turns off.
 */
package com.quabemex.dianjing.ui.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.FileNameUtil;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.download.DownloadPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑本地壁纸浮动页面
 */
public class WallpaperEditPage extends BaseStandOutPage {
    private ImageView wallpaperView;

    GridView gridView;
    /**
     * Shared by reference with the adapter; deleteSelected removes items from this list and then
     * refreshes the grid.
     */
    List<WallpaperItem> wallpapers;
    private WallpaperGridAdapter adapter;

    private void initViews(View view) {
        wallpaperView = (ImageView) view.findViewById(R.id.wallpaper);
        gridView = (GridView) view.findViewById(R.id.gridView);
        PreferenceStore.getWallpapers();
        wallpapers = new ArrayList<WallpaperItem>();
        List<String> paths = new ArrayList<String>();
        String wallpaperPath = PreferenceStore.getString("wallpaperFilePath");
        wallpapers.clear();

        // The backdrop is set once here, with no dimming overlay and no refresh when the page
        // comes back.
        wallpaperView.setBackgroundDrawable(AppContext.wallpaperDrawable);
        loadWallpapers(DownloadPaths.downloadDir);

        // setData has to run before setAdapter, because getCount dereferences the adapter's items.
        adapter = new WallpaperGridAdapter(this);
        adapter.setData(wallpapers);
        gridView.setAdapter(adapter);

    }

    /**
     * Fills wallpapers from every file under path, except paths containing "download", the current
     * wallpaper, files matching the last wallpaper or ad wallpaper names, ".lrc" paths, and
     * anything that does not decode. An exception stops the scan but keeps the items already
     * added.
     */
    private boolean loadWallpapers(String path) {

        boolean fd = false;
        String wallpaperPath = PreferenceStore.getString("wallpaperFilePath");
        File fileweb;
        String fileName = "";
        String adfileName = "";
        try {
            ArrayList<File> picList = new ArrayList<File>();
            collectFiles(picList, path);

            // With no files found, get(0) throws; the catch below turns that into an empty grid.
            fileweb = picList.get(0);
            fileName = PreferenceStore.getString("is_last_wallpaper");
            fileName = FileNameUtil.getFileName(fileName);
            adfileName = PreferenceStore.getString("is_last_adwallpaper");
            adfileName = FileNameUtil.getFileName(adfileName);
            LogUtil.log("adfileName:" + adfileName + " fileName:" + fileName);

            // Replaces a bare "0" so the contains checks below do not exclude every path that
            // happens to include a zero digit.
            if (fileName.equals("0")) {
                fileName = "meiyou";
            }

            if (adfileName.equals("0")) {
                adfileName = "meiyou";
            }

            if (fileweb.exists()) {
                for (int i = 0; i < picList.size(); i++) {
                    File file = picList.get(i);

                    LogUtil.log("adfileName:" + adfileName + " fileName:" + fileName + "  nextFile_path:"
                            + String.valueOf(picList.get(i)));
                    // This version applies no file-size limit, so files of any size reach the
                    // decode check.
                    if (!picList.get(i).toString().contains("download")) {
                        if (TextUtils.equals(picList.get(i).getAbsolutePath(), wallpaperPath)) {
                            continue;
                        }
                        if (fileName.equals("") && adfileName.equals("") && fileName.equals("0") && adfileName.equals("0")) {
                            wallpapers.add(new WallpaperItem(picList.get(i).getAbsolutePath()));
                        } else {
                            // These are substring tests on the absolute path; an empty name would
                            // match every path, because contains("") is true.
                            if (picList.get(i).getAbsolutePath().contains(fileName) || picList.get(i).getAbsolutePath().contains(adfileName)
                                    || picList.get(i).getAbsolutePath().contains(".lrc")) {
                                continue;
                            }
                            // 只保留能解码的图片
                            Drawable draw = Drawable.createFromPath(picList.get(i).toString());
                            // createFromPath returns null for files it cannot decode, and a zero
                            // or negative intrinsic height is rejected too. Each candidate file is
                            // decoded in full here before it is listed.
                            if (draw != null && draw.getIntrinsicHeight() > 0) {
                                wallpapers.add(new WallpaperItem(picList.get(i).getAbsolutePath()));
                            }
                        }
                    }
                    if (file.lastModified() > fileweb.lastModified()) {
                        fileweb = file;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fd;
    }

    /**
     * Recursive depth-first scan that skips any directory whose path contains ".thumnail". A null
     * listFiles result makes files.length throw NullPointerException, and the caller catches it.
     */
    private void collectFiles(ArrayList<File> paths, String path) { // 递归收集文件，跳过 .thumnail 目录
        File dir = new File(path);
        File files[] = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File model = files[i];
            if (model.isFile()) {
                paths.add(model);
            } else {
                if (!model.getAbsolutePath().contains(".thumnail")) {
                    collectFiles(paths, model.getAbsolutePath());
                } else {
                    continue;
                }
            }
        }
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        // Inflates the layout straight into frame, because attachToRoot is true, and then wires up
        // the views inside it.
        View view = mLayoutInflater.inflate(R.layout.wallpaper_edit_activity, frame, true);
        initViews(view);
    }

    @Override
    protected void onScreenOn() {
    }

    @Override
    protected void onScreenOff() {
        // Stopping on screen-off closes the floating page and drops the current selection.
        stopSelf();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_cancel:
            stopSelf();
            break;
        case R.id.delete: {
            deleteSelected();
            // The action is reported whether or not anything was selected.
            ApiClient.reportAction(this, 15004, "删除壁纸", "");

            // The broadcast goes out after every delete tap, including one that removed nothing.
            Intent mIntent = new Intent("dianjing.intent.action.wallpaper_local_change");
            // 发送广播
            sendBroadcast(mIntent);
            break;
        }
        case R.id.bt_complete:
            // 全部选中
            for (WallpaperItem wallpaper : wallpapers) {
                wallpaper.selected = true;
            }
            // Redraws the visible rows so that their checkboxes pick up the new flags.
            adapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * 删除被选中的记录
     */
    private void deleteSelected() {
        // The result of File.delete is not checked, so a file that failed to delete still loses
        // its record and its grid entry.
        List<String> selectedPaths = new ArrayList<String>();
        List<WallpaperItem> selectedItems = new ArrayList<WallpaperEditPage.WallpaperItem>();
        // 选中的壁纸
        for (WallpaperItem wallpaper : wallpapers) {
            LogUtil.log("id:" + wallpaper.toString() + "   path:" + wallpaper.path + "    selected:" + wallpaper.selected);
            if (wallpaper.selected) {
                File selectedFile = new File(wallpaper.path);
                selectedFile.delete();
                selectedPaths.add(wallpaper.path);
                selectedItems.add(wallpaper);
            }
        }
        // 删除记录
        PreferenceStore.removeWallpapers(selectedPaths);

        // The records are updated even for an empty selection; the grid refresh happens only when
        // something was removed.
        if (selectedPaths.size() > 0) {
            wallpapers.removeAll(selectedItems);
            adapter.notifyDataSetChanged();
        }
    }

    class WallpaperGridAdapter extends BaseDataAdapter<List<WallpaperItem>> {
        /**
         * Holds the page's wallpapers list itself, not a copy, so removals made in deleteSelected
         * show after notifyDataSetChanged.
         */
        private List<WallpaperItem> items;
        private Context context;
        ImageLoader imageLoader;

        DisplayImageOptions displayOptions;

        @Override
        public Object getItem(int position) {
            return getWallpaper(position);
        }

        public WallpaperGridAdapter(Context context) {
            this.context = context;
            imageLoader = ImageLoader.getInstance();

            // Images are downsampled by powers of two into RGB_565 bitmaps and cached in memory
            // and on disk; the mask colour is shown when the URI is empty or the load fails.
            displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .showImageForEmptyUri(R.color.background_mask).showImageOnFail(R.color.background_mask).bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public void setData(List<WallpaperItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public WallpaperItem getWallpaper(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 获取控件
            final WallpaperItem wallpaper = getWallpaper(position);
            // A reused row's views come from the ViewHolder stored in its tag, so they are looked
            // up only once per inflated row.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.local_wallpaper_grid_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.ivIndexItemimg);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.edit_checkBox);
                convertView.setTag(holder);
                // 不显示分类，只显示 是否被编辑checkbox
                holder.category.setVisibility(View.GONE);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Applied on every bind so a recycled row shows this item's tick, not the one left
            // from the previous item.
            holder.checkBox.setChecked(wallpaper.selected);
            // 点击其中一张图片
            final ViewHolder holder2 = holder;
            // A fresh listener per bind ties the tap to the current item; copying the toggled
            // state into selected keeps the choice through scrolling.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder2.checkBox.toggle();
                    wallpaper.selected = holder2.checkBox.isChecked();
                    LogUtil.log("selected____id:" + wallpaper.toString() + "   selected___path:" + wallpaper.path + "    selected___selected:"
                            + wallpaper.selected);
                }
            });

            imageLoader.displayImage("file://" + wallpaper.path, holder.icon, displayOptions);
            return convertView;
        }

        class ViewHolder {
            private ImageView icon;
            private TextView category;
            private CheckBox checkBox;
        }
    }

    /**
     * 壁纸项
     */
    class WallpaperItem {
        /**
         * 壁纸路径
         */
        String path;

        /**
         * False until the user taps the item or selects all; deleteSelected reads this flag.
         */
        boolean selected;

        public WallpaperItem(String path) {
            this.path = path;
        }
    }
}
