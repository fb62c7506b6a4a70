// Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads.AdListener): b() is the
// shrunk onAdOpened.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad could not be loaded (AdRequest.ERROR_CODE_...). */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** onAdOpened */
    public void b() {
    }
}
