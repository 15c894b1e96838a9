/*
 * Base for rewarded ad providers: subclasses supply load, show and isReady. The base keeps a
 * reward count that subclasses set and callers read, plus two SDK ad references that release
 * clears.
 */
package app.ads;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.melrilin.gems.free.android.AndroidLauncher;

public abstract class RewardedAdBase {

    private com.yandex.mobile.ads.rewarded.RewardedAd yandexAd;
    private RewardedAd gmsAd;

    private int rewardCount;

    private boolean loading = false;
    private boolean failed = false;
    private boolean closed = false;

    public abstract void load(AndroidLauncher launcher, boolean securityConsent, String remoteConfigKey, String defaultAdUnitId);
    public abstract void show(AndroidLauncher launcher);
    public abstract boolean isReady();

    public void release() {
        if (yandexAd != null) {
            // The listener is detached before the reference is dropped, so later ad events no
            // longer reach this provider.
            yandexAd.setAdEventListener(null);
            yandexAd = null;
        }
        if (gmsAd != null) {
            gmsAd = null;
        }
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }
}
