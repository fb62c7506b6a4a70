/*
 * setData rebuilds the row from scratch on every call. Item 0 becomes the big tile, and every
 * later item goes into a horizontal row with equal weight. Each tile is an image loaded through
 * Universal Image Loader plus an optional title, and a click passes the tile's list index and url
 * to the listener.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.RightJsonInfoBean;

import java.util.List;

/**
 * 右屏 O2O 的一行: 三个格子，一个大格占满一行，两个小格并排。BIG_TOP 大格在上，BIG_BOTTOM 大格在下。
 * 点击格子回调 onClick(格子在本行的序号, 格子的 url)。
 */
public class O2oItem extends LinearLayout {

	public enum Style {
		BIG_TOP, BIG_BOTTOM
	}

	public interface OnO2oClickListener {
		void onClick(int p, String url);
	}

	private OnO2oClickListener listener;
	/**
	 * Images are cached in memory and on disk and decoded as RGB_565 to use less memory. The
	 * default icon is shown while loading, for an empty url, and on failure.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.ic_defaultic)
			.showImageForEmptyUri(R.drawable.ic_defaultic)
			.showImageOnFail(R.drawable.ic_defaultic)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public O2oItem(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setOnO2oClickListener(OnO2oClickListener listener) {
		this.listener = listener;
	}

	public void setData(Style style, List<RightJsonInfoBean> items) {
		// Old tiles are removed so repeated calls do not stack rows.
		removeAllViews();
		LinearLayout smallRow = new LinearLayout(getContext());
		smallRow.setOrientation(HORIZONTAL);
		// items must hold at least one entry, or get(0) throws. Every item after the first shares
		// the small row, so three items give two half-width tiles.
		View big = tile(0, items.get(0));
		for (int i = 1; i < items.size(); i++) {
			// Width 0 with weight 1 splits the row evenly among the small tiles.
			smallRow.addView(tile(i, items.get(i)), new LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1));
		}
		// Any style other than BIG_TOP, including null, puts the big tile last.
		if (style == Style.BIG_TOP) {
			addView(big);
			addView(smallRow);
		} else {
			addView(smallRow);
			addView(big);
		}
	}

	private View tile(final int p, final RightJsonInfoBean item) {
		LinearLayout tile = new LinearLayout(getContext());
		tile.setOrientation(VERTICAL);
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setAdjustViewBounds(true);
		tile.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		ImageLoader.getInstance().displayImage(item.getPicurl(), image, options);
		// The title line is added only for a non-null title; an empty string still adds an empty
		// line.
		if (item.getTitle() != null) {
			TextView title = new TextView(getContext());
			title.setText(item.getTitle());
			tile.addView(title);
		}
		tile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// p and item are captured per tile, so each tile reports its own index and
					// url. The listener is read at click time, so one set after setData still
					// works.
					listener.onClick(p, item.getUrl());
				}
			}
		});
		return tile;
	}
}
