// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads).
package com.google.android.gms.ads;

public class AdSize {
    /** The standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize();

    /**
     * Holds no width or height, unlike the real AdSize.
     */
    private AdSize() {
    }
}
