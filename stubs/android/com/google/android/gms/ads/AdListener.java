// Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads.AdListener): b() is the
// shrunk onAdOpened.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** onAdOpened */
    public void b() {
    }
}
