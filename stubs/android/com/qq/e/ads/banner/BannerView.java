// Stand-in for the GDT ad SDK's banner (com.qq.e.ads.banner.BannerView): there is no ad server
// here, so every load ends in the listener's onNoAD and the view stays empty.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    /** GDT's "no ad filled" code. */
    public static final int ERROR_NO_AD = 501;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractBannerADListener listener;
    private boolean destroyed;

    /**
     * The size, app id and position id are ignored here; the SDK's banner uses them to pick the ad
     * slot it loads.
     */
    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** Seconds between automatic reloads; ads never fill here, so there is nothing to rotate. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onNoAD(ERROR_NO_AD);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
