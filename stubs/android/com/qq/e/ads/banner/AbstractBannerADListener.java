// Stand-in for the GDT ad SDK's banner listener (com.qq.e.ads.banner.AbstractBannerADListener).
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
    /** No ad was filled; errorCode says why. */
    public abstract void onNoAD(int errorCode);

    /** An ad arrived and is shown. */
    public abstract void onADReceiv();
}
