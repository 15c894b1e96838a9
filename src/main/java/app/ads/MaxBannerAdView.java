/*
 * Fills the banner unit list from remote config and starts the first load when the game's ad
 * controller allows a banner.
 */
package app.ads;

import android.content.Context;

public class MaxBannerAdView extends AdBannerContainer {

    public MaxBannerAdView(Context context) {
        super(context);
    }

    @Override
    public void loadAdUnits() {
        // Timeouts load first, because a zero timeoutSeconds forces the single fallback unit below.
        loadTimeouts();
        String[] adIds = null;
        lastConfigValue = launcher.getRemoteConfigValue("adBannerMaxIDs");
        try {
            // A missing value makes split throw and leaves adIds null; an empty value splits into
            // one empty id, which the loop below replaces.
            adIds = lastConfigValue.split(";");
        } catch (Exception e) {

        }
        // Example: with a positive timeout, "a;b;c;d" becomes {b, c, d}; a zero timeout or missing
        // list gives one fixed unit with timed refresh off.
        if (timeoutSeconds <= 0 || adIds == null || adIds.length <= 0) {
            adIds = new String[1];
            adIds[0] = "YOUR_MAX_BANNER_AD_UNIT_ID";
            timeoutSeconds = 0;
        } else if (adIds.length > 3) {
            // Only the last three ad units are used
            adIds = new String[] {
                    adIds[adIds.length - 3], adIds[adIds.length - 2], adIds[adIds.length - 1]
            };
        }
        adUnitIds = adIds;

        if (adIds != null) {
            for (int i = 0; i < adIds.length; i++) {
                String id = adIds[i];
                if (id == null || id.length() == 0) {
                    adIds[i] = "YOUR_MAX_BANNER_AD_UNIT_ID";
                }
            }
        }
        if (launcher.getGameHandler() != null && launcher.getGameHandler().adController.isBannerAllowed(this)) {
            loadAdAt(0);
        }
    }
}
