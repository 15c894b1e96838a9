/*
 * Serves rewarded ads through the AppLovin MAX SDK. load resolves the ad unit id from remote
 * config and starts a load on one MaxRewardedAd, and show plays it once ready. Of the listener
 * callbacks, video start and completion go to the reward tracker, and a granted reward is
 * recorded.
 */
package app.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.melrilin.gems.free.android.AndroidLauncher;

public class MaxRewardedAdProvider extends RewardedAdBase implements MaxRewardedAdListener {

    private MaxRewardedAd maxAd;

    private void loadAd(AndroidLauncher launcher, boolean securityConsent, String remoteConfigKey, String defaultAdUnitId) {
        String adId = launcher.getRemoteConfigValue(remoteConfigKey);
        // Ids shorter than three characters count as missing; the default id is used and the held
        // instance is dropped, so a new one is fetched for it.
        if (adId == null || adId.length() < 3) {
            adId = defaultAdUnitId;
            maxAd = null;
        }
        // An existing instance is kept even when the configured id differs from its unit.
        if (maxAd == null) {
            maxAd = MaxRewardedAd.getInstance(adId, launcher.getApplicationContext());
            maxAd.setListener(this);
        }
        if (maxAd != null) {
            maxAd.loadAd();
        }
    }

    @Override
    public void show(AndroidLauncher launcher) {
        // Calling show before the ad is ready does nothing and starts no load.
        if (maxAd != null && maxAd.isReady()) {
            maxAd.showAd(launcher);
        }
    }

    @Override
    public boolean isReady() {
        return maxAd != null && maxAd.isReady();
    }

    @Override
    public void load(AndroidLauncher launcher, boolean securityConsent, String remoteConfigKey, String defaultAdUnitId) {
        loadAd(launcher, securityConsent, remoteConfigKey, defaultAdUnitId);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        rewards.RewardTracker.onVideoStarted(this, ad);
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        rewards.RewardTracker.onVideoCompleted(this, ad);
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // The count is set to 1 rather than incremented, so several rewards before the caller
        // reads it still count as one.
        setRewardCount(1);
    }
}
