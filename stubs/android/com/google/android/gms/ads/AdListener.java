// Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads.AdListener): onAdOpened,
// the one callback the app uses.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }
}
