// Stand-in for com.applovin.mediation.ads.MaxRewardedAd (AppLovin MAX). No ad is ever loaded, so it is
// never ready, shows nothing and gives no reward.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    public static MaxRewardedAd getInstance(String adUnitId, Context context) {
        // A new object on every call; AppLovin shares one instance per ad unit.
        return new MaxRewardedAd();
    }

    public void setListener(MaxRewardedAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isReady() {
        return false;
    }

    public void showAd(Activity activity) {
    }
}
