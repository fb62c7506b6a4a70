/*
 * Binds a list of PageNewsBean items to seven row layouts in a list view. getItemViewType picks a
 * layout from each bean's fields. getView either inflates that layout and keeps its views in a
 * holder stored as the view tag, or reuses a recycled row's holder, then fills it in. Titles whose
 * ids are in the shared read set turn grey, only the first row shows a top padding view, and the
 * multi-image, game and ad rows attach click or ad listeners. A tap opens an activity when the
 * context is the main activity and otherwise sends the link to a StandOutWindow floating page.
 */
package com.quabemex.dianjing.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.ChildNewsBean;
import com.quabemex.dianjing.bean.PageNewsBean;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.dianjing.ui.webView.NewsLeftActivity;
import com.quabemex.dianjing.ui.webView.WebNewsDetialPage;
import com.quabemex.dianjing.util.DensityUtil;
import com.quabemex.dianjing.util.LogUtil;

import java.util.HashSet;
import java.util.List;

import wei.mark.standout.StandOutWindow;

public class LeftNewsListAdapter extends BaseAdapter {

    /** TYPES **/
    public final int TYPE_PIC_TEXT = 0;
    public final int TYPE_TEXT = 1;
    public final int TYPE_PROMO = 2;
    public final int TYPE_PICS = 3;
    public final int TYPE_NOVEL = 4;
    public final int TYPE_GAME = 5;
    public final int TYPE_AD = 6;

    private Context context;

    /** 分类新闻 **/
    private List<PageNewsBean> newsList;
    /** 图片配置选项 **/
    private final DisplayImageOptions.Builder displayOptions;
    /**
     * Ids of news already opened. The set is held by reference, so ids the caller adds later show
     * up on the next bind without calling setReadNewsIds again.
     */
    private HashSet<String> readNewsIds;
    private ImageLoader imageLoader;

    /**
     * Every image in a multi-image row except the last shares this one instance. Width 0 with
     * weight 1 splits the row equally, and the 10dp right margin spaces the images apart;
     * rightLayoutParams is the same without that margin, for the last image.
     */
    private LinearLayout.LayoutParams leftLayoutParams ;
    private LinearLayout.LayoutParams rightLayoutParams ;
    private String category;
	private int selectedPosition = -1;

    public LeftNewsListAdapter(Context context, HashSet<String> hasReadNewsIds) {
        this.context = context;
        // The builder is kept instead of a built options object because getView swaps the
        // placeholder drawables for each row type before each build(). The defaults here cache in
        // memory and on disk, decode at power-of-two sample sizes and use RGB_565 bitmaps.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnLoading(R.drawable.icon_left_all_category_default_bg)
                .showImageForEmptyUri(R.drawable.icon_left_all_category_default_bg)
                .showImageOnFail(R.drawable.icon_left_all_category_default_bg)
                .bitmapConfig(Bitmap.Config.RGB_565);
        this.readNewsIds = hasReadNewsIds;
        imageLoader = ImageLoader.getInstance();

        leftLayoutParams = new LinearLayout.LayoutParams(0, 0,1);
        leftLayoutParams.rightMargin = DensityUtil.dip2px(context, 10);
        rightLayoutParams = new LinearLayout.LayoutParams(0,0,1);
        rightLayoutParams.rightMargin = 0;
        // Fits three images across the screen, leaving room for four 10dp gaps, then takes 0.68 of
        // that width as the height. For example, if 10dp converts to 30px on a 1080px-wide screen,
        // (1080 - 120) / 3 = 320, times 0.68 gives about 217px.
        int imageHight = (int) ((AppConfig.screenWidth-DensityUtil.dip2px(context, 10)*4)/3*0.68);
        leftLayoutParams.height = imageHight;
        rightLayoutParams.height = imageHight;
    }

    /**
     * Swaps the set without notifying the list, so visible rows keep their title colors until they
     * are bound again.
     */
    public void setReadNewsIds(HashSet<String> hasReadNewsIds) {
        this.readNewsIds = hasReadNewsIds;
    }

    /**
     * 设置新闻列表数据
     */
    public void setNewsData(List<PageNewsBean> newsData,String category) {
    	// Stores the list by reference and does not call notifyDataSetChanged, so the caller must
    	// do that after replacing the data.
    	this.category = category ;
        this.newsList = newsData;
    }

