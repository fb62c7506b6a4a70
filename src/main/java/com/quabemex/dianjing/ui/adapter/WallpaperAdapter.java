/*
 * Shows a grid of wallpaper thumbnails, each cell in one of three states: in use, downloaded (use
 * button) or not downloaded (download button). setWallpapers rewrites each full-size URL to the
 * screen size before the grid binds. Tapping a thumbnail starts VersionUtil.download for that URL,
 * and its listener handles the result. onStart either opens a preview window, when the use button
 * was showing, or stores the file as the current wallpaper and broadcasts the change. onProgress
 * finds visible cells through the URL kept in each progress bar's tag. State is shared through the
 * wallpaperFilePath preference and AppContext's download listeners.
 */
package com.quabemex.dianjing.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.bean.DownloadWallInfoBean;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.customview.WallpaperView;
import com.quabemex.dianjing.ui.wallpaper.PreviewOutWindow;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.VersionUtil;
import com.quabemex.dianjing.util.download.DownloadPaths;
import com.quabemex.dianjing.util.download.DownloadEvents.DownListener;

import java.io.File;
import java.util.List;

import wei.mark.standout.StandOutWindow;

public class WallpaperAdapter extends BaseAdapter {
	private String tag = WallpaperAdapter.class.getSimpleName();
	List<DownloadWallInfoBean> beans;
	Context context;
	/**
	 * The screen size, which setWallpapers writes into each full-size download URL.
	 */
	int imageWidth, imageHeight;
	Handler handler;
	ImageLoader imageLoader = ImageLoader
			.getInstance();
	DisplayImageOptions displayOptions;
	/**
	 * Read by onProgress to walk the visible cells.
	 */
	private GridView gridView;
	private AppContext appContext;

	private int categoryId;//数据统计的类型id
	private String statName;//数据统计用的栏目名

