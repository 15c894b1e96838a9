// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (Google Mobile Ads); the code only holds
// a reference of this type.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAd {
}
