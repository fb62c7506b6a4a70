/*
 * Grid adapter over wallpaper categories: setData swaps in the list, and getView writes each
 * category's name into its cell.
 */
package com.quabemex.dianjing.ui.wallpaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.WallPagerInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线壁纸分类表格：每格显示一个分类名
 */
public class WallpaperAdapter extends BaseDataAdapter<List<WallPagerInfoBean>> {
    private Context context;
    private List<WallPagerInfoBean> categories = new ArrayList<WallPagerInfoBean>();

    public WallpaperAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setData(List<WallPagerInfoBean> data) {
        // Null becomes an empty list; a non-null list is kept by reference.
        categories = data == null ? new ArrayList<WallPagerInfoBean>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.local_wallpaper_grid_item, null);
            // Unlike LocalWallpaperAdapter, only the checkbox is hidden, since the category label
            // carries the name. The cell's ImageView is not set here.
            convertView.findViewById(R.id.edit_checkBox).setVisibility(View.GONE);
        }
        TextView name = (TextView) convertView.findViewById(R.id.category);
        // This runs on every call, so recycled cells always show their own category.
        name.setText(categories.get(position).getName());
        return convertView;
    }
}
