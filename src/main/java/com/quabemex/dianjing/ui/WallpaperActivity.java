/*
 * Shows a wallpaper screen with a pull-to-refresh grid of wallpapers fetched through ApiClient,
 * and lets the user pick a custom wallpaper from the camera or the album. Network callbacks do not
 * touch views themselves; they hand WallpaperLoadedTask or WallpaperFailedTask to runOnUiThread.
 * When onClick receives the photo layout, it records a tracking event and opens a bottom popup
 * whose buttons get camera, album and cancel listeners. onActivityResult turns the chosen image
 * into a File and runs an UploadTask on a new thread, reporting through UploadCallback. onResume
 * reapplies the shared AppContext.wallpaperDrawable, and onDestroy clears the image loader's
 * memory cache.
 */
package com.quabemex.dianjing.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.api.SampleObjectCallBack;
import com.quabemex.dianjing.bean.WallPaperBean;
import com.quabemex.dianjing.ui.adapter.PhotoGridAdapter;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.customview.ItemCallback;
import com.quabemex.dianjing.ui.customview.WallpaperAdapter;
import com.quabemex.dianjing.ui.customview.pulltorefresh.OnRefreshListener;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshGridView;
import com.quabemex.dianjing.util.AppUtils;

import java.io.File;
import java.io.IOException;

/**
 * 自定义壁纸
 */
public class WallpaperActivity extends BaseActivity implements OnClickListener, OnRefreshListener {
	public static String WALLPAPER_URL_EXTRA="wallpaperurl";
	public static String WALLPAPER_TITLE_EXTRA="wallpapertitle";

	private ImageView returnView;
	private TextView titleView;
	private FrameLayout settingLayout;
	private ImageView wallpaperView;

	private View popupView;
	PopupWindow popupWindow;
	PhotoGridAdapter adapter;

	RelativeLayout photoLayout;	
	PullToRefreshGridView gridView;
	private ImageView redImage;

	/**
	 * new Handler() binds to the looper of the thread that constructs the activity, which is the
	 * main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Field initializers run before onCreate, so this callback already exists when initViews
	 * passes it to WallpaperAdapter.
	 */
	ItemCallback callback = new ImageCallback(this);

	private void initViews() {
		photoLayout = (RelativeLayout) findViewById(R.id.openphoto_layout);
		wallpaperView = (ImageView) findViewById(R.id.wallpaper);
		titleView = (TextView) findViewById(R.id.title);
		returnView = (ImageView) findViewById(R.id.iv_wallpaper_return);
		settingLayout = (FrameLayout) findViewById(R.id.setting);
		redImage = (ImageView) findViewById(R.id.red);
		gridView = (PullToRefreshGridView) findViewById(R.id.loaddatagridview);
		popupView = getLayoutInflater().inflate(R.layout.popwindow, null);
		int popupHeight = AppUtils.dpToPx(this, 180);
		// The popup view is inflated once and reused, so each later showing displays the same
		// buttons.
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, popupHeight);
		popupWindow.setFocusable(true);
		// A focusable popup with a non-null background can be dismissed by touching outside it or
		// by pressing back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		gridView.setupRefresh();
		WallpaperAdapter wallpaperAdapter = new WallpaperAdapter(callback);
		gridView.setAdapter(wallpaperAdapter);
		gridView.setOnRefreshListener(this);
		// The colour is ARGB with alpha 0x66 (102 of 255, about 40%): a translucent black layer
		// drawn over the background set in onResume.
		wallpaperView.setImageDrawable(new ColorDrawable(Color.parseColor("#66000000"))); 
	}


	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper_activity);	// 填充模板
		initViews();
		
		progressDialog = new ProgressDialog(this);		
		// The dialog cannot be dismissed by the user while a photo is being clipped and uploaded;
		// onActivityResult shows it.
		progressDialog.setCancelable(false);	
		loadWallpapers();
	}
	
	@Override
	public void onPullDownToRefresh(com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase refreshView) {
		// A pull-down reloads the whole list, and a pull-up does nothing.
		loadWallpapers();
	}
	
	@Override
	public void onPullUpToRefresh(com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase refreshView) {
	}

	// 访问接口 获取图片列表数据
	private void loadWallpapers(){
		ApiClient.getWallpapers(null, 
				new SampleObjectCallBack<WallPaperBean>() {

					//返回数据成功
					@Override
					public void onSampleResponse(WallPaperBean wallPaperBean) {
						// Here this is the anonymous callback, not the activity. The view update
						// is posted because the response may arrive off the UI thread.
						runOnUiThread(new WallpaperLoadedTask(this, wallPaperBean));
					}

					@Override
					public void onFailure(Request request, IOException e) {
						runOnUiThread(new WallpaperFailedTask(this));
					}
		});
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so a change made to AppContext.wallpaperDrawable while the
		// activity was paused shows when the user returns.
		wallpaperView.setBackgroundDrawable(AppContext.wallpaperDrawable);	
	}

	@Override
	protected void onPrimaryAction() {
		
	}

	@Override
	protected void onBack() {
		finish();
	}
	


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_wallpaper_return:
			finish();
			break;
		case R.id.setting:
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.openphoto_layout://调用相册或者相机
			// 拍照自定义壁纸点击
			// application的埋点统计
			ApiClient.trackEvent(this, 1300, "自定义壁纸");
			// Listeners are attached again on each showing, and each gets a fresh instance bound
			// to this activity.
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			Button camera = (Button) popupView.findViewById(R.id.bt_photograph);
			Button album = (Button) popupView.findViewById(R.id.bt_photochoosertask);
			Button cancel = (Button) popupView.findViewById(R.id.bt_cancel);
			camera.setOnClickListener(new TakePhotoListener(this));
			album.setOnClickListener(new ChoosePhotoListener(this));
			cancel.setOnClickListener(new CancelListener(this));
			break;
		default:
			break;
		}
		
	}

	Uri imageUri;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 10:
			// For code 8 the URI comes from the returned intent; for code 10 the imageUri already
			// stored in the field is used as is.
			case 8:
				progressDialog.setMessage(getString(R.string.clipPhoto));
				progressDialog.show();
				if(requestCode == 8){
					imageUri = data.getData();
				}
				File file = AppUtils.getFileFromUri(this, imageUri);
				UploadTask uploadTask = new UploadTask(true, this, file, new UploadCallback(this));
				// The upload runs on a plain thread so the UI thread is not blocked.
				new Thread(uploadTask).start();
				break;
			default:
				break;
			}
		}else{
			// A cancelled or failed result clears the stored URI, so a later result cannot reuse
			// it.
			imageUri = null;			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader imageLoader = ImageLoader.getInstance();
	    // This check skips the cache clear when the image loader was never configured.
	    if (imageLoader.isInited()) {    	
	    	imageLoader.clearMemoryCache();
	    }
	}

}