	public void setSelectedPosition(int position) {
		// Redraws every visible row through notifyDataSetChanged.
		selectedPosition  = position ;
		notifyDataSetChanged();
	}
	
    @Override
    public int getCount() {
        // newsList starts null, so setNewsData must have been called before the list asks for a
        // count.
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean, so callers read beans from the list
        // they supplied.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder that matches this row's type is assigned below; the others stay null and
        // are not read for this row.
        PicTextHolder picTextHolder = null;
        TextHolder textHolder = null;
        PromoHolder promoHolder = null;
        PicsHolder picsHolder = null;
        GameHolder gameHolder = null;
        NovelHolder novelHolder = null;
        AdHolder adHolder = null;

        int type = getItemViewType(position);

        // A recycled view with no tag is the zero-height TextView returned for an empty
        // multi-image row; a fresh layout is inflated instead of casting it to a holder.
        if (convertView == null || convertView.getTag() == null) {
            switch (type) {
                case TYPE_PIC_TEXT:
                    convertView = View.inflate(context, R.layout.item_lv_left_list_pic_and_text, null);
                    picTextHolder = new PicTextHolder();
                    picTextHolder.picView = (ImageView) convertView.findViewById(R.id.iv_left_picurl);
                    picTextHolder.titleView = (TextView) convertView.findViewById(R.id.tv_left_title);
                    picTextHolder.detailView = (TextView) convertView.findViewById(R.id.tv_left_detail);
                    picTextHolder.paddingView = (ImageView) convertView.findViewById(R.id.iv_top_padding);
                    convertView.setTag(picTextHolder);
                    break;
                case TYPE_TEXT:
                    convertView = View.inflate(context, R.layout.item_lv_left_list_text, null);
                    textHolder = new TextHolder();
                    textHolder.titleView = (TextView) convertView.findViewById(R.id.tv_left_title);
                    textHolder.detailView = (TextView) convertView.findViewById(R.id.tv_left_detail);
                    textHolder.paddingView = (ImageView) convertView.findViewById(R.id.iv_top_padding);
                    convertView.setTag(textHolder);
                    break;
                case TYPE_PROMO:
                    convertView = View.inflate(context, R.layout.item_lv_left_list_tuiguang, null);
                    promoHolder = new PromoHolder();
                    promoHolder.picView = (ImageView) convertView.findViewById(R.id.iv_left_picurl);
                    convertView.setTag(promoHolder);
                    break;
                case TYPE_PICS:
                    convertView = View.inflate(context, R.layout.item_lv_left_list_zh, null);
                    picsHolder = new PicsHolder();
                    picsHolder.titleView = (TextView) convertView.findViewById(R.id.tv_left_title);
                    picsHolder.detailView = (TextView) convertView.findViewById(R.id.tv_left_detail);
                    picsHolder.imageContainer = (LinearLayout) convertView.findViewById(R.id.ll_image_container);
                    picsHolder.paddingView = (ImageView) convertView.findViewById(R.id.iv_top_padding);
                    convertView.setTag(picsHolder);
                    break;
                case TYPE_NOVEL: // 小说
                    convertView = View.inflate(context, R.layout.item_lv_left_list_novel, null);
                    novelHolder = new NovelHolder();
                    novelHolder.picView = (ImageView) convertView.findViewById(R.id.iv_left_picurl);
                    novelHolder.titleView = (TextView) convertView.findViewById(R.id.tv_left_title);
                    novelHolder.descView = (TextView) convertView.findViewById(R.id.tv_left_desc);
                    novelHolder.paddingView = (ImageView) convertView.findViewById(R.id.iv_top_padding);
                    convertView.setTag(novelHolder);
                    break;
                case TYPE_GAME: // 游戏
                    convertView = View.inflate(context, R.layout.item_lv_left_list_game, null);
                    gameHolder = new GameHolder();
                    gameHolder.paddingView = (ImageView) convertView.findViewById(R.id.iv_top_padding);
                    gameHolder.picView = (ImageView) convertView.findViewById(R.id.iv_left_picurl);
                    gameHolder.titleView = (TextView) convertView.findViewById(R.id.tv_left_title);
                    gameHolder.descView = (TextView) convertView.findViewById(R.id.tv_left_desc);
                    gameHolder.playButton = (ImageView) convertView.findViewById(R.id.iv_play_game);
                    convertView.setTag(gameHolder);
                    break;
                case TYPE_AD: // 广告
                    convertView = View.inflate(context, R.layout.item_lv_left_google_ad, null);
                    adHolder = new AdHolder();
                    adHolder.adView = (NativeExpressAdView) convertView.findViewById(R.id.adView);
                    // The listener is added once per inflated ad view, so a recycled ad row keeps
                    // it.
                    adHolder.adView.setAdListener(new AdListener() {

                        @Override
                        public void onAdOpened() {
                            // The default toString of an activity contains its class name. The
                            // open_ad_unlock_screen broadcast is therefore sent only when the
                            // hosting context is not MainActivity.
                            if (!context.toString().contains("MainActivity")) {
                                context.sendBroadcast(new Intent("dianjing.intent.action.open_ad_unlock_screen"));
                            }
                            LogUtil.log("ad ++++++++ opended");
                            super.onAdOpened();
                        }
                    });
                    convertView.setTag(adHolder);
                    break;
            }
        }
        else {
            // The tag's holder class matches type here because a list view only hands back a
            // convertView that was produced for the same view type.
            switch (type) {
                case TYPE_PIC_TEXT:
                    picTextHolder = (PicTextHolder) convertView.getTag();
                    break;
                case TYPE_TEXT:
                    textHolder = (TextHolder) convertView.getTag();
                    break;
                case TYPE_PROMO:
                    promoHolder = (PromoHolder) convertView.getTag();
                    break;
                case TYPE_PICS:
                    picsHolder = (PicsHolder) convertView.getTag();
                    break;
                case TYPE_NOVEL: // 小说
                    novelHolder = (NovelHolder) convertView.getTag();
                    break;
                case TYPE_GAME: // 游戏
                    gameHolder = (GameHolder) convertView.getTag();
                    break;
                case TYPE_AD: // 广告
                    adHolder = (AdHolder) convertView.getTag();
                    break;
            }
        }


        switch (type) {
            case TYPE_PIC_TEXT:
				// The builder is shared, so each case resets all three placeholders before
				// build(). Without this, the previous row type's placeholder would carry over, for
				// example the novel icon on a news picture.
				displayOptions.showImageOnLoading(R.drawable.news_default_bg)
		                .showImageForEmptyUri(R.drawable.news_default_bg)
		                .showImageOnFail(R.drawable.news_default_bg);
				imageLoader.displayImage(newsList.get(position).getPicurl(), picTextHolder.picView, displayOptions.build());

                // Adding "" turns a null detail or title into the text "null".
                picTextHolder.detailView.setText(newsList.get(position).getDetail() + "");
                picTextHolder.titleView.setText(newsList.get(position).getTitle() + "");
                
                // Both colors are set explicitly because a recycled title may still be grey from
                // an earlier read row.
                if (readNewsIds.contains(newsList.get(position).getNewid())) {
                    picTextHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_has_read_news_text));
                } else {
                    picTextHolder.titleView.setTextColor(Color.BLACK);
                }


