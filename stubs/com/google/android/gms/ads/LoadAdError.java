// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads).
package com.google.android.gms.ads;

public class LoadAdError {
}