	public WallpaperAdapter(Context context, GridView wallpaperGridview, Handler handler) {
		this.context = context;
		this.imageWidth = AppConfig.screenWidth;
		this.imageHeight = AppConfig.screenHeight;
		this.handler = handler;

		// Both option sets cache on disk and show the mask color as a placeholder. Only offline
		// mode also keeps decoded thumbnails in memory.
		if (AppConfig.ENABLE_OFFLINE_MODE) {
			displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.showImageOnLoading(R.color.background_mask).showImageForEmptyUri(R.color.background_mask)
					.showImageOnFail(R.color.background_mask).bitmapConfig(Bitmap.Config.RGB_565).build();
		} else {
			displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.showImageOnLoading(R.color.background_mask).showImageForEmptyUri(R.color.background_mask)
					.showImageOnFail(R.color.background_mask).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		gridView = wallpaperGridview;
		// The application object must be an AppContext, or this cast throws ClassCastException.
		appContext = (AppContext) context.getApplicationContext();
	}

	/**
	 * 设置壁纸数据
	 * @param wallpapers
	 */
	public void setWallpapers(List<DownloadWallInfoBean> wallpapers) {
		this.beans = wallpapers;
		// Each bean's ori is rewritten in place and must be non-null. Only URLs with exactly two
		// commas change. For example, "p,640,960.jpg" on a 1080x1920 screen becomes
		// "p,1080,1920.jpg". Running it again gives the same result.
		for (int i = 0; i < wallpapers.size(); i++) {
			DownloadWallInfoBean bean = wallpapers.get(i);
			String downloadUrl = bean.getOri();
			String[] split = downloadUrl.split(",");
			if (split.length == 3) {
				split[1] = imageWidth + "";
				split[2] = imageHeight + ".jpg";
				downloadUrl = TextUtils.join(",", split);
			}
			bean.setOri(downloadUrl);
		}
	}

	/**
	 * 设置数据统计用的类型id
	 * @param categoryId 类型id
	 */
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * 设置数据统计用的栏目名
	 * @param statName 统计名称
	 */
	public void setStatName(String statName) {
		this.statName = statName;
	}

	@Override
	public int getCount() {
		// setWallpapers must run before the grid is attached, since beans starts out null.
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WallpaperViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.download_wallpaper_grid_item, null);
			viewHolder = new WallpaperViewHolder();
			viewHolder.thumbView = (ImageView) convertView
					.findViewById(R.id.iv_download_indexItemimg);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			viewHolder.downButton = (TextView) convertView
					.findViewById(R.id.down);
			viewHolder.useButton = (TextView) convertView.findViewById(R.id.use);
			viewHolder.usingButton = (TextView) convertView.findViewById(R.id.using);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WallpaperViewHolder) convertView.getTag();
		}
		String downloadUrl = beans.get(position).getOri();
		// 判断当前的壁纸是否正在使用中
		String fileName = AppConfig.fileNameGenerator.generate(downloadUrl);
		// Builds the path this wallpaper's file would have in the download folder and compares it
		// with the wallpaperFilePath value, which onStart writes.
		fileName = DownloadPaths.downloadDir+File.separator+fileName;
		// The checks run in priority order: in use, then already downloaded, then not downloaded.
		// Each branch sets all three buttons, because cells are recycled.
		if (fileName.equals(PreferenceStore.getString("wallpaperFilePath"))) {
			viewHolder.usingButton.setVisibility(View.VISIBLE);
			viewHolder.downButton.setVisibility(View.GONE);
			viewHolder.useButton.setVisibility(View.GONE);
		} else if (DownloadPaths.fileExists(downloadUrl)) {
			viewHolder.usingButton.setVisibility(View.GONE);
			viewHolder.downButton.setVisibility(View.GONE);
			viewHolder.useButton.setVisibility(View.VISIBLE);
		} else {
			viewHolder.usingButton.setVisibility(View.GONE);
			viewHolder.downButton.setVisibility(View.VISIBLE);
			viewHolder.useButton.setVisibility(View.GONE);
		}
		// The thumbView tag holds the thumbnail URL last requested for this ImageView. Loading
		// starts only when the URL changes, so rebinding the same cell does not reload the image.
		// getThumb must be non-null whenever the tag is set.
		Object tag = viewHolder.thumbView.getTag();
		if (tag == null
				|| !beans.get(position).getThumb().equals(tag)) {
			viewHolder.thumbView.setTag(beans.get(position)
					.getThumb());
			// An empty thumbnail URL still sets the tag but requests no image, so the ImageView
			// keeps whatever it last showed.
			if (! TextUtils.isEmpty(beans.get(position).getThumb())){
				if(DownloadPaths
							.fileExists(beans.get(position).getThumb())){
					String fileName1 = AppConfig.fileNameGenerator
									.generate(beans.get(position).getThumb());
					String thumbUri = "file://"				
									+ DownloadPaths.downloadDir
									+ File.separator + fileName1;
					imageLoader.displayImage(thumbUri, viewHolder.thumbView, displayOptions);
				}else{
					imageLoader.displayImage(beans.get(position).getThumb(),
							viewHolder.thumbView, displayOptions);
				}

			}
		}
		// The bar is hidden only when no listener is registered for this URL. While a download
		// runs, its visibility is left to onProgress.
		DownListener task = appContext.getDownListener(downloadUrl);
		if (task == null) {
			// 未开始下载时隐藏进度条
			viewHolder.progressBar.setVisibility(View.GONE);
		}

		// This is set on every bind, because a recycled cell changes URL. onProgress matches cells
		// by this tag.
		viewHolder.progressBar.setTag(downloadUrl);
		// A new listener per bind captures the current position, holder and URL.
		viewHolder.thumbView.setOnClickListener(new WallpaperClickListener(position, viewHolder, downloadUrl));
		return convertView;
	}

	class WallpaperViewHolder {
		ImageView thumbView;
		ProgressBar progressBar;
		TextView downButton;
		TextView useButton;
		TextView usingButton;
	}

	class WallpaperClickListener implements View.OnClickListener {
		WallpaperViewHolder holder;
		int position;
		String downloadUrl;

		public WallpaperClickListener(int position, WallpaperViewHolder viewHolder, String downloadUrl) {
			this.position = position;
			this.holder = viewHolder;
			this.downloadUrl = downloadUrl;
		}

		@Override
		public void onClick(View v) {
			// 准备下载任务
			VersionUtil.download(context, downloadUrl, downloadUrl, 3, new DownListener.DownListenerStub() {

				@Override
				public void onStart(String mKey)
						throws RemoteException {
					// The action id is offset from categoryId, for example 3 + 14026 = 14029. A
					// null statName is sent as "".
					ApiClient.reportAction(context, categoryId + 14026, statName == null ? "" : statName, "");
					// 判断当前是不是应用壁纸
					if (holder.useButton.getVisibility() == View.VISIBLE) {
						// 显示壁纸预览窗口
						StandOutWindow.show(AppContext.instance, PreviewOutWindow.class, 0);
						// The file path goes under key "image" to the preview window, with id 0 as
						// shown just above.
						Bundle data = new Bundle();
						data.putString("image", DownloadPaths.getFilePath(mKey));
						StandOutWindow.sendData(AppContext.instance, PreviewOutWindow.class, 0, 1000, data, LockScreenActivity.class, 0);
					} else {
						// Records the file as the current wallpaper and adds it to the saved list.
						// It then reloads the wallpaper and broadcasts the change action once
						// loading finishes. The following rebind moves the in-use state to this
						// cell.
						PreferenceStore.setString("wallpaperFilePath", DownloadPaths.getFilePath(mKey));
						PreferenceStore.addWallpaper(DownloadPaths.getFilePath(mKey));
						WallpaperView.loadWallpaper(new WallpaperView.WallpaperChangeListener() {
							@Override
							public void onWallpaperChanged() {
								context.sendBroadcast(new Intent("dianjing.intent.action.changeWallpaper"));
							}
						});
						holder.progressBar.setProgress(0);
						holder.progressBar.setVisibility(View.GONE);
						notifyDataSetChanged();
					}

				}

				@Override
				public void onProgress(long mNowFileSize)
						throws RemoteException {
					// Cells are found by their progress bar's URL tag instead of the captured
					// holder, since the clicked cell may have been recycled. Only visible children
					// are updated, and ProgressBar clamps values above its max.
					int childCount = gridView.getChildCount();
					for (int j = 0; j < childCount; j++) {
						View childAt = gridView.getChildAt(j);
						if (childAt != null && childAt.getTag() != null) {
							Object tag = childAt.getTag();
							if (tag instanceof WallpaperViewHolder) {
								WallpaperViewHolder holder = (WallpaperViewHolder) tag;
								String url = (String) holder.progressBar.getTag();
								if (url != null
										&& TextUtils.equals(
												url, downloadUrl)) {
									holder.progressBar.setProgress((int) mNowFileSize);
									holder.progressBar.setVisibility(View.VISIBLE);
								}
							}
						}
					}

				}

				@Override
				public void onComplete(String mKey) throws RemoteException {
					LogUtil.d("DownloadWallPaperActivity", "下载壁纸失败!");
					DownloadPaths.deleteFile(mKey);
				}
			});

		}
	}
}