                // GONE is set for other rows so a view recycled from the first row does not keep
                // its padding.
                if (position == 0) {
                    picTextHolder.paddingView.setVisibility(View.VISIBLE);
                } else {
                    picTextHolder.paddingView.setVisibility(View.GONE);
                }
                break;
            case TYPE_TEXT:
                textHolder.detailView.setText(newsList.get(position).getDetail() + "");
                textHolder.titleView.setText(newsList.get(position).getTitle() + "");
                if (readNewsIds.contains(newsList.get(position).getNewid())) {
                    textHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_has_read_news_text));
                } else {
                    textHolder.titleView.setTextColor(Color.BLACK);
                }

                if (position == 0) {
                    textHolder.paddingView.setVisibility(View.VISIBLE);
                } else {
                    textHolder.paddingView.setVisibility(View.GONE);
                }
                break;
            case TYPE_PROMO:
                displayOptions.showImageOnLoading(R.drawable.news_default_bg)
                        .showImageForEmptyUri(R.drawable.news_default_bg)
                        .showImageOnFail(R.drawable.news_default_bg);
                imageLoader.displayImage(newsList.get(position).getPicurl(), promoHolder.picView, displayOptions.build());
                break;
            case TYPE_PICS:
				if(newsList.get(position).getData()==null||newsList.get(position).getData().size()==0){
					// A combined item without children is shown as an empty row
					TextView emptyView = new TextView(context);
					emptyView.setHeight(0);
					// The returned view has no tag, so when it is recycled the tag check at the
					// top inflates a fresh layout instead of reusing it.
					return emptyView;
				}
                // Title and detail come from the first child only, while the images cover every
                // child.
                picsHolder.titleView.setText(newsList.get(position).getData().get(0).getTitle() + "");
                picsHolder.detailView.setText(newsList.get(position).getData().get(0).getDetail() + "");

                final List<ChildNewsBean> childNewsList = newsList.get(position).getData();
                // A recycled container still holds the previous row's image views, so it is
                // cleared before one ImageView per child is added.
                picsHolder.imageContainer.removeAllViews();
                for (int i = 0; i < childNewsList.size(); i++) {
                	final int childIndex = i ;
                    ImageView imageView = new ImageView(context);
                    // The last child gets the params without a right margin; with three children
                    // this leaves two 10dp gaps between the images.
                    if(childIndex==childNewsList.size()-1){
						imageView.setLayoutParams(rightLayoutParams);
					} else {
						imageView.setLayoutParams(leftLayoutParams);
					}
        			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        			imageView.setFocusable(true);
        			imageView.setOnClickListener(new OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
        					// isOpenDetail is set before routing, even for link prefixes that
        					// start no activity.
        					AppContext.isOpenDetail = true;
        	                if(context.toString().contains("MainActivity")){
        	                      // Prefixes are matched with startsWith, so a link beginning with
        	                      // sdianjingurl does not match dianjingurl and needs its own
        	                      // branch. Links starting with dianjingurl or sdianjingurl open
        	                      // NewsLeftActivity, those starting with gameurl or sgameurl open
        	                      // GameWebviewActivity with from 1, and any other prefix starts
        	                      // nothing.
        	                      if(childNewsList.get(childIndex).getLinkurl().startsWith("dianjingurl")){
        	                    	  Intent intent=new Intent(context,NewsLeftActivity.class);
        	                          intent.putExtra("newsurl",  childNewsList.get(childIndex).getLinkurl());
        	                          context.startActivity(intent);
        	                      } else if(childNewsList.get(childIndex).getLinkurl().startsWith("gameurl")){
        	                    	  Intent intent = new Intent(context,GameWebviewActivity.class);
    	                              intent.putExtra("game",  childNewsList.get(childIndex).getLinkurl());
    	                              intent.putExtra("from", 1);
    	                              context.startActivity(intent);
        	                      }else   if(childNewsList.get(childIndex).getLinkurl().startsWith("sdianjingurl")){
       	                    	  Intent intent=new Intent(context,NewsLeftActivity.class);
       	                          intent.putExtra("newsurl",  childNewsList.get(childIndex).getLinkurl());
       	                          context.startActivity(intent);
       	                      } else if(childNewsList.get(childIndex).getLinkurl().startsWith("sgameurl")){
       	                    	  Intent intent = new Intent(context,GameWebviewActivity.class);
   	                              intent.putExtra("game",  childNewsList.get(childIndex).getLinkurl());
   	                              intent.putExtra("from", 1);
   	                              context.startActivity(intent);
       	                      }
        				} else {
        					// Outside the main activity the link goes to floating window id 0. The
        					// window is shown first and then receives the bundle, with from set to
        					// 2 for game links and 0 for everything else.
        					StandOutWindow.show(AppContext.context, WebNewsDetialPage.class, 0);
                         	Bundle mbundle = new  Bundle();
                         	mbundle.putString("newsurl", childNewsList.get(childIndex).getLinkurl());
        					if(childNewsList.get(childIndex).getLinkurl().startsWith("gameurl")){
       	                        mbundle.putInt("from", 2);
       	                    } else if(childNewsList.get(childIndex).getLinkurl().startsWith("sgameurl")){
   	                        	mbundle.putInt("from", 2);
   	                        } 
       	                    else {
       	                    	mbundle.putInt("from", 0);
       	                    }
        					StandOutWindow.sendData(AppContext.context, WebNewsDetialPage.class, 0, 1000, mbundle,LockScreenActivity.class,0);
        				}
        				}
        			});
                    displayOptions.showImageOnLoading(R.drawable.news_default_bg)
                            .showImageForEmptyUri(R.drawable.news_default_bg)
                            .showImageOnFail(R.drawable.news_default_bg);
                    imageLoader.displayImage(childNewsList.get(i).getPicurl(), imageView, displayOptions.build());
                    picsHolder.imageContainer.addView(imageView);
                    
                    // Runs once per child with the same result, since it depends only on position.
                    if (position == 0) {
                    	picsHolder.paddingView.setVisibility(View.VISIBLE);
                    } else {
                    	picsHolder.paddingView.setVisibility(View.GONE);
                    }
                }

                break;
            case TYPE_NOVEL: // 小说
                displayOptions.showImageOnLoading(R.drawable.ic_pic_default_novel)
                        .showImageForEmptyUri(R.drawable.ic_pic_default_novel)
                        .showImageOnFail(R.drawable.ic_pic_default_novel);
                imageLoader.displayImage(newsList.get(position).getPicurl(), novelHolder.picView, displayOptions.build());

                novelHolder.titleView.setText(newsList.get(position).getTitle() + "");
                // Novel and game rows show the summary field, while news rows show detail.
                novelHolder.descView.setText(newsList.get(position).getSummary() + "");
                
                if (readNewsIds.contains(newsList.get(position).getNewid())) {
                    novelHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_has_read_news_text));
                } else {
                    novelHolder.titleView.setTextColor(Color.BLACK);
                }

                if (position == 0) {
                    novelHolder.paddingView.setVisibility(View.VISIBLE);
                } else {
                    novelHolder.paddingView.setVisibility(View.GONE);
                }
                break;
            case TYPE_GAME: // 游戏
                displayOptions.showImageOnLoading(R.drawable.ic_game_default)
                        .showImageForEmptyUri(R.drawable.ic_game_default)
                        .showImageOnFail(R.drawable.ic_game_default);
                imageLoader.displayImage(newsList.get(position).getPicurl(), gameHolder.picView, displayOptions.build());

                gameHolder.titleView.setText(newsList.get(position).getTitle() + "");
                gameHolder.descView.setText(newsList.get(position).getSummary() + "");

                // The listener is replaced on each bind so that a recycled button opens the link
                // for the current position.
                gameHolder.playButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                            String linkurl=newsList.get(position).getLinkurl();
                            LogUtil.log("linkurl1  1 "+context.toString());
                            if(context.toString().contains("MainActivity")){
                            	Intent intent=null;
                            	if(linkurl.contains("gameurl://")){
                            		intent = new Intent(context,GameWebviewActivity.class);
                                    intent.putExtra("game", linkurl);
                                    intent.putExtra("from", 1);
                                } else {
                                	intent=new Intent(context,NewsLeftActivity.class);
                                    intent.putExtra("newsurl", linkurl);
                                }
		                    	
		                        AppContext.isOpenDetail = true;
                                context.startActivity(intent);
                            }  else {
                            	// Outside the main activity every game link goes to the floating
                            	// window with from 2, whatever its prefix.
                            	StandOutWindow.show(AppContext.context, WebNewsDetialPage.class, 0);
                            	Bundle mbundle = new  Bundle();
                                mbundle.putString("newsurl", linkurl);
                                mbundle.putInt("from", 2);
                                StandOutWindow.sendData(AppContext.context, WebNewsDetialPage.class, 0, 1000, mbundle,LockScreenActivity.class,0);
                            }

                    }
                });

                if (position == 0) {
                    gameHolder.paddingView.setVisibility(View.VISIBLE);
                } else {
                    gameHolder.paddingView.setVisibility(View.GONE);
                }
                break;
            case TYPE_AD: // 广告
                // A new request is built and loaded on every bind, so an ad row scrolled back into
                // view loads again.
                AdRequest adRequest = new AdRequest.Builder().build();
                adHolder.adView.loadAd(adRequest);
                break;
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        LogUtil.log("LeftNewsListAdapter-----getItemViewType----position::" + position);
        // Ad slots exist only when AppConfig.ENABLE_LIST_ADS is true: the null placeholder that
        // LeftNewsPager inserts at the category's fixed position.
        if(AppConfig.ENABLE_LIST_ADS){
          if(newsList.get(position)==null){ // LeftNewsPager's placeholder at the category's slot
        	  return TYPE_AD;
          }
         else if("y".equals(newsList.get(position).getIszh())) {
                return TYPE_PICS;
            } else if ("游戏".equals(newsList.get(position).getFrom())) {
                return TYPE_GAME;
            } else if ("小说".equals(newsList.get(position).getFrom())) {
                return TYPE_NOVEL;
            } else if ("纯文本".equals(newsList.get(position).getNewstype())) {
                return TYPE_TEXT;
            } else if ("图文".equals(newsList.get(position).getNewstype()) && !TextUtils.isEmpty(newsList.get(position).getPicurl())) {
                return TYPE_PIC_TEXT;
            } else if ("图文".equals(newsList.get(position).getNewstype()) && TextUtils.isEmpty(newsList.get(position).getPicurl())) {
                return TYPE_TEXT;
            } else if ("推广".equals(newsList.get(position).getNewstype()) ) {
                return TYPE_PROMO;
            }
        } else {
        	 // The same checks in the same order, without the null placeholder test.
        	 if( "y".equals(newsList.get(position).getIszh()) ){
                return TYPE_PICS;
            } else if( "游戏".equals(newsList.get(position).getFrom()) ) { // 游戏
                return TYPE_GAME;
            } else if( "小说".equals(newsList.get(position).getFrom()) ) { // 小说
                return TYPE_NOVEL;
            } else if( "纯文本".equals(newsList.get(position).getNewstype()) ) { // 纯文本
                return TYPE_TEXT;
            } else if( "图文".equals(newsList.get(position).getNewstype()) && !TextUtils.isEmpty(newsList.get(position).getPicurl()) ) { // 图文
                return TYPE_PIC_TEXT;
            } else if("图文".equals(newsList.get(position).getNewstype()) && TextUtils.isEmpty(newsList.get(position).getPicurl())) { // 图文
                return TYPE_TEXT;
            } else if( "推广".equals(newsList.get(position).getNewstype()) ) { // 推广
                return TYPE_PROMO;
            }
        }

        // Any bean that matches no rule, such as one with an unknown newstype, is drawn as a
        // picture-and-text row.
        return TYPE_PIC_TEXT;
    }

    @Override
    public int getViewTypeCount() {
        // Seven covers TYPE_PIC_TEXT through TYPE_AD, values 0 to 6. A list view requires every
        // value from getItemViewType to be below this count, so a new type must raise it.
        return 7;
    }

    /**
     * Each holder keeps the views found in its inflated layout, so findViewById runs only once per
     * row view.
     */
    class PicTextHolder {
        private ImageView picView;
        private TextView titleView;
        private TextView detailView;
        private ImageView paddingView;
		private TextView summaryView;
    }

    class TextHolder {
        private TextView titleView;
        private TextView detailView;
        private ImageView paddingView;
    }

    class PromoHolder {
        private ImageView picView;
    }

    class PicsHolder {
    	private TextView titleView;
    	private TextView detailView;
        private LinearLayout imageContainer;
        private ImageView paddingView;
    }

    class NovelHolder { // 小说
        private ImageView picView;
        private TextView titleView;
        private TextView descView;
        private ImageView paddingView;
    }

    class GameHolder { // 游戏
        private ImageView picView;
        private TextView titleView;
        private TextView descView;
        private ImageView paddingView;
        private ImageView playButton;
    }

    class AdHolder { // 广告
        private NativeExpressAdView adView;
    }

    /**
     * 释放资源
     */
    public void release() {
        // ImageLoader.getInstance returns a process-wide singleton, so this clears the
        // memory-cached bitmaps of every user of the loader, not just this list. The disk cache is
        // left in place.
        imageLoader.clearMemoryCache();
    }
}
