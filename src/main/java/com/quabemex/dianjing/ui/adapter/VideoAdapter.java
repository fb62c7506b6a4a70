/*
 * Backs a pull-to-refresh list of news and video rows and drives one shared VideoView that is
 * moved into whichever row is playing. getView binds each row and records its ViewHolder in
 * holders by position; the scroll listener tracks the top visible row and, once the list comes to
 * rest on Wi-Fi with auto_play on, switches playback there after 500 ms. startPlay puts the player
 * into a row and sets its path; onPrepared starts it along with a 500 ms polling loop that toggles
 * the buffering spinner, and onCompletion moves on to the next row. stopPlay restores the row,
 * cancels pending runnables and detaches the player, so it must run before startPlay targets
 * another row. Row taps open a detail screen and report the click, and share taps record
 * sharePosition for the share-target handler in onClick.
 */
package com.quabemex.dianjing.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.MusicService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.bean.PageNewsBean;
import com.quabemex.dianjing.ui.VideoActivity;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.ui.webView.NewsLeftActivity;
import com.quabemex.dianjing.util.ClickUtil;
import com.quabemex.dianjing.util.DensityUtil;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.ShareHelper;
import com.quabemex.dianjing.util.ToastUtil;
import com.quabemex.dianjing.util.VersionUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏视频适配器
 */


