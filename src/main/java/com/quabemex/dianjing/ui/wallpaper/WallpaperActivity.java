/*
 * Shows a grid of wallpaper categories fetched from the server or of wallpaper files already
 * downloaded, and lets the user set a wallpaper from a camera shot or a gallery image. The mode
 * field picks which adapter the shared grid gets: showCategories fills it from the categories
 * list, which comes from ApiClient or from a cached JSON preference, and showLocalWallpapers fills
 * it from files collected under the download directory. Camera and gallery results arrive in
 * onActivityResult. There an ImageHandleTask on a new thread downsamples and scales the image,
 * saves it, records its path in PreferenceStore and calls WallpaperView.loadWallpaper. It reports
 * back on the UI thread so the progress dialog can be dismissed.
 */
package com.quabemex.dianjing.ui.wallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.quabemex.dianjing.ui.DownloadWallPaperActivity;
import com.quabemex.dianjing.ui.SettingActivity;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.customview.AutoLoadScrollListener;
import com.quabemex.dianjing.ui.customview.AutoLoadScrollListener.AutoLoadStateListener;
import com.quabemex.dianjing.ui.customview.ProgressView;
import com.quabemex.dianjing.ui.customview.WallpaperView;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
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

/**
 * 壁纸切换
 */
public class WallpaperActivity extends BaseActivity implements OnClickListener,
		OnRefreshListener2 {

	/**
	 * Value of mode while the grid shows server categories; a network response only redraws the
	 * grid in this mode.
	 */
	public static final int ONLINE_MODE = 1;

	/**
	 * Value of mode while the grid shows downloaded files; onResume rebuilds that list each time
	 * in this mode.
	 */
	public static final int LOCAL_MODE = 2;

	private static final String TAG = "WallpaperActivity";

	private ImageView redDotView;

	/**
	 * Intent extra key under which the clicked category's URL is passed to
	 * DownloadWallPaperActivity.
	 */
	public static String urlExtra = "wallpaperurl";

	public static String titleExtra = "wallpapertitle";

	private FrameLayout settingLayout;

	private TextView titleView;

	private ImageView wallpaperView;

	private PopupWindow popupWindow;

	private View popupContentView;

	private PullToRefreshGridView gridView;

	private BaseDataAdapter adapter;

	private ProgressDialog progressDialog;

	private View openPhotoLayout;

	private Uri imageUri;

	/**
	 * Filled either by a network response or by the cached JSON; showCategories and the item click
	 * both index it by grid position.
	 */
	private List<WallPagerInfoBean> categories;

	private ProgressView loadingView;
	
	private View onlineTab;
	private View localTab;
	private View editButton;
	/**
	 * Starts online; only changMode switches it.
	 */
	private int mode = ONLINE_MODE;

	/**
	 * Runs on a worker thread started from onActivityResult; every listener callback is posted
	 * through activity.runOnUiThread so it may touch views.
	 */
	private static class ImageHandleTask implements Runnable {
		interface ImageHandleListener {
			void onSuccess();

			void onFailure();
		}

		/**
		 * Passed on to MediaUtil.scaleBitmap; onActivityResult always supplies true.
		 */
		private boolean rotate;
		private Activity activity;
		private File targetFile;
		private ImageHandleTask.ImageHandleListener listener;

		public ImageHandleTask(boolean rotate, @NonNull Activity activity,
				File targetFile,
				@NonNull ImageHandleTask.ImageHandleListener imageHandleListener) {
			this.rotate = rotate;
			this.activity = activity;
			this.targetFile = targetFile;
			this.listener = imageHandleListener;
		}

		@Override
		public void run() {
			// A missing source file reports failure and returns before any preference is written.
			if (targetFile == null || !targetFile.exists()) {
				LogUtil.log(TAG, "ImageHandle", "targetFile not exists");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onFailure();
					}
				});
				return;
			}
			final long startTime = System.currentTimeMillis();
			if (targetFile != null) {
				String targetFilePath = targetFile.getPath();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				// With inJustDecodeBounds the first decode only fills outWidth and outHeight, so
				// no pixels are allocated just to measure.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(targetFilePath, opt);

				// Ratios of image size to screen size; for example, a 3000x4000 image on a
				// 1080x1920 screen gives scaleX about 2.78 and scaleY about 2.08.
				float scaleX = opt.outWidth * 1.0f / (AppConfig.screenWidth * 1.0f);
				float scaleY = opt.outHeight * 1.0f / (AppConfig.screenHeight * 1.0f);

				// Destination for the processed image, created through MediaUtil; its path becomes
				// the stored wallpaper path.
				File cacheImgFile = MediaUtil.getOutputMediaFile(1);

				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// 按缩放比例选择采样率
				float scale = Math.max(scaleX, scaleY);
				if (scale > 1.0f && scale <= 4.0f) {
					bitmapOptions.inSampleSize = 3;
				} else if (scale > 4.0f) {
					bitmapOptions.inSampleSize = 4;
				}
				Bitmap cameraBitmap = BitmapFactory.decodeFile(targetFilePath,
						bitmapOptions);
				// The subsampled bitmap is replaced by the result of MediaUtil.scaleBitmap, which
				// is given the screen size as its target.
				cameraBitmap = MediaUtil.scaleBitmap(targetFilePath, rotate, cameraBitmap, AppConfig.screenWidth, AppConfig.screenHeight);

				// Saved with quality 99 before the path is published, so the stored preference
				// refers to a written file.
				MediaUtil.saveBitmap(cacheImgFile.getPath(), cameraBitmap, 99);

				// The path is stored before WallpaperView.loadWallpaper is called.
				PreferenceStore.setString("wallpaperFilePath",
						cacheImgFile.getPath());

				// Success is only reported from this change callback, after loadWallpaper signals,
				// and it is posted to the UI thread because this callback may not run there.
				WallpaperView
						.loadWallpaper(new WallpaperView.WallpaperChangeListener() {
							@Override
							public void onWallpaperChanged() {
								LogUtil.log(TAG, "ImageHandle", "cost time:" + (System.currentTimeMillis() - startTime));
								activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										listener.onSuccess();
									}
								});
							}
						});
				// The bitmap is recycled as soon as loadWallpaper returns; nothing keeps a
				// reference to it.
				if (!cameraBitmap.isRecycled()) {
					cameraBitmap.recycle();
					System.gc();
				}
			}
		}
	}

	/**
	 * Uses findViewById, so it must run after setContentView; onCreate calls it first.
	 */
	private void initViews() {
		loadingView = (ProgressView) findViewById(R.id.wallpaper_loading);
		openPhotoLayout = findViewById(R.id.openphoto_layout);
		wallpaperView = (ImageView) findViewById(R.id.wallpaper);
		titleView = (TextView) findViewById(R.id.title);
		settingLayout = (FrameLayout) findViewById(R.id.setting);
		redDotView = (ImageView) findViewById(R.id.red);
		gridView = (PullToRefreshGridView) findViewById(R.id.loaddatagridview);
		popupContentView = getLayoutInflater().inflate(R.layout.popwindow,
				null);

		// The popup is 180dp tall, converted to pixels for the current density.
		int height = MediaUtil.dipToPx(this, 180);
		popupWindow = new PopupWindow(popupContentView,
				ViewGroup.LayoutParams.FILL_PARENT, height);
		popupWindow.setFocusable(true);
		// A non-null background lets the focusable popup react to outside touches and the back key
		// on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Scroll events feed loadMoreListener, which hides and restores the photo button.
		AutoLoadScrollListener autoLoadListener = new AutoLoadScrollListener(
				loadMoreListener);

		gridView.setOnScrollListener(autoLoadListener);
		gridView.setOnRefreshListener(this);
		// Semi-transparent black placeholder; onResume sets the view's background to
		// AppContext.wallpaperDrawable.
		wallpaperView.setImageDrawable(new ColorDrawable(Color.parseColor("#66000000")));
		
		onlineTab = findViewById(R.id.online);
		localTab = findViewById(R.id.local);
		editButton = findViewById(R.id.bt_edit);
		editButton.setOnClickListener(this);
				
		// The red dot appears when the stored "serverversion", default "1", exceeds the installed
		// version code; for example, "12" against code 10 shows it. A non-numeric stored value
		// makes parseInt throw NumberFormatException.
		if (Integer.parseInt(PreferenceStore.getStringWithDefault(
				"serverversion", "1")) > VersionUtil
				.getVersionCode(getApplicationContext())) {
			redDotView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper_activity);

		initViews();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		// Prunes the download directory on every creation, before any list is shown.
		deleteExtraWallpapers(DownloadPaths.downloadDir);
		// With offline mode enabled and no network, the cached categories are shown at once;
		// otherwise categories are requested. Only when offline mode is disabled does the loading
		// view stay visible during the request.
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
		
	}

	/**
	 * Only in online mode: the photo button is hidden while the grid scrolls and shown again when
	 * scrolling stops.
	 */
	AutoLoadStateListener loadMoreListener = new AutoLoadStateListener() {
		@Override
		public void onScrolling() {
			if (mode == ONLINE_MODE) {
				openPhotoLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onScrollFinished() {
			if (mode == ONLINE_MODE) {
				if (openPhotoLayout.getVisibility() == View.GONE) {
					openPhotoLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Without a network the refresh indicator is stopped here; otherwise requestCategories
		// stops it in either of its callbacks.
		if (!FreeDataActivity.isNetworkAvailable(getApplicationContext())) {
			gridView.onRefreshComplete();
			Toast.makeText(this, getResources().getString(R.string.netError),
					Toast.LENGTH_SHORT).show();
		} else {
			requestCategories();
		}

	}

	/**
	 * Pulling up does nothing.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	}

	/**
	 * Reads the category JSON cached under "wallpaperinfofenlei". An empty string means nothing is
	 * cached and the grid is left as it is. A parse error is only logged.
	 */
	private void loadCachedCategories() {
		String s = PreferenceStore
				.getStringWithDefault("wallpaperinfofenlei", "");
		if (!s.equals("")) {
			LogUtil.log(TAG, "s.toString()" + s.toString());
			try {
				WallPaperBean object = Base.JSONParser(s,
						WallPaperBean.class);
				LogUtil.log(TAG, "s.toString()" + object.toString());
				categories = object.getCategory();
				showCategories();
			} catch (JSONException e) {
				LogUtil.logException(TAG, e);
			}
		}
	}

	@Override
	protected void onStop() {
		System.gc();
		super.onStop();
	}

	/**
	 * Both callbacks post their work to the UI thread before touching gridView. A response that
	 * arrives in local mode still replaces categories without redrawing, so switching back to
	 * online shows the fresh list.
	 */
	private void requestCategories() {		
		ApiClient.fetchWallPapers(null, new SampleObjectCallBack<WallPaperBean>() {
			@Override
			public void onSampleResponse(final WallPaperBean wallPaperBean) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gridView.onRefreshComplete();
						if (wallPaperBean != null
								&& wallPaperBean.getCategory() != null) {
							LogUtil.d(TAG,
									"获取壁纸分类" + wallPaperBean.getCategory());
							categories = wallPaperBean.getCategory();
							if (mode == ONLINE_MODE) {
								showCategories();
							}
						} else {
							LogUtil.d(TAG, "获取壁纸分类数据源错误");
						}

					}

				});
			}

			// This callback is left empty.
			@Override
			public void isWallpaperFenlei(String s) {
			}

			@Override
			public void onFailure(Request request, IOException ex) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						gridView.onRefreshComplete();
						Toast.makeText(
								WallpaperActivity.this,
								getResources().getString(
										R.string.wallpaperGetinfoFail),
								Toast.LENGTH_SHORT).show();
						LogUtil.d(TAG, "壁纸分类数据获取失败！");
					}

				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.log(TAG, "onResume");
		// In local mode the file list is rebuilt on every resume, so files added or removed
		// elsewhere appear on return. The background is reapplied so a newly set wallpaper shows.
		gridView.onRefreshComplete();
		if (mode == LOCAL_MODE) {
			showLocalWallpapers();
		}
		wallpaperView.setBackgroundDrawable(AppContext.wallpaperDrawable);

	}

	@Override
	protected void onScreenOn() {
	}

	/**
	 * Turning the screen off closes this screen.
	 */
	@Override
	protected void onScreenOff() {
		finish();
	}

	@Override
	public void onClick(View view) {
		// Only the settings case uses this intent.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.setting:
			ApiClient.reportAction(this, 10300, "点击壁纸界面右上角设置按钮", "");
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_wallpaper_return:
			finish();
			break;
		case R.id.bt_edit:
			ApiClient.reportAction(this, 15003, "编辑壁纸", "");
			Intent intent1=new Intent(this, WallpaperEditActivity.class);
			startActivity(intent1);
			break;
		case R.id.openphoto_layout:
			ApiClient.reportAction(this, 14000, "自定义修改壁纸", "");
			// The popup opens at the bottom, and its three button listeners are attached again on
			// every opening, replacing the previous ones.
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			Button bt_myphoto_photograph = (Button) popupContentView
					.findViewById(R.id.bt_photograph);
			Button bt_myphoto_photochoosertask = (Button) popupContentView
					.findViewById(R.id.bt_photochoosertask);
			Button bt_myphoto_cancelbutton = (Button) popupContentView
					.findViewById(R.id.bt_cancel);

			bt_myphoto_photograph.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The camera target URI is kept in this field because onActivityResult reads
					// it for request code 10 instead of taking it from the result intent.
					imageUri = MediaUtil.getOutputMediaFileUri();
					boolean success = MediaUtil.captureImage(
							WallpaperActivity.this, imageUri);
					if (!success) {
						Toast.makeText(WallpaperActivity.this,
								R.string.cameraMiss, Toast.LENGTH_SHORT).show();
					}
					ApiClient.reportAction(WallpaperActivity.this, 14008,
							"通过拍照设置壁纸", "");
					popupWindow.dismiss();
				}
			});
			bt_myphoto_photochoosertask.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean success = MediaUtil.pickImage(WallpaperActivity.this);
					ApiClient.reportAction(WallpaperActivity.this, 14009,
							"选取本机图片设置壁纸", "");
					if (!success) {
						Toast.makeText(WallpaperActivity.this,
								R.string.galleryMiss, Toast.LENGTH_SHORT).show();
					}
					popupWindow.dismiss();
				}
			});
			bt_myphoto_cancelbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ApiClient.reportAction(WallpaperActivity.this, 14010,
							"放弃自定义修改", "");
					if (popupWindow.isShowing())
						popupWindow.dismiss();
				}
			});
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		if (resultCode == RESULT_OK) {
			// 10: 拍照返回, 8: 从相册选取返回
			if (requestCode == 10
					|| requestCode == 8) {
				progressDialog.setMessage(getString(R.string.clipPhoto));
				progressDialog.show();
				LogUtil.log("localwp", "data" + data);

				if (requestCode == 8) {
					// A gallery pick returns its URI in the result intent, overwriting any earlier
					// camera URI.
					imageUri = data.getData();
				}
				LogUtil.log("localwp", imageUri + "");
				File imageFile = MediaUtil.getFileFromUri(this, imageUri);

				// An unresolvable URI only closes the dialog, with no message.
				if (imageFile == null) {
					progressDialog.dismiss();
				} else {
					// The dialog is non-cancelable, so the user waits until one listener callback
					// dismisses it.
					new Thread(
							new ImageHandleTask(true, this, imageFile, new ImageHandleTask.ImageHandleListener() {
								@Override
								public void onSuccess() {
									progressDialog.dismiss();
									// On success a changeWallpaper broadcast is sent, onResume is
									// called directly to refresh the background, and "3" is stored
									// through setIsLocalAndHttp.
									Intent intent = new Intent(
											"dianjing.intent.action.changeWallpaper");
									sendBroadcast(intent);
									onResume();
									PreferenceStore.setIsLocalAndHttp(
											WallpaperActivity.this, "3");
								}

								@Override public void onFailure() {
									Toast.makeText(WallpaperActivity.this,
											R.string.photoMiss,
											Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
								}
							})
					).start();
				}


			}
		} else {
			// Any non-OK result discards the pending camera URI.
			imageUri = null;
		}

	}
	
	/**
	 * The clicked tab gets the selected drawable even when its mode is already active. The other
	 * tab is reset and the grid reloaded only on a real mode change.
	 */
	public void changMode(View v) {
		Resources res = getResources();
		v.setBackgroundDrawable(res.getDrawable(R.drawable.wallpaper_table_select));
		switch (v.getId()) {
		case R.id.online:
			ApiClient.reportAction(this, 13001, "在本地壁纸情况下点击在线壁纸","");
			if (mode != ONLINE_MODE) {
				mode = ONLINE_MODE;  
				localTab.setBackgroundDrawable(res.getDrawable(R.drawable.wallpaper_table_unselect));
				showCategories();
			}
			break;
		case R.id.local:
			ApiClient.reportAction(this, 13000, "点击","");
			if (mode != LOCAL_MODE) {
				mode = LOCAL_MODE;  
				onlineTab.setBackgroundDrawable(res.getDrawable(R.drawable.wallpaper_table_unselect));
				showLocalWallpapers();
			}
			break;

		default:
			break;
		}
		
	}
	/**
	 * Builds a new adapter on every call. It hides the edit button, shows the photo button, and
	 * replaces the click handlers with the category ones.
	 */
	private void showCategories() {
		
			loadingView.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			openPhotoLayout.setVisibility(View.VISIBLE);
			adapter = new WallpaperAdapter(this);
			adapter.setData(categories);
			gridView.setVisibility(View.VISIBLE);

			gridView.setAdapter(adapter);

			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions 0 to 20 report event code 12004 plus the position (position 3
					// gives 12007); later positions report nothing.
					if (position <= 20) {
						ApiClient
								.reportAction(
										WallpaperActivity.this,
										12004 + position,
										categories.get(position).getName() == null ? ""
												: categories.get(position)
														.getName(), "");
					}
					Intent intent = new Intent();
					intent.putExtra(urlExtra, categories.get(position).getUrl());
					intent.putExtra(titleExtra, categories.get(position)
							.getName());
					// The position is passed as a string extra.
					intent.putExtra("position", position + "");
					intent.setClass(WallpaperActivity.this,
							DownloadWallPaperActivity.class);
					startActivity(intent);
				}
			});
			gridView.setOnItemLongClickListener((OnItemLongClickListener) null);
			
	}
	
	/**
	 * Raw list of absolute path strings, shared by loadLocalWallpapers and deleteExtraWallpapers;
	 * each clears it before filling.
	 */
	private ArrayList localImagePaths = new ArrayList();

	/**
	 * Collects files under the given path, then keeps a path unless the file is over 150000 bytes,
	 * or its path contains "download", "lrc" or the file names stored under "is_last_wallpaper"
	 * and "is_last_adwallpaper". An empty folder makes Files.get(0) throw, which the catch
	 * absorbs, so the list stays empty.
	 */
	private boolean loadLocalWallpapers(String wallpaperPath) {
		boolean isResult = false;
		localImagePaths.clear();
		LogUtil.log("localwp", "deleteLastFromFloder");
		try {
			ArrayList<File> Files = new ArrayList<File>();
			collectFiles(Files, wallpaperPath);

			File latestSavedFile = (File) Files.get(0);

			String indexad = PreferenceStore.getString("is_last_wallpaper");
			String indexalert = PreferenceStore
					.getString("is_last_adwallpaper");
			indexad = FileNameUtil.getFileName(indexad);
			indexalert = FileNameUtil.getFileName(indexalert);
			LogUtil.log("localwp", "广告图片" + indexad + "    >" + indexalert);
			// A stored name of "0" is swapped for "meiyou" so the substring check below does not
			// drop every path that contains the digit 0.
			if (indexad.equals("0")) {
				indexad = "meiyou";
			}
			if (indexalert.equals("0")) {
				indexalert = "meiyou";
			}

			for (int i = 0; i < Files.size(); i++) {
				File file = (File) Files.get(i);
				LogUtil.log("localwp", "try" + Files.get(i) + " " + indexad
						+ "   adfileName" + indexalert);

				LogUtil.log(
						"localwp",
						"getFileSize" + getFileSize(file) + " "
								+ formatFileSize(getFileSize(file)));

				// Example: a 200000-byte file is skipped; a 150000-byte file passes this check.
				if (getFileSize(file) > 150000
						|| pathContains(((File) Files.get(i)).toString(),
								"download")) {
					continue;
				}

				if (indexad.equals("") && indexalert.equals("")
						&& indexad.equals("0") && indexalert.equals("0")) {
					LogUtil.log("localwp", "正常");
					localImagePaths.add(((File) Files.get(i)).getAbsolutePath());
				} else if (pathContains(((File) Files.get(i)).toString(),
						indexad)) {
					LogUtil.log("localwp", "随机图片不显示");
				} else if (pathContains(((File) Files.get(i)).toString(),
						indexalert)) {
					LogUtil.log("localwp", "广告不显示");
				} else if (!pathContains(((File) Files.get(i)).toString(), "lrc")) {
					localImagePaths.add(((File) Files.get(i)).getAbsolutePath());
				}
				if (file.lastModified() > latestSavedFile.lastModified()) {
					latestSavedFile = file;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isResult;
	}

	/**
	 * Size comes from FileInputStream.available() on a fresh stream. A missing file is created
	 * empty and reported as 0.
	 */
	private static long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			try {
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			file.createNewFile();
		}
		return size;
	}

	/**
	 * Picks the largest unit below the value, using pattern "#.00": 1536 gives "1.50KB", 512 gives
	 * "512.00B", and 0 gives "0B".
	 */
	private static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		if (fileS != 0) {
			if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "B";
			} else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024) + "KB";
			} else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) fileS / 1073741824) + "GB";
			}
		}
		return fileSizeString;
	}
	/**
	 * Plain substring test; an empty name matches every path.
	 */
	private boolean pathContains(String path, String adfileName) {

		boolean isContain = false;
		if (path.contains(adfileName)) {
			isContain = true;
		}
		return isContain;

	}

	/**
	 * Collects files and adds every one after the first to localImagePaths. It deletes those at
	 * index above 50 that were modified later than the first file. Any exception, including from
	 * an empty directory, is caught and printed.
	 */
	private boolean deleteExtraWallpapers(String pathPram) {
		boolean isResult = false;
		localImagePaths.clear();

		try {
			ArrayList<File> Files = new ArrayList<File>();
			collectFiles(Files, pathPram);

			File latestSavedFile = (File) Files.get(0);

			if (latestSavedFile.exists()) {
				for (int i = 1; i < Files.size(); i++) {
					File file = (File) Files.get(i);
					localImagePaths.add(((File) Files.get(i)).getAbsolutePath());
					if (file.lastModified() > latestSavedFile.lastModified()
							&& (i > 50)) {
						file.delete();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isResult;
	}
	
	/**
	 * Recurses depth-first and skips any directory whose absolute path contains ".thumnail", along
	 * with its contents. listFiles returns null for a missing or unreadable path, and the loop
	 * then throws; the callers catch this.
	 */
	private void collectFiles(ArrayList<File> fileList, String path) {
		File[] Files = new File(path).listFiles();

		for (int i = 0; i < Files.length; i++) {
			File file = Files[i];
			if (file.isFile()) {
				fileList.add(file);
			} else {
				if (!file.getAbsolutePath().contains(".thumnail")) {
					collectFiles(fileList, file.getAbsolutePath());
				}
			}
		}

	}
	/**
	 * Rebuilds the local list from the download directory each time. It shows the edit button,
	 * hides the photo button and removes the grid's item click handler.
	 */
	private void showLocalWallpapers() {
		gridView.onRefreshComplete();
		loadingView.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		openPhotoLayout.setVisibility(View.GONE);
		
		LogUtil.log("localwp", "toLocalMode");
		loadLocalWallpapers(DownloadPaths.downloadDir);
		LogUtil.log("localwp", "LocalWallpaperAdapter");
		LocalWallpaperAdapter mAdapter=new LocalWallpaperAdapter(this);
		adapter=mAdapter;
		PreferenceStore.getWallpapers();
		LogUtil.log("localwp", "localList"+localImagePaths.toString());
		adapter.setData(localImagePaths);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener((OnItemClickListener) null); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingView.setVisibility(View.GONE);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Only an initialized ImageLoader has its memory cache cleared.
		if (imageLoader.isInited())
			imageLoader.clearMemoryCache();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


}
