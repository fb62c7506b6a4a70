/*
 * Lock-screen clock panel. After inflation it looks up its child views, sets a font from assets on
 * the hour text, wires the wallpaper button and fills in the time, date and weekday. Through
 * PageLifecycle, onResume registers an inner broadcast receiver that refreshes the text on each
 * tick and time-change broadcast, and onPause unregisters it, so the clock only updates between
 * those two calls. show and hide switch visibility with a 300 ms fade and keep a static flag that
 * every instance shares.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.AppStart;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.base.PageLifecycle;
import com.quabemex.dianjing.ui.wallpaper.WallpaperPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import wei.mark.standout.StandOutWindow;

public class LockLayout extends FrameLayout implements PageLifecycle {

    /**
     * Static, so every LockLayout reads and writes the same flag; show() checks it to skip a
     * repeat fade, and hide() clears it.
     */
    public static boolean isShowing = false;

    private TextView hourView;
    private TextView dateView;
    private TextView weekView;
    private TextView moreHintView;
    private ImageView wallpaperButton;
    private ImageView redDot;

    /**
     * One receiver per view, registered in onResume and unregistered in onPause.
     */
    private final TimeChangeReceiver timeReceiver = new TimeChangeReceiver();
    private  String tag=LockLayout.class.getSimpleName();

    private Context context;

    public LockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only once inflation is finished, so lookup and the first
        // updateTime run here and not in the constructor.
        findViews();
    }

    private void findViews() {
        hourView = (TextView) findViewById(R.id.hour);
        dateView = (TextView) findViewById(R.id.date);
        weekView = (TextView) findViewById(R.id.week);
        moreHintView = (TextView) findViewById(R.id.showMoreHint);
        wallpaperButton = (ImageView) findViewById(R.id.settingwallpaper);
        redDot = (ImageView) findViewById(R.id.red);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/AndroidClock_fk2.ttf");
        hourView.setTypeface(typeface);

        wallpaperButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until the "isrightfirst" preference is true; it defaults
                // to false.
                if(PreferenceStore.getBooleanWithDefault("isrightfirst",false)){
                    StandOutWindow.show(AppContext.instance, WallpaperPage.class, 0);//选择壁纸
                    //统计--中屏壁纸
                    ApiClient.reportAction(getContext(), 10200, "点击中屏壁纸按钮进入壁纸","");
                    ((BaseStandOutPage) context).sendData(0, WallpaperPage.class, 0, 0, null);
                    AppStart.startMode = 2;
                }

            }
        });
        updateTime();
    }

    @Override
    public void onResume() {
        timeReceiver.register();
    }

    @Override
    public void onPause() {
        timeReceiver.unregister();
    }

    private void updateTime() {
        // "HH:mm" gives a 24-hour time such as 09:05, "M月d日" gives a date without leading zeros
        // such as 3月7日, and "EEEE" gives the full weekday name in the Chinese locale.
        hourView.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
        dateView.setText(new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date()));
        weekView.setText(new SimpleDateFormat("EEEE", Locale.CHINA).format(new Date()));
        invalidate();
    }

    public void hideMoreHint() {
        moreHintView.setVisibility(View.GONE);
    }

    public void clearMoreHint() {
        moreHintView.setVisibility(View.GONE);
    }

    public void hide() {
        // The flag is cleared and the view is set to GONE even when the view is already hidden.
        isShowing = false;
        this.setVisibility(View.GONE);
        AlphaAnimation ap = new AlphaAnimation(1.0f, 0.0f);
        ap.setDuration(300);
        this.setAnimation(ap);
    }

    public void show() {
        // A second show() call while the view is showing neither restarts the fade nor logs again.
        if (!isShowing) {
            isShowing = true;
            LogUtil.log(tag," LockLayout show");
            this.setVisibility(View.VISIBLE);
            AlphaAnimation ap = new AlphaAnimation(0.0f, 1.0f);
            ap.setDuration(300);
            this.setAnimation(ap);
        }
    }

    class TimeChangeReceiver extends BroadcastReceiver {
        /**
         * Tracks whether the receiver is registered, because unregisterReceiver throws
         * IllegalArgumentException for a receiver that is not registered.
         */
        boolean registered;

        @Override
        public void onReceive(Context ctx, Intent intent) {
            updateTime();
        }

        public void register() {
            registered = true;
            //立即更新一次时间
            updateTime();
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            // The receiver is registered on the application context, not on this view's context.
            AppContext.instance.registerReceiver(this, filter);
        }

        public void unregister() {
            if (registered)
                AppContext.instance.unregisterReceiver(this);
            registered = false;

        }

    }

}
