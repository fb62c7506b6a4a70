/*
 * Grid adapter over image file paths. setData swaps in the list, and getView loads each path
 * through ImageLoader and binds a click that calls preview. preview picks the viewer by context
 * type, starting an activity from an Activity context and a StandOutWindow otherwise.
 */
package com.quabemex.dianjing.ui.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;

/**
 * 本地壁纸表格：每格显示一张已保存的图片，点击打开预览（Activity 中为 PreviewActivity，锁屏浮动页中为 PreviewOutWindow）
 */
public class LocalWallpaperAdapter extends BaseDataAdapter<List<String>> {
    private Context context;
    private List<String> paths = new ArrayList<String>();
    /**
     * Images are cached in memory, downsampled by powers of two and decoded as RGB_565 (2 bytes
     * per pixel instead of 4). A missing or unreadable file shows the background_mask color.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageForEmptyUri(R.color.background_mask).showImageOnFail(R.color.background_mask)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public LocalWallpaperAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setData(List<String> data) {
        // Null becomes an empty list; otherwise the caller's list is kept by reference.
        paths = data == null ? new ArrayList<String>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.local_wallpaper_grid_item, null);
            // The shared grid layout's category label and checkbox are hidden once, at inflation,
            // because this adapter never shows them.
            convertView.findViewById(R.id.category).setVisibility(View.GONE);
            convertView.findViewById(R.id.edit_checkBox).setVisibility(View.GONE);
        }
        final String path = paths.get(position);
        ImageLoader.getInstance().displayImage("file://" + path,
                (ImageView) convertView.findViewById(R.id.ivIndexItemimg), displayOptions);
        // The listener is rebound on every call so that a recycled cell opens its current path.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview(path);
            }
        });
        return convertView;
    }

    private void preview(String path) {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, PreviewActivity.class);
            intent.putExtra(PreviewActivity.imageExtra, path);
            context.startActivity(intent);
        } else {
            // Window 0 is shown first, and then the path is sent to it in a Bundle under
            // PreviewOutWindow.imageExtra.
            StandOutWindow.show(AppContext.instance, PreviewOutWindow.class, 0);
            Bundle data = new Bundle();
            data.putString(PreviewOutWindow.imageExtra, path);
            StandOutWindow.sendData(AppContext.instance, PreviewOutWindow.class, 0, 1000, data, WallpaperPage.class, 0);
        }
    }
}
