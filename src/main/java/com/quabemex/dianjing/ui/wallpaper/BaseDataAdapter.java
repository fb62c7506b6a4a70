/*
 * Adds one abstract setData that replaces the adapter's whole dataset.
 */
package com.quabemex.dianjing.ui.wallpaper;

import android.widget.BaseAdapter;

/**
 * 壁纸页面表格的数据适配器：数据由 setData 整体给出
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {

    public abstract void setData(T data);
}