public class VideoAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used to inflate rows, send broadcasts and start activities; the QQ share case casts it to
     * Activity.
     */
    private Context context;
    /**
     * Set by setData and stored without copying; getCount dereferences it, so setData must run
     * before the list asks for a count.
     */
    private List<PageNewsBean> newsList;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private PullToRefreshListView listView;//列表控件
    /**
     * Filled by getView on every bind and emptied only by clearAll; a recycled holder is stored
     * under its new position while its old key still points at it, and size() is used elsewhere as
     * an upper bound on playable positions.
     */
    public Map<Integer, VideoAdapter.ViewHolder> holders;//view缓存容器
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * One instance for the whole list; it is added to a row's videoContainer by startPlay and
     * detached by stopPlay.
     */
    public VideoView videoView;//右一播放视频控件
    private boolean pendingPlay;
    /**
     * Written by a row's share button before the dialog opens; onClick reads the bean at this
     * index.
     */
    private int sharePosition = -1;
    private ShareHelper shareHelper;
    public RelativeLayout playerContainer;//视频容器
    /**
     * Row that holds or last held the player; startPlay and stopPlay both index holders and
     * newsList with it.
     */
    public int currentPosition;//视频当前位置
    public boolean scrolling;//是否正在滑动
    /**
     * Set in startPlay before preparation finishes, so a second startPlay is refused until
     * stopPlay clears it.
     */
    private boolean playing;//视频播放标记
    /**
     * Raised and lowered by progressRunnable; while true, row taps are ignored.
     */
    private boolean buffering;//正在缓冲标记
    /**
     * Overwritten with the first visible position on every onScroll callback.
     */
    private int targetPosition;//目标位置
    /**
     * Kept so the error listener can reload the same path.
     */
    private String videoUrl;//当前视频Url
    /**
     * Playback position read on the previous polling tick; stopPlay resets it to 0.
     */
    private int lastPosition;
    public static boolean clickable = true;//防止多次点击启动视频
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * adapter; it carries autoPlayRunnable and progressRunnable.
     */
    private Handler handler = new Handler();//视频播放handler

    /**
     * 创建视频播放控件，并将其Item固定布局，准备良好  （构造方法初始化）
     */
    private void initViews() {
        // Runs once from the constructor, after context and listView are assigned, both of which
        // it uses.
        imageLoader = ImageLoader.getInstance();
        //new 视频播放控件，并初始化
        videoView = new VideoView(context);
        videoView.getHolder().setFormat(PixelFormat.RGBX_8888);
        videoView.setAlpha(1);//设置透明度
        // -1 is MATCH_PARENT; together with the four parent-edge rules, this makes the player fill
        // whichever container it is added to.
        layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoView.setLayoutParams(layoutParams);

        ((ListView) listView.getRefreshableView()).setOnScrollListener(scrollListener);
        shareHelper = new ShareHelper(context);

        //view缓存容器
        holders = new HashMap<>();

    }

    /**
     * List滑动监听
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Fling and touch scrolling raise scrolling; only the idle state can schedule a switch.
        @Override//滑动状态改变
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            LogUtil.log("滑动切换视频------onScrollStateChanged--当前状态====》" + scrollState);
            switch (scrollState) {
                case SCROLL_STATE_FLING:
                    scrolling = true;
                    break;
                case SCROLL_STATE_IDLE:
                    scrolling = false;
                    LogUtil.log("滑动切换视频------滑动停止--当前视频====》" + currentPosition + "___目标视频====》" + targetPosition);
                    if (AppContext.isWifi && currentPosition != targetPosition && PreferenceStore.getBooleanWithDefault("auto_play", true)) {
                        // Cleared here and restored by switchVideo after the 500 ms delay, so a
                        // tap during that wait is ignored. (Without a switch it stays set.)
                        clickable = false;
                        // The runnable reads currentPosition and targetPosition when it runs, not
                        // when it is posted: if the scroll stops with playback in row 2 and row 5
                        // at the top, switchVideo(2, 5) runs half a second later.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switchVideo(currentPosition,targetPosition);
                            }
                        }, 500);
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    scrolling = true;
                    break;
                default:
                    break;
            }
        }
        @Override//正在滚动
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            LogUtil.log("滑动切换视频----onScroll----firstVisibleItem====》"+firstVisibleItem+"____currVideoPosition"+currentPosition);
            // The target is always the top visible row, so that row is the one auto-play moves to.
            targetPosition = firstVisibleItem;
            // Playback is cut only while the user is actively scrolling, the player is running,
            // the top row has changed and the playing row has a holder.
            if(scrolling && playing && currentPosition != targetPosition && holders!=null && holders.size()>0 && holders.get(currentPosition)!=null){
                stopPlay();
            }
        }
    };

    /**
     * 切换视频（holders、currVideoPosition、targetVideoPosition、PreferenceUtils.AUTO_PLAY_IN_WIFI、CLICKABLE）
     */
    private void switchVideo(int currVideoPosition, int targetVideoPosition) {
        // The old video is stopped whether or not the new one may start.
        stopPlay();
        // A switch needs a target below the number of stored holders and Wi-Fi: with 6 holders,
        // target 5 plays and target 6 does not.
        if(holders!=null && targetVideoPosition<holders.size() && holders.get(currVideoPosition)!=null && AppContext.isWifi){
            currentPosition = targetVideoPosition;
            startPlay();
        }
        clickable = true;
    }

    /**
     * 设置数据
     * @param newsData Bean集合
     */
    public void setData(List<PageNewsBean> newsData){
        // Only the reference is replaced; nothing here asks the list to redraw.
        this.newsList = newsData;
        LogUtil.log("videoadapter","AppContext.isWifi==="+AppContext.isWifi +",PreferenceUtils.AUTO_PLAY_IN_WIFI==="+PreferenceStore.getBooleanWithDefault("auto_play", true));
        // Auto-play is scheduled only on Wi-Fi with the auto_play preference on (default true);
        // VideoActivity, opened from this list, plays by itself by the same rule.
        AppContext.autoPlayVideo = AppContext.isWifi && PreferenceStore.getBooleanWithDefault("auto_play", true);
        if(AppContext.autoPlayVideo){
            scheduleAutoPlay();
        }
    }
    /**
     * Each call posts another delayed run; stopPlay's removeCallbacks cancels every pending one.
     */
    private void scheduleAutoPlay() {
        //1秒后自动播放第一个可见的视频
        handler.postDelayed(autoPlayRunnable, 1000);
    }

    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing until at least one row has been bound.
            if (holders != null && holders.size()>0) {
                //播放第一个可见的视频
                LogUtil.log("视频播放状态----------setData后2秒，自动开始播放第一个视频------");
                // The first visible row becomes currentPosition, and startPlay's own checks decide
                // whether it actually plays.
                int firstVideo = ((ListView)(listView.getRefreshableView())).getFirstVisiblePosition();
                currentPosition = firstVideo;
                startPlay();
            }
        }
    };

    /**
     * 视频准备操作
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            LogUtil.log("视频播放状态----------onPrepared---当前视频position---" + currentPosition);
            // Outside the video page a prepared video is neither started nor polled.
            if (AppContext.isVideoPage) {
                // Starts the buffering poll, which keeps rescheduling itself until stopPlay
                // removes it.
                handler.post(progressRunnable);
                playing = true;
                videoView.setBackgroundColor(Color.TRANSPARENT);
                // The container is resized before playback begins.
                adjustVideoAspect(mp.getVideoWidth(), mp.getVideoHeight());//调整视频准备好后，准备的宽高
                mp.start();//开始播放
                //将画布填充为白色
                Canvas canvas = videoView.getHolder().lockCanvas();
                // lockCanvas returns null when the surface cannot be locked; the white fill is
                // skipped then.
                if (canvas != null) {
                    canvas.drawColor(Color.WHITE);
                    videoView.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
    };

    /**
     * 视频播放完成，自动跳
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtil.log("视频播放状态----------onCompletion---当前视频position---" + currentPosition);
            // stopPlay clears playing first, so the following startPlay is not refused.
            stopPlay();
            // Moves on only if the next position has a holder, i.e. that row has been bound at
            // some point; the list then scrolls that row to the top.
            if (AppContext.isWifi && holders.get(currentPosition+1) != null && AppContext.isVideoPage) {
                currentPosition++;
                startPlay();
                ((ListView)listView.getRefreshableView()).setSelection(currentPosition);
            }
            // With 4 holders and playback ending in row 3 and no holder at 4, currentPosition
            // stays 3; it is wrapped to 0 only when it has reached the holder count.
            if(currentPosition >= holders.size()){
                currentPosition = 0;
            }
        }
    };

    /**
     * 错误处理
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtil.log("视频播放异常----错误码：：" + what);
            // Code 1 reloads the stored URL; any other code shows a toast. Both paths return true,
            // telling the player the error was handled.
            if (what == 1) {
                videoView.setVideoPath(videoUrl);
            }else{
                Toast.makeText(context, "视频好像出问题了...", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    public Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            // Because stopPlay resets lastPosition to 0, the first tick after a start that reads 0
            // shows the spinner at once; a later tick that finds the player running reveals the
            // video.
            int position = videoView.getCurrentPosition();

            // Polled every 500 ms. If the value read equals the previous tick's, the spinner is
            // shown once. Once buffering is flagged, the video is shown and the spinner hidden as
            // soon as videoView.isPlaying() is true.
            if (lastPosition == position && !buffering) {//正在加载中动画
                holders.get(currentPosition).progressContainer.setVisibility(View.VISIBLE);
                buffering = true;
            } else if (videoView.isPlaying() && buffering) {//取消加载中动画，显示视频
                holders.get(currentPosition).videoContainer.setVisibility(View.VISIBLE);
                holders.get(currentPosition).itemContainer.setVisibility(View.GONE);
                holders.get(currentPosition).progressContainer.setVisibility(View.GONE);
                buffering = false;
            }
            lastPosition = position;

            // Reschedules unconditionally; only removeCallbacks in stopPlay ends the loop.
            handler.postDelayed(progressRunnable, 500);
        }
    };

    public void startPlay(){
        LogUtil.log("视频播放状态----------startPlay---isVideoPage===>"+AppContext.isVideoPage+"___isVideoPlaying===>"+playing);
        // Requires a player, the video page, no current playback and a non-empty video URL at
        // currentPosition, which must be a valid index into newsList.
        if(videoView!=null && AppContext.isVideoPage && !playing && !TextUtils.isEmpty(newsList.get(currentPosition).getVideosrc())){
            stopMusic();
            // addView fails if the player still has a parent, so it must already have been
            // detached by stopPlay.
            holders.get(currentPosition).videoContainer.removeAllViews();
            holders.get(currentPosition).videoContainer.addView(videoView);
            // Set before preparation so that repeated calls in the meantime are ignored.
            playing = true;
            videoView.requestFocus();
            holders.get(currentPosition).detailContainer.setVisibility(View.GONE);
            holders.get(currentPosition).progressContainer.setVisibility(View.VISIBLE);
            LogUtil.log("视频播放状态----------startPlay---当前视频position---" + currentPosition);
            // Listeners are reattached on every start; setVideoPath then prepares asynchronously
            // and ends in onPrepared.
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnErrorListener(errorListener);
            videoUrl = newsList.get(currentPosition).getVideosrc();
            videoView.setVideoPath(videoUrl);
        }
    }
    /**
     * 调整视频大小，根据宽高比例
     * @param width 视频宽
     * @param height 视频高
     */
    private void adjustVideoAspect(double width, double height) {
        // With 640x480 the ratio is 1.33 and the container fills the row; with 480x640 it is 0.75,
        // so width = 0.75 times 240 dp in pixels, 540 px at density 3; with 1280x720 it is 1.78,
        // so height = 0.5625 times screenWidth, 607 px on a 1080 px screen.
        double videoAspect = width / height;
        LogUtil.log("视频宽高比例----width：："+width+"————heigh：："+height+"__宽高比例：："+videoAspect);
        ViewGroup.LayoutParams lp_video_container = holders.get(currentPosition).videoContainer.getLayoutParams();// 获取容器布局
        if (videoAspect < 4.0 / 3.0) {// 视频比较高
            lp_video_container.height = -1;
            lp_video_container.width = (int) (width / height * DensityUtil.dip2px(context, 240));
            LogUtil.log("视频宽高比例----视频比较高----计算出的宽：："+(width / height * DensityUtil.dip2px(context, 240)));
        } else if (videoAspect >= 4.0 / 3.0 && videoAspect < 5.0 / 3.0) {// 视频宽高合理
            lp_video_container.height = -1;
            lp_video_container.width = -1;
            LogUtil.log("视频宽高比例----视频宽高合理，填满Item----");
        } else {// 视频比较宽
            lp_video_container.height = (int) (height / width * AppConfig.screenWidth);
            lp_video_container.width = -1;
            LogUtil.log("视频宽高比例----视频比较宽----计算出的高：："+(height / width * AppConfig.screenWidth));
        }
        holders.get(currentPosition).videoContainer.setLayoutParams(lp_video_container);
    }
    /**
     * 视频播放音乐时，暂停音乐播放
     */
    private void stopMusic(){
        // The broadcast is sent only while MusicService reports that it is playing.
        if(MusicService.isPlaying()){
            Intent play = new Intent();
            play.setAction("com.dianjing.music.ispaly");
            context.sendBroadcast(play);
        }
    }
    public void stopPlay(){
        // The thumbnail and details of the current row are restored whenever any holder exists,
        // even when nothing is playing.
        if(holders!=null && holders.size()!=0){
            holders.get(currentPosition).itemContainer.setVisibility(View.VISIBLE);
            holders.get(currentPosition).detailContainer.setVisibility(View.VISIBLE);
        }
        if(handler!=null){
            // Cancels any pending auto-play and the polling loop, so neither can act on a stopped
            // player.
            handler.removeCallbacks(autoPlayRunnable);
            handler.removeCallbacks(progressRunnable);
        }
        // Player-specific cleanup runs only when something was playing.
        if (videoView != null && playing) {
            holders.get(currentPosition).itemContainer.setVisibility(View.VISIBLE);
            holders.get(currentPosition).detailContainer.setVisibility(View.VISIBLE);
            holders.get(currentPosition).progressContainer.setVisibility(View.GONE);
            // Restarts the comparison baseline for the next polling loop.
            lastPosition = 0;
            videoView.stopPlayback();
            ((RelativeLayout) (videoView.getParent())).removeAllViews();
            // Clearing this lets the next startPlay go ahead; before this, removeAllViews on the
            // player's parent empties that row's container, which detaches the player.
            playing = false;
            LogUtil.log("视频播放状态----------stopPlay---当前视频position---" + currentPosition);
        }
    }

    public VideoAdapter(Context context, DisplayImageOptions options, PullToRefreshListView listView) {
        super();
        // Fields must be assigned before initViews, which reads context and listView.
        this.context = context;
        displayOptions = options;
        this.listView = listView;
        initViews();
    }

    @Override
    public int getCount() {
        // Throws until setData has supplied a list.
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a new row only when no recycled view is offered; otherwise the holder comes
        // back from the view's tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_lv_left_list_video, null);
            holder = new ViewHolder();
            holder.videoPic = (ImageView) convertView.findViewById(R.id.iv_video_pic);
            holder.videoTitle = (TextView) convertView.findViewById(R.id.tv_video_title);
            holder.likeNum = (TextView) convertView.findViewById(R.id.tv_video_like_num);
            holder.fromAndTime = (TextView) convertView.findViewById(R.id.tv_video_from_and_time);
            holder.topPadding = (ImageView) convertView.findViewById(R.id.iv_top_padding);
            holder.playButton = (ImageView) convertView.findViewById(R.id.iv_video_play);
            holder.shareButton = (ImageView) convertView.findViewById(R.id.iv_video_share);
            holder.videoContainer = (RelativeLayout) convertView.findViewById(R.id.rl_video_container);
            holder.progressContainer = (RelativeLayout) convertView.findViewById(R.id.rl_progress_container);
            holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.rl_item_container);
            holder.detailContainer = (LinearLayout) convertView.findViewById(R.id.ll_video_detail_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set in both branches because recycled rows carry over the previous visibility; only row
        // 0 shows the top padding.
        if (position == 0) {
            holder.topPadding.setVisibility(View.VISIBLE);
        } else {
            holder.topPadding.setVisibility(View.GONE);
        }

        //加载视频缩略图
        imageLoader.displayImage(newsList.get(position).getPicurl(), holder.videoPic, displayOptions);
        // trim() requires a non-null title.
        holder.videoTitle.setText("" + newsList.get(position).getTitle().trim());//设置标题
        holder.fromAndTime.setText(newsList.get(position).getSummary());//设置摘要

        // Rows without a video URL hide the share button.
        if(TextUtils.isEmpty(newsList.get(position).getVideosrc())){
            holder.shareButton.setVisibility(View.GONE);//分享按钮
        }else {
            holder.shareButton.setVisibility(View.VISIBLE);//分享按钮
        }

        //点击容器，跳转到相应页面
        holder.videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.print("isBuffering======"+buffering+",CLICKABLE===="+clickable);
                // Taps are dropped while buffering or while a delayed scroll switch is pending.
                if(!buffering && clickable){
                    // Restores the playing row's thumbnail and details before leaving the list.
                    holders.get(currentPosition).itemContainer.setVisibility(View.VISIBLE);
                    holders.get(currentPosition).detailContainer.setVisibility(View.VISIBLE);
                    if(TextUtils.isEmpty(newsList.get(position).getVideosrc())){
                        AppContext.isNewsPageOpened = true;
                        Intent intent = new Intent(context, NewsLeftActivity.class);
                        intent.putExtra("pageFrom", 4);
                        intent.putExtra("newsurl", newsList.get(position).getLinkurl());
                        intent.putExtra("newsid",newsList.get(position).getNewid());
                        intent.putExtra("isGdtShow",false);
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, VideoActivity.class);
                        // An empty news id shows a toast and returns before stopPlay and before
                        // the click report.
                        if(TextUtils.isEmpty(newsList.get(position).getNewid())){
                            ToastUtil.checkMainThread(context, "新闻id 为空");
                            return;
                        }
                        // The resume offset is passed only when the tapped row is the one playing.
                        if(videoView.isPlaying() && position == currentPosition){//视频正在播放，则记录视频播放位置
                            int currVideoPlayPosition = videoView.getCurrentPosition();
                            intent.putExtra("currVideoPlayPosition", currVideoPlayPosition);
                        }
                        // The "videoUrl" extra carries the item's link URL.
                        intent.putExtra("videoUrl", newsList.get(position).getLinkurl());
                        intent.putExtra("videoId", newsList.get(position).getNewid());
                        stopPlay();
                        context.startActivity(intent);
                    }
                    // The reported id is the base plus the row: row 3 reports 66504 and row 600
                    // reports 24101.
                    int maidianIdBase ;
                    if(position<500){
                        maidianIdBase = 66501;
                    }else {
                        maidianIdBase = 23501;
                    }
                    ApiClient.reportAction(AppContext.context,maidianIdBase+position , newsList.get(position).getNewid(), "");//上传点击次数统计
                }

            }
        });

        //点击播放按钮,播放视频
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that isFastDoubleClick flags are ignored entirely, including the report.
                if (!ClickUtil.isFastDoubleClick()) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("beanid", "66708");
                    params.put("dingkaiaction", "播放" + newsList.get(position).getTitle()+"视频");
                    params.put("beantitle", "" + newsList.get(position).getTitle());
                    ApiClient.reportEvent(params);
                    // In debug builds this branch is taken even without a URL, though startPlay
                    // still refuses an empty one.
                    if (AppConfig.isDebugBuild || !TextUtils.isEmpty(newsList.get(position).getVideosrc())) {//调试模式或有视频地址时直接播放
                        if(AppContext.isVideoPage){
                            // Stopping first clears playing so the new startPlay passes its guard.
                            if(playing && currentPosition<holders.size()){
                                stopPlay();
                            }
                            currentPosition = position;
                            // Setting the target too keeps the next idle scroll from treating this
                            // row as a pending switch.
                            targetPosition = position;
                            startPlay();
                        }
                    }else{
                        AppContext.isNewsPageOpened = true;
                        Intent intent = new Intent(context, NewsLeftActivity.class);
                        LogUtil.log("video+++","pageFrom==4");
                        LogUtil.log("video+++","newsurl=="+newsList.get(position).getLinkurl());
                        LogUtil.log("video+++","newsid=="+newsList.get(position).getNewid());
                        intent.putExtra("pageFrom", 4);
                        intent.putExtra("newsurl", newsList.get(position).getLinkurl());
                        intent.putExtra("newsid", newsList.get(position).getNewid());
                        intent.putExtra("isGdtShow",false);
                        context.startActivity(intent);
                    }
                }
            }
        });

        //点击分享按钮分享
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = newsList.get(position).getTitle();
                String icon = newsList.get(position).getPicurl();
                // resolveUrl is called only on a non-null link, and the dialog opens only when
                // title, picture, link and source are all non-null.
                String newsurl = newsList.get(position).getLinkurl() == null ? null : resolveUrl(newsList.get(position).getLinkurl());
                String from = newsList.get(position).getFrom();
                if(title !=null && icon!=null && newsurl!=null && from!=null){
                    ApiClient.reportAction(context, 66705, "分享" + newsList.get(position).getTitle()+"视频", "");
                    // Recorded so that onClick shares the same item the dialog was opened for.
                    sharePosition = position;
                    shareHelper.showShareDialog(title, icon, newsurl, from, newsList.get(position).getNewid(),1);
                }
            }
        });

        //添加缓存
        holders.put(position, holder);

        return convertView;
    }

    @Override//分享监听
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share_to_weixin:
                PageNewsBean bean2 = newsList.get(sharePosition);
                if(bean2!=null){
                    // The last argument, false here and true for the timeline case, is the only
                    // difference between the two shareWebpage calls.
                    shareHelper.shareWebpage(bean2.getPicurl(), bean2.getTitle(), bean2.getSummary(),resolveUrl(bean2.getLinkurl()), false);//微信
                }else{
                    VersionUtil.showToast(context, "分享失败!");
                }
                break;
            case R.id.iv_share_to_pengyouquan:
                PageNewsBean bean1 = newsList.get(sharePosition);
                if(bean1!=null){
                    shareHelper.shareWebpage(bean1.getPicurl(), bean1.getTitle(), bean1.getSummary(),resolveUrl(bean1.getLinkurl()), true);//朋友圈
                }else{
                    VersionUtil.showToast(context, "分享失败!");
                }
                break;
            case R.id.iv_share_to_weibo:
                PageNewsBean bean3 = newsList.get(sharePosition);
                if(bean3!=null){
                    // Shares a fixed text prefix followed by the resolved link.
                    shareHelper.shareToWeibo("新闻标题&&&&&&          " + resolveUrl(bean3.getLinkurl()));//微博
                }else{
                    VersionUtil.showToast(context, "分享失败!");
                }
                break;
            case R.id.iv_share_to_qqzone:
                Bundle params = new Bundle();
                PageNewsBean bean = newsList.get(sharePosition);
                if(bean!=null){
                    params.putInt("req_type", 2);
                    params.putString("title", bean.getTitle());//分享的内容标题
                    params.putString("summary", bean.getSummary());//分享的内容描述
                    params.putString("targetUrl", resolveUrl(bean.getLinkurl()));//分享的内容跳转的链接
                    params.putString("imageUrl", bean.getPicurl());//分享的内容显示的图片
                    params.putString("appName", "点睛");//分享的内容显示的应用名称
                    // context must be an Activity here for the cast to succeed.
                    shareHelper.tencent.shareToQQ((Activity) context, params, null);//QQ空间
                }else{
                    VersionUtil.showToast(context, "分享失败!");
                }
                break;
        }
    }

    private String resolveUrl(String linkurl) {//将自定义协议的Url替换为http/https
        if(linkurl.startsWith("dianjingurl")){
            linkurl = linkurl.replace("dianjingurl","http");
        }else if(linkurl.startsWith("gameurl")){
            linkurl = linkurl.replace("gameurl","http");
        }else if(linkurl.startsWith("sdianjingurl")){
            linkurl = linkurl.replace("sdianjingurl","https");
        }else if(linkurl.startsWith("sgameurl")){
            linkurl = linkurl.replace("sgameurl","https");
        }else if(!linkurl.startsWith("http")){
            linkurl = "";
        }
        return linkurl;
    }

    /**
     * Playback toggles four parts of a row: videoContainer receives the player, progressContainer
     * is the spinner, itemContainer is the thumbnail and detailContainer is the detail bar.
     */
    public class ViewHolder {
        public ImageView topPadding;
        public ImageView videoPic;
        public TextView videoTitle;
        public TextView fromAndTime;
        public TextView likeNum;//点赞数
        public ImageView shareButton;//分享
        public ImageView playButton;//播放
        public RelativeLayout videoContainer;//视频播放容器
        public RelativeLayout progressContainer;//进度条
        public RelativeLayout itemContainer;//缩略图

        public LinearLayout detailContainer;//声音 播放次数 详情切换栏
    }

    public void resetVideo() {//重置视频
        LogUtil.log("视频播放状态-------resetVideo（）------------");
        // Stops before the reset, because stopPlay uses the old currentPosition to find the row to
        // restore.
        stopPlay();
        currentPosition = 0;
    }
    public void clearAll() {//重置视频并清空数据
        resetVideo();
        if(holders!=null){
            holders.clear();
        }
        // Clears the same list object passed to setData, so the caller's list is emptied too.
        newsList.clear();
        imageLoader.clearMemoryCache();
    }
}
