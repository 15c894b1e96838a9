// Stand-in for com.yandex.mobile.ads.rewarded.RewardedAdEventListener (Yandex Mobile Ads).
package com.yandex.mobile.ads.rewarded;

public interface RewardedAdEventListener {
}
