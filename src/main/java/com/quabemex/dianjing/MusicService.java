/*
 * Plays tracks from AppContext.musicList through one shared MediaPlayer and keeps the UI in step
 * only by sending broadcasts. Commands arrive as broadcasts to MusicReceiver: start, play/pause
 * toggle, stop, previous and next. startPlayback resets the player, sets the current track's URL
 * and calls prepareAsync; onPrepared then starts audio, enables the controls and starts the
 * progress thread. State is shared through static fields (mediaPlayer, currentMusic, currentIndex,
 * musicModel, currentBitmap, prepared) and AppConfig.playState. Calls, headset changes and
 * audio-focus changes all pause or resume through togglePlayPause, directly or via an ACTION_PLAY
 * broadcast. UI updates go out as "com.dianjing.music.textchange" broadcasts whose int "flag"
 * extra selects the update.
 */
package com.quabemex.dianjing;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quabemex.dianjing.bean.MusicBean;
import com.quabemex.dianjing.bean.MusicModel;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.NetworkUtil;
import com.quabemex.dianjing.util.VersionUtil;

import java.io.IOException;

public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {


    private static final String TAG = "MusicService";
    /**
     * These two values are the only ones this class writes to AppConfig.playState; AppConfig
     * starts it at STATE_STOPPED's value.
     */
    public static final int STATE_PLAYING = 100010;
    public static final int STATE_STOPPED = 100011;
    public static final String ACTION_START = "com.dianjing.music.start";
    /**
     * ACTION_PLAY is handled as a toggle: MusicReceiver passes it to togglePlayPause, so the same
     * broadcast pauses a playing track and resumes a paused one. onAudioFocusChange relies on
     * this.
     */
    public static final String ACTION_PLAY = "com.dianjing.music.ispaly";
    public static final String ACTION_STOP = "com.dianjing.music.stop";
    public static final String ACTION_UP = "com.dianjing.music.up";
    public static final String ACTION_DOWN = "com.dianjing.music.down";
    /**
     * ACTION_REPLAY and ACTION_POSITION_CHANGE are only sent by this class and are not in the
     * receiver's filter. ACTION_POSITION_CHANGE carries currentIndex as the int extra "musicPos".
     */
    public static final String ACTION_REPLAY = "com.dianjing.music.replay";
    public static final String ACTION_POSITION_CHANGE = "com.dianjing.music.current_position_change";

    /**
     * These statics are shared with other classes and are not tied to one service instance.
     * appContext and imageLoader are assigned in onCreate, so the static helpers that broadcast or
     * load images need the service to have been created first.
     */
    public static MusicModel musicModel;
    public static MediaPlayer mediaPlayer;
    public static MusicBean currentMusic;

    public static Bitmap currentBitmap;

    public static ImageLoader imageLoader;
    private static Context appContext;

    /**
     * Debounce for onCompletion: it is cleared when a completion is handled and set again 1.5 s
     * later, so a second completion callback inside that window does not advance another track.
     */
    boolean canHandleCompletion = true; 

    // 播放进度的控制
    public static boolean progressPaused = false;
    // 默认的音乐和歌手
    public static String defaultMusicName = "未知音乐";
    public static String defaultSinger = "未知歌手";

    public static int currentIndex = 0;

    /**
     * False from startPlayback's reset until onPrepared. togglePlayPause uses it to detect a
     * toggle during buffering, and onCompletion ignores completions while it is false.
     */
    private static boolean prepared = false; 

    private static Handler handler = new Handler();

    private AudioManager audioManager;

    /**
     * Set only when a transient focus loss paused playback, and cleared when focus returns and
     * playback is resumed. A permanent loss leaves it false, so playback stays paused.
     */
    private boolean resumeOnFocusGain;

    private MusicReceiver musicReceiver;

    /**
     * changeIntent and secondProgressIntent are built once and reused for every progress or
     * buffering broadcast. The buffering intent has its "secondProgress" extra overwritten each
     * time.
     */
    private Intent changeIntent;

    private Intent secondProgressIntent;
    /**
     * This instance is never started itself; startProgressThread starts the thread returned by its
     * getWorker.
     */
    private ProgressThread progressThread;

    private String statusText;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored statically so that static helpers such as broadcastStopTime, broadcastTextReset
        // and loadCoverImage can send broadcasts and read resources.
        appContext = this;
        mediaPlayer = new MediaPlayer();
        musicReceiver = new MusicReceiver();

        // 响应来电话事件
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state changes go to PhoneStateMonitor, which pauses on ringing or an active call
        // and resumes when the phone returns to idle.
        telManager.listen(new PhoneStateMonitor(), PhoneStateListener.LISTEN_CALL_STATE);

        // Only these five actions reach MusicReceiver. ACTION_STOP is also the action
        // broadcastStop sends, so every broadcastStop call also passes through the receiver's stop
        // branch.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_START);
        intentFilter.addAction(ACTION_PLAY);
        intentFilter.addAction(ACTION_STOP);
        intentFilter.addAction(ACTION_UP);
        intentFilter.addAction(ACTION_DOWN);

        registerReceiver(musicReceiver, intentFilter);

        // 响应耳机插拔。。。。。
        HeadsetPlugReceiver noisyAudioStreamReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(Intent.ACTION_HEADSET_PLUG);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
        // state at once. The receiver only acts while music is playing, which it is not right
        // after creation.
        registerReceiver(noisyAudioStreamReceiver, intentFilter2);

        // 实例化更新线程
        progressThread = new ProgressThread();
        // 获取ImageLoader
        imageLoader = ImageLoader.getInstance();

        // 实例化音乐详情bean
        musicModel = new MusicModel();

        // 实例化音频管理器
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 接收广播的receiver
     */
    public class MusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtil.log("次数", "MusicReceiver" + intent.getAction());

            // The track arrives as the Parcelable extra "PageNewsBean". currentIndex is not
            // updated here, so the position startPlayback broadcasts is whatever index was last
            // set.
            if (intent.getAction().equals(ACTION_START)) {
                // 获取当前播放的音乐
                currentMusic = intent.getParcelableExtra("PageNewsBean");

                LogUtil.log("次数", "广播开始");
                startPlayback();
            } else if (intent.getAction().equals(ACTION_PLAY)) {
                // 播放或者暂停
                togglePlayPause();
            } else if (intent.getAction().equals(ACTION_STOP)) {
                // 停止,表现为暂停
                AppConfig.playState = STATE_STOPPED;
                // 显示播放图标
                showPlayIcon();
                // 停止唱片动画
                stopDiskAnimation();

            } else if (intent.getAction().equals(ACTION_UP)) {

                playPrevious();
            } else if (intent.getAction().equals(ACTION_DOWN)) {

                playNext();
            }
        }
    }

    /**
     * With no network (getNetworkType returns "无"), only the UI and state are set to stopped and
     * the player is left alone. With a null currentMusic, nothing happens. Otherwise the track is
     * loaded asynchronously and onPrepared finishes the start.
     */
    public void startPlayback() {

        if (NetworkUtil.getNetworkType(appContext).equals("无")) {
            VersionUtil.showToast(AppContext.context, "请检查网络后播放!");

            // 显示播放图标
            showPlayIcon();
            AppConfig.playState = STATE_STOPPED;
            broadcastStop();
        } else {

            if (currentMusic != null) {

                // 刷新显示
                refreshDisplay();

                // prepared is cleared before the reset so that a toggle during buffering is
                // recognised. playState becomes STATE_PLAYING and the pause icon shows before any
                // audio plays. Controls stay disabled until onPrepared enables them.
                try {
                    // 数据源未准备好
                    prepared = false;
                    // 重置
                    resetPlayer();

                    // 广播当前所播歌的位置
                    Intent currentPos = new Intent();
                    currentPos.setAction(ACTION_POSITION_CHANGE);
                    currentPos.putExtra("musicPos", currentIndex);
                    sendBroadcast(currentPos);

                    // 播放状态改变为播放
                    AppConfig.playState = STATE_PLAYING;

                    // If setDataSource throws, the catch blocks below only print the error. The
                    // toast, progress thread, cover load, prepareAsync and focus request are then
                    // skipped, while playState keeps the STATE_PLAYING value set above.
                    mediaPlayer.setDataSource(currentMusic.getMusicurl());

                    VersionUtil.showToast(AppContext.context, "缓冲中...");
                    showStopIcon();

                    // 启动更新线程
                    startProgressThread();
                    // 重置文字,广播
                    broadcastTextReset();

                    loadCoverImage(currentMusic, 1);

                    // prepareAsync returns at once. Playback begins in onPrepared, or the
                    // preparation is discarded if togglePlayPause resets the player before then.
                    mediaPlayer.prepareAsync();

                    // 控制器置为不可点击
                    setControlsEnabled(false);

                    // 请求音频焦点
                    audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    System.out.println("IllegalArgumentException");
                } catch (SecurityException e) {
                    e.printStackTrace();
                    System.out.println("SecurityException");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    System.out.println("IllegalStateException");
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("IOException");
                }
            }
        }
    }

    /** 广播文字恢复默认 */
    private static void broadcastTextReset() {
        // 重置文字
        Intent textChang = new Intent();
        // Flag 1 on the textchange action asks receivers to restore the default text;
        // startPlayback, togglePlayPause, onTrackFinished and refreshDisplay send it.
        textChang.setAction("com.dianjing.music.textchange");
        textChang.putExtra("flag", 1);
        appContext.sendBroadcast(textChang);
    }

    /**
     * Creates the player if it is null, then stop and reset return it to the idle state so that
     * setDataSource can be called again. The completion, prepared and buffering listeners are set
     * on every reset.
     */
    public void resetPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    /**
     * Nothing is loaded or broadcast when the bean is null or its picurl is empty. Flag 1 replaces
     * currentBitmap, recycling the old one, and broadcasts flag 5 with "sBitmap" set to "yes". Any
     * other flag replaces musicModel's background instead and fills currentBitmap only if it is
     * still null. On failure, the ic_defaultic drawable becomes musicModel's background and flag 5
     * is sent.
     */
    public static void loadCoverImage(MusicBean bean, int flag) {
        if (bean != null && !TextUtils.isEmpty(bean.getPicurl())) {
            imageLoader.loadImage(bean.getPicurl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // 图片加载失败后，使用默认的封面
                    musicModel.setBg(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_defaultic));
                    // 广播变换
                    Intent textChang = new Intent();
                    textChang.setAction("com.dianjing.music.textchange");
                    textChang.putExtra("flag", 5);
                    appContext.sendBroadcast(textChang);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // 点击列表专辑封面时

                    if (flag == 1) {
                        // 把旧的Bitmap缓存释放掉
                        if (currentBitmap != null) {
                            VersionUtil.recycleBitmap(currentBitmap);
                        }
                        // 赋值新的Bitmap缓存
                        currentBitmap = bitmap;
                        // 广播变换
                        Intent textChang = new Intent();
                        textChang.setAction("com.dianjing.music.textchange");
                        textChang.putExtra("flag", 5);
                        textChang.putExtra("sBitmap", "yes");
                        appContext.sendBroadcast(textChang);

                    } else {
                        // 点击控制器上的上一首下一首
                        if (musicModel != null && musicModel.getBg() != null) {
                            VersionUtil.recycleBitmap(musicModel.getBg());
                        }
                        musicModel.setBg(bitmap);
                        // 广播变换
                        Intent textChang = new Intent();
                        textChang.setAction("com.dianjing.music.textchange");
                        textChang.putExtra("flag", 5);
                        appContext.sendBroadcast(textChang);

                        // On this path the same bitmap object can become both musicModel's
                        // background and currentBitmap, so both fields then refer to one object.
                        if (currentBitmap == null) {
                            currentBitmap = bitmap;
                        }
                    }
                }
            });
        }

    }

    /** 播放或者暂停 */
    public void togglePlayPause() {
        // 第一次，默认的时候播放

        if (musicModel != null && musicModel.getMusicName() != null && musicModel.getSinger() != null && musicModel.getMusicName().equals(defaultMusicName) && musicModel.getSinger().equals(defaultSinger)) {
            // 显示播放图标
            showPlayIcon();
            AppConfig.playState = STATE_STOPPED;
            broadcastStop();
            if (NetworkUtil.getNetworkType(appContext).equals("无")) {
                VersionUtil.showToast(AppContext.context, "网络异常!");

                // 一旦网络异常，停止播放
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    AppConfig.playState = STATE_STOPPED;
                    // 显示播放图标
                    showPlayIcon();
                    // 停止唱片动画
                    stopDiskAnimation();
                    broadcastStop();
                }
            } else {
                VersionUtil.showToast(AppContext.context, "请到音乐列表选中歌曲后播放!");
            }
        } else {
            // With no network, the player is paused whatever its state. With a network, a playing
            // player is paused, and any other player is started with UI updates, the duration,
            // ACTION_REPLAY, STATE_PLAYING, enabled controls and a focus request.
            if (NetworkUtil.getNetworkType(appContext).equals("无")) {
                VersionUtil.showToast(AppContext.context, "网络异常!");

                // 一旦网络异常，停止播放
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    AppConfig.playState = STATE_STOPPED;
                    // 显示播放图标
                    showPlayIcon();
                    // 停止唱片动画
                    stopDiskAnimation();
                    broadcastStop();
                }
            } else {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    AppConfig.playState = STATE_STOPPED;
                    // 显示播放图标
                    showPlayIcon();
                    // 停止唱片动画
                    stopDiskAnimation();
                    broadcastStop();
                } else if (mediaPlayer != null) {
                    mediaPlayer.start();
                    // 显示暂停图标
                    showStopIcon();
                    // 开始唱片动画
                    startDiskAnimation();
                    // 广播出此音乐的总时长
                    broadcastStopTime(VersionUtil.formatTime(mediaPlayer.getDuration()));
                    // 开始跑马灯
                    showPlaybackActive();

                    // 广播
                    Intent replay = new Intent();
                    replay.setAction(ACTION_REPLAY);
                    sendBroadcast(replay);

                    AppConfig.playState = STATE_PLAYING;
                    setControlsEnabled(true);
                    // 请求音频焦点
                    audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }

                // 数据源尚未准备完毕时重置
                if (!isPrepared()) {
                    // Reached whenever prepared is false, even right after the start above. A
                    // toggle while a track is still buffering therefore resets the player, which
                    // discards the pending preparation, and leaves everything stopped. Flag 8 is
                    // sent only on this path.
                    mediaPlayer.reset();
                    broadcastTextReset();
                    AppConfig.playState = STATE_STOPPED;
                    // 显示播放图标
                    showPlayIcon();
                    // 停止唱片动画
                    stopDiskAnimation();

                    Intent setClick = new Intent();
                    setClick.setAction("com.dianjing.music.textchange");
                    setClick.putExtra("flag", 8);
                    sendBroadcast(setClick);
                    broadcastStop();
                }
            }
        }
    }

    public void startDiskAnimation() {
        // 开始唱片动画
        Intent start = new Intent();
        start.setAction("com.dianjing.disk.start");
        sendBroadcast(start);
    }

    public void stopDiskAnimation() {
        // 停止唱片动画
        Intent stop = new Intent();
        stop.setAction("com.dianjing.disk.stop");
        sendBroadcast(stop);
    }

    /**
     * Flags sent by this class: broadcastTextReset 1, broadcastStopTime 2 with "stopTime",
     * showPlaybackActive 3, refreshDisplay 4, loadCoverImage 5, showPlayIcon 6, showStopIcon 7,
     * the buffering reset in togglePlayPause 8, and setControlsEnabled 9 with "sbenable".
     */
    public void showPlayIcon() {
        Intent playIcon = new Intent();
        playIcon.setAction("com.dianjing.music.textchange");
        playIcon.putExtra("flag", 6);
        sendBroadcast(playIcon);
    }

    public void showStopIcon() {
        Intent stopIcon = new Intent();
        stopIcon.setAction("com.dianjing.music.textchange");
        stopIcon.putExtra("flag", 7);
        sendBroadcast(stopIcon);
    }

    public void showPlaybackActive() {
        Intent go = new Intent();
        go.setAction("com.dianjing.music.textchange");
        go.putExtra("flag", 3);
        sendBroadcast(go);
    }

    public void initDiskAnimation() {
        // 初始化唱片动画
        Intent animator = new Intent();
        animator.setAction("com.dianjing.disk.init");
        sendBroadcast(animator);
    }

    public void setControlsEnabled(boolean enable) {
        Intent ennable = new Intent();
        ennable.setAction("com.dianjing.music.textchange");
        ennable.putExtra("flag", 9);
        ennable.putExtra("sbenable", enable);
        sendBroadcast(ennable);
    }

    /**
     * 广播出此音乐的时长长度，供播放器初始化
     * 
     * @param stopTime
     */
    public static void broadcastStopTime(String stopTime) {
        // Static so that refreshDisplay and other static callers can use it. It relies on
        // appContext having been set in onCreate.
        Intent textChang = new Intent();
        textChang.setAction("com.dianjing.music.textchange");
        textChang.putExtra("flag", 2);
        textChang.putExtra("stopTime", stopTime);
        appContext.sendBroadcast(textChang);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Returning true tells MediaPlayer the error is handled, so it does not go on to call
        // onCompletion for that error.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // prepared is set before starting so that togglePlayPause stops treating the player as
        // buffering. startProgressThread runs here a second time after startPlayback, and the
        // repeat start is caught there. isPlaying is read right after start to choose the pause or
        // play icon. The active-playback broadcast is delayed by one second on the static handler.
        if (mediaPlayer != null) {
            // 数据加载完毕
            prepared = true;
            mp.start();
            // 可以点击
            setControlsEnabled(true);
            // 发出此音乐的总时长
            broadcastStopTime(VersionUtil.formatTime(mediaPlayer.getDuration()));
            // 播放状态改变为播放
            AppConfig.playState = STATE_PLAYING;
            // 广播
            Intent replay = new Intent();
            replay.setAction(ACTION_REPLAY);
            sendBroadcast(replay);
            // 开始唱片动画
            startDiskAnimation();
            // 启动更新线程
            startProgressThread();
            if (mediaPlayer.isPlaying()) {
                // 切换到暂停框按钮（显示播放，点击为暂停）
                showStopIcon();
            } else {
                // 反之，显示暂停，点击为播放
                showPlayIcon();
            }

            // 延迟一秒开始跑马灯
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 跑马灯效果
                    showPlaybackActive();
                }
            }, 1000);
        }
    }

    // 数据源是否准备完毕
    public static boolean isPrepared() {
        return prepared;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        // percent is the buffered share of the stream, from 0 to 100. It is forwarded as
        // "secondProgress" only while playing and while progressPaused is false; for example, 40
        // sets the secondary progress to 40%.
        if (!progressPaused && mediaPlayer != null && mediaPlayer.isPlaying()) {

            if (secondProgressIntent == null) {
                secondProgressIntent = new Intent();
                secondProgressIntent.setAction("com.dianjing.music.second.change");
            }
            secondProgressIntent.putExtra("secondProgress", percent);
            sendBroadcast(secondProgressIntent);
        }
    }

    /** 播放完成时调用 **/
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Example: completions at 0 s and 1 s are handled once, because canHandleCompletion is
        // restored only at 1.5 s. A completion while prepared is false is ignored. An exception
        // from onTrackFinished ends in broadcastStop, leaving the UI stopped.
        if (mediaPlayer != null) {
            try {
                if (canHandleCompletion && prepared) {
                    // 1.5秒内只执行一次
                    canHandleCompletion = false;
                    onTrackFinished();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            canHandleCompletion = true;
                        }
                    }, 1500);
                }
            } catch (Exception e) {
                broadcastStop();
            }
        }
    }

    // 播放完本首歌执行的方法
    public void onTrackFinished() {
        // Sets the UI and state to stopped before playNext, which starts the next track or, after
        // the last one, wraps to index 0.
        LogUtil.log("音乐结束", "over");
        showPlayIcon();
        broadcastTextReset();
        stopDiskAnimation();
        AppConfig.playState = STATE_STOPPED;
        broadcastStop();
        playNext();
    }

    /**
     * 停止，表现为暂停
     * <p>
     * 播放键被disable,状态被置为stop
     */
    public void broadcastStop() {
        // Besides setting STATE_STOPPED and disabling the controls, this ACTION_STOP broadcast
        // comes back through MusicReceiver, which again sets the state and sends the play-icon and
        // disk-stop broadcasts. The player itself is not paused here.
        Intent stop = new Intent();
        stop.setAction("com.dianjing.music.stop");
        sendBroadcast(stop);
        AppConfig.playState = STATE_STOPPED;
        setControlsEnabled(false);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Pauses and resumes go through an ACTION_PLAY broadcast, so the receiver's
        // togglePlayPause performs them. On a playing player it pauses, and after a transient loss
        // the regain of focus toggles playback back on.
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            LogUtil.log("音频focus------AUDIOFOCUS_GAIN");
            if (mediaPlayer != null) {
                // 音量复原
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
            // Resumes only if a transient loss paused playback; after a permanent loss
            // resumeOnFocusGain stays false.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                // 获得音频焦点，继续播放
                if (resumeOnFocusGain) {
                    resumeOnFocusGain = false;
                    // 发送播放广播
                    Intent action = new Intent(ACTION_PLAY);
                    sendBroadcast(action);

                }
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            LogUtil.log("音频focus------AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            // Ducking lowers both channels to 10% volume; the AUDIOFOCUS_GAIN case restores 1.0.
            if (mediaPlayer.isPlaying()) {
                // 暂时失去焦点，降低音量
                mediaPlayer.setVolume(0.1f, 0.1f);
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            LogUtil.log("音频focus------AUDIOFOCUS_LOSS");
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // 发送播放广播
                Intent action = new Intent(ACTION_PLAY);
                sendBroadcast(action);
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            LogUtil.log("音频focus------AUDIOFOCUS_LOSS_TRANSIENT");
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                resumeOnFocusGain = true;

                Intent action = new Intent(ACTION_PLAY);
                sendBroadcast(action);
            }
            break;
        default:
            break;
        }
    }

    /** 当前歌曲是否在播放 */
    public static boolean isPlayingNow() {
        // Calls refreshDisplay first, so each query also sends the refresh and duration
        // broadcasts, and possibly the text-reset broadcast.
        refreshDisplay();
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** 点击唱片时时刷新 */
    public static void refreshDisplay() {

        Intent textChang = new Intent();
        textChang.setAction("com.dianjing.music.textchange");
        textChang.putExtra("flag", 4);
        appContext.sendBroadcast(textChang);

        try {
            // A formatted duration longer than five characters, the length of "00:00", is replaced
            // by "00:00". A NullPointerException while formatting is swallowed, and then no
            // duration is sent.
            if (mediaPlayer != null && VersionUtil.formatTime(mediaPlayer.getDuration()).length() > 5) {
                broadcastStopTime("00:00");
            } else if (mediaPlayer != null) {
                // 广播此音乐的时长，供播放器初始化
                broadcastStopTime(VersionUtil.formatTime(mediaPlayer.getDuration()));
            }
        } catch (NullPointerException e) {
        }
        // By operator precedence this reads as: (both defaults non-null and the title is the
        // default) or (the summary is the default). Either way the text is reset. Both getters may
        // reload currentMusic from the list while the player is playing.
        if ((defaultMusicName != null && defaultSinger != null && getCurrentTitle().equals(defaultMusicName)) || getCurrentSummary().equals(defaultSinger)) {
            broadcastTextReset();
        }

    }

    public static String getCurrentTitle() {
        // While playing, currentMusic is reloaded from AppContext.musicList at currentIndex, so
        // the title follows the index. Otherwise the last currentMusic is used, falling back to
        // defaultMusicName when it or its title is null.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            currentMusic = AppContext.musicList.get(currentIndex);
        }
        if (currentMusic != null && currentMusic.getTitle() != null) {
            return currentMusic.getTitle();
        }
        return defaultMusicName;
    }

    public static String getCurrentSummary() {
        // Same reload rule as getCurrentTitle, falling back to defaultSinger.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            currentMusic = AppContext.musicList.get(currentIndex);
        }
        if (currentMusic != null && currentMusic.getSummary() != null) {
            return currentMusic.getSummary();
        }
        return defaultSinger;
    }

    public void playPrevious() {

        if (NetworkUtil.getNetworkType(this).equals("无")) {
            VersionUtil.showToast(AppContext.context, "请检查网络后播放!");
        } else {
            // At index 0 with a non-empty list, it wraps to the last track; for example, size 5
            // gives index 4. Above 0, it steps back one. A null list, or index 0 with an empty
            // list, only shows the toast.
            if (currentIndex == 0 && AppContext.musicList != null && AppContext.musicList.size() != 0) {
                // 当前索引为0，就直接执行最后一首歌
                currentIndex = AppContext.musicList.size() - 1;
                // Before playback, the disk animation is initialised and then stopped, and an
                // initlrc broadcast is sent, so the UI is reset before startPlayback updates it.
                currentMusic = AppContext.musicList.get(currentIndex);

                // 初始化动画
                initDiskAnimation();
                stopDiskAnimation();

                // 初始化歌词
                Intent initlrc = new Intent();
                initlrc.setAction("com.dianjing.music.initlrc");
                appContext.sendBroadcast(initlrc);

                startPlayback();
            } else if (AppContext.musicList != null && currentIndex > 0) {
                currentIndex--;
                // 获取音乐的bean
                currentMusic = AppContext.musicList.get(currentIndex);

                // 初始化动画
                initDiskAnimation();
                stopDiskAnimation();

                // 初始化歌词
                Intent initlrc = new Intent();
                initlrc.setAction("com.dianjing.music.initlrc");
                appContext.sendBroadcast(initlrc);

                startPlayback();
            } else {
                VersionUtil.showToast(AppContext.context, "暂无上一曲");
            }
        }
    }

    public void playNext() {

        if (NetworkUtil.getNetworkType(this).equals("无")) {
            VersionUtil.showToast(AppContext.context, "请检查网络后播放!");
        } else if (AppContext.musicList != null && currentIndex < AppContext.musicList.size() - 1) {
            currentIndex++;
            currentMusic = AppContext.musicList.get(currentIndex);

            // 初始化动画
            initDiskAnimation();
            stopDiskAnimation();

            // 初始化歌词
            Intent initlrc = new Intent();
            initlrc.setAction("com.dianjing.music.initlrc");
            appContext.sendBroadcast(initlrc);

            startPlayback();
        } else if (AppContext.musicList != null && currentIndex == AppContext.musicList.size() - 1) {
            currentIndex = 0;
            currentMusic = AppContext.musicList.get(currentIndex);

            // 初始化动画
            initDiskAnimation();
            stopDiskAnimation();

            // 初始化歌词
            Intent initlrc = new Intent();
            initlrc.setAction("com.dianjing.music.initlrc");
            appContext.sendBroadcast(initlrc);

            startPlayback();
        } else {
            VersionUtil.showToast(AppContext.context, "暂无下一曲!");
        }
    }

    /**
     * 是否正在播放
     * 
     * @return true表示正在播放
     */
    public static boolean isPlaying() {
        // Unlike isPlayingNow, this sends no broadcasts.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread constructing the
     * service, the main thread. Each message with what 291 from the worker thread becomes a
     * "com.dianjing.music.change" broadcast sent from that thread, but only while the player is
     * playing.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 291) {

                if (mediaPlayer != null) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        // 广播更新
                        if (changeIntent == null) {
                            changeIntent = new Intent();
                            changeIntent.setAction("com.dianjing.music.change");
                        }
                        sendBroadcast(changeIntent);
                    }
                }
            }
        }
    };

    public void startProgressThread() {
        try {
            // getWorker returns the same thread on every call, and starting an already started
            // Thread throws IllegalThreadStateException, which is caught below. So only the first
            // of the calls from startPlayback and onPrepared starts a thread, and that one thread
            // serves every later track.
            progressThread.getWorker().start();
        } catch (Exception e) {
            LogUtil.log("MusicService", "更新线程已经开启");
        }
    }

    /**
     * Plays two roles: the instance held in progressThread only hands out worker, and worker, a
     * second ProgressThread, is the one that runs. The loop never exits, so once started it polls
     * every 200 ms (at most five messages a second) for the rest of the process. An exception in
     * one iteration is swallowed and the loop continues.
     */
    class ProgressThread extends Thread {

        private ProgressThread worker;

        public ProgressThread getWorker() {
            if (worker == null) {
                worker = new ProgressThread();
            }
            return worker;
        }

        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && !progressPaused) {
                        progressHandler.sendEmptyMessage(291);
                    }
                    sleepMillis(200);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * An interrupt is only printed; the calling loop keeps running.
     */
    public void sleepMillis(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent i2ntent) {
            String action = i2ntent.getAction();
            // A "state" of 1 is logged as plugged in and anything else as unplugged, but both
            // branches do the same thing: a playing track is paused through togglePlayPause, and
            // nothing here resumes it.
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = i2ntent.getIntExtra("state", 0);
                if (state == 1) {
                    LogUtil.log(TAG, "插入");
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        togglePlayPause();
                    }

                } else {
                    LogUtil.log(TAG, "拔出");
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        togglePlayPause();
                    }
                }
            }
        }

    }

    /**
     * Set only when a call paused playback, so the return to idle resumes only what the call
     * interrupted.
     */
    private boolean resumeAfterCall = false;

    private class PhoneStateMonitor extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LogUtil.log("Music", "PhoneState------state==" + state + "---phoneState==" + resumeAfterCall + "---mPlayer==" + mediaPlayer);
            if (mediaPlayer != null) {
                LogUtil.log("Music", "PhoneState-----mPlayer.isPlaying==" + mediaPlayer.isPlaying());
            }
            // RINGING falls through to OFFHOOK. Example: music is playing and a call rings
            // (paused, flag set); it is answered (already paused, no change); it ends (IDLE
            // toggles playback back on and clears the flag). A call that arrives while music is
            // paused leaves the flag false, so nothing resumes.
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // 无活动状态
                if (resumeAfterCall) {
                    togglePlayPause();
                }
                resumeAfterCall = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // 响铃状态
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 通话中
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // 来电话暂停
                    togglePlayPause();
                    resumeAfterCall = true;
                }
                break;
            }
        }
    }

}
