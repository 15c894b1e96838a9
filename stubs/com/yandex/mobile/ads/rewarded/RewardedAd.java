// Stand-in for com.yandex.mobile.ads.rewarded.RewardedAd (Yandex Mobile Ads); the code only clears its
// listener.
package com.yandex.mobile.ads.rewarded;

public abstract class RewardedAd {
    public abstract void setAdEventListener(RewardedAdEventListener listener);
}
