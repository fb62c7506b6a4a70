/*
 * Shows news pages one at a time in the base web view screen, with previous and next buttons to
 * move between them. parseIntent flattens the list from the intent into newsList and works out
 * currentPosition before super.onCreate. getPageUrl reads both of these to build the page address.
 * Every move saves the new item's id to the read list and calls load, which sets the title from
 * the "from" extra. When banner ads are enabled, a banner is added to a container and torn down in
 * onDestroy.
 */
package com.quabemex.dianjing.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.ChildNewsBean;
import com.quabemex.dianjing.bean.LeftNewsListBean;
import com.quabemex.dianjing.bean.PageNewsBean;
import com.quabemex.dianjing.ui.base.BaseWebviewActivity;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshBase;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.download.CacheStore;

import java.util.ArrayList;
import java.util.List;

public class LeftNewsDetailActivity extends BaseWebviewActivity{

	private int startPosition;
	private int currentPosition;
	private List<PageNewsBean> newsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		parseIntent();//先解析Intent，再执行super.onCreate
		super.onCreate(savedInstanceState);
		
		ImageView iv_back = (ImageView)findViewById(R.id.iv_base_webview_return);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeftNewsDetailActivity.this.finish();
            }
        });
        
        if (AppConfig.ENABLE_BANNER_ADS){
    		adContainer = (FrameLayout) findViewById(R.id.fl_gdt_ad_container);
    		bannerLayout = (RelativeLayout) findViewById(R.id.rl_line_tuiguang);
    		initAd();  		         
    	}
	}
	
	private FrameLayout adContainer;
	private BannerView bannerView;
	private RelativeLayout bannerLayout;
	private void initAd() {
		LogUtil.debug("AD_TEST_initGdtBannerNews");
		 // Builds the banner and sets its refresh interval to 30. The banner row is made visible
		 // only once an ad is received, and a failure is only logged.
		 this.bannerView = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
		 bannerView.setRefresh(30);
		 bannerView.setADListener(new AbstractBannerADListener() {
			 @Override
		     public void onNoAD(int errorCode) {
		        LogUtil.debug("AD_TEST_获取广告失败，eCode="+errorCode);
		      }
			  @Override
		      public void onADReceiv() {
		        bannerLayout.setVisibility(View.VISIBLE);
		        LogUtil.debug("AD_TEST_成功获取banner广告");
		     
		      }
		});
		adContainer.addView(bannerView);
		bannerView.loadAD();
	}
	
	/**
	 * At index 0 it only shows a toast. Otherwise it steps back, appends the new item's id to the
	 * stored read-id string, and reloads. This path does not check for duplicate ids.
	 */
	public void goToPrePage(View v){
		if(currentPosition == 0){
			Toast.makeText(this, "已经是第一页了", Toast.LENGTH_SHORT).show();
			return;
		}
		currentPosition--;
		String idListStr = CacheStore.getString(this, CacheStore.hasReadNewsIdsKey);
		if(idListStr == null){
			idListStr = "";
		}
		CacheStore.putString(this, CacheStore.hasReadNewsIdsKey, idListStr + "#" + newsList.get(currentPosition).getNewid());
		load();
	}
	
	/**
	 * Mirrors goToPrePage at the upper bound, newsList.size() - 1.
	 */
	public void goToNextPage(View v){
		if(currentPosition == newsList.size() - 1){
			Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
			return;
		}
		LogUtil.debug("最后一条新闻，下一篇 崩溃：currPosition：："+currentPosition+"  size==="+newsList.size());
		currentPosition++;
		String idListStr = CacheStore.getString(this, CacheStore.hasReadNewsIdsKey);
		if(idListStr == null){
			idListStr = "";
		}
		CacheStore.putString(this, CacheStore.hasReadNewsIdsKey, idListStr + "#" + newsList.get(currentPosition).getNewid());
		load();
	}
	
	private void parseIntent(){
		Intent data = getIntent();
		LeftNewsListBean bean = (LeftNewsListBean)data.getExtras().get("LeftNewsListBean");
		List<PageNewsBean> dataList = bean.getNewsList();
		startPosition = data.getIntExtra("position", 0);
		currentPosition = startPosition;
		int innerPosition = data.getIntExtra("innerPosition", 0);
		this.newsList = new ArrayList<PageNewsBean>();
		buildNewsList(dataList,innerPosition);
	}
	
	/**
	 * Entries whose iszh is "y" are groups: each child becomes its own entry holding only the
	 * child's link. For every group before startPosition, currentPosition grows by the group's
	 * size minus one. For example, with [A, G(3 children), B] and start 2, the index becomes 2 + 2
	 * = 4, which is B in [A, g1, g2, g3, B]. innerPosition then picks a child, so start 1 with
	 * innerPosition 2 gives 3, which is g3.
	 */
	private void buildNewsList(List<PageNewsBean> dataList,int innerPosition){
		for(int i = 0;i < dataList.size(); i++){
			PageNewsBean pageNews = dataList.get(i);
			if("y".equals(pageNews.getIszh())){
				if(i < startPosition){
					currentPosition += pageNews.getData().size() - 1;
				}
				for(ChildNewsBean child : pageNews.getData()){
					PageNewsBean tmpNews = new PageNewsBean();
					tmpNews.setLinkurl(child.getLinkurl());
					newsList.add(tmpNews);
				}
			}else{
				newsList.add(pageNews);
			}
		}
		currentPosition += innerPosition;
	}
	
	
	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}
	
	@Override
	protected void load() {
		mWebView.setWebChromeClient(new ProgressWebChromeClient());
		isfrom = getIntent().getStringExtra("from");
		if(isfrom.equals("1")){
		    iv_base_webview_title.setText(R.string.dianjingNews);
		}else if(isfrom.equals("2")){
		    iv_base_webview_title.setText(R.string.dianjingLife);
		}else if (isfrom.equals("0")){
		    iv_base_webview_title.setText(R.string.dianjingQuestion);
		}
        super.load();
    }
	
	class ProgressWebChromeClient extends WebChromeClient {

	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            LogUtil.info("jdoe", "2" );
	            LogUtil.info("MyWebChromeClient", newProgress + "");
	            progress_loading.setText(newProgress+"");
	            // Hides the jindu view once loading reaches 60 percent. The number keeps updating
	            // after that.
	            if(newProgress>=60){
	            	jindu.setVisibility(View.GONE);
	            }
	            super.onProgressChanged(view, newProgress);
	        }
	        
	        //地理位置请求
	        @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // OK grants location access to the origin, while the cancel button or a back press
                // denies it. The final false means the choice is not remembered.
                new AlertDialog.Builder(LeftNewsDetailActivity.this)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
            }
	    }
	
	@Override
	/**
	 * 重写此方法 返回需要加载的 页面路径 
	 * @return 返回html地址
	 */
	protected String getPageUrl() {
		String url = newsList.get(currentPosition).getLinkurl();
		// 将自定义协议头换成http/https
        if(url.startsWith("dianjingurl")){
            url = url.replace("dianjingurl", "http");
        }else if (url.startsWith("sdianjingurl")){
            url = url.replace("sdianjingurl", "https");
        }
		
		return url;
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_left_news_detail;
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen blanks the page and finishes the activity, so it does not stay in the
        // back stack.
        mWebView.loadUrl("about:blank");
        finish();
    }
	
	@Override
    protected void onDestroy() {
		// The ad views exist only if initAd ran, so teardown is skipped otherwise.
		if (bannerView != null) {
			adContainer.removeAllViews();
			bannerLayout.setVisibility(View.GONE);
			bannerView.destroy();
		}
    	super.onDestroy();
    }

}
