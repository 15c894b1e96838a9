/*
 * Adapts the game's GameSession calls to the Android launcher activity. The game calls in from its
 * own thread, so anything that starts an activity, changes a window flag or shows an ad is posted
 * with runOnUiThread or View.post, while plain reads answer on the caller's thread. One banner,
 * built by setAdContainer, and one rewarded provider, made with the object, follow the activity's
 * lifecycle through pauseBanner, resumeBanner and destroyBanners; resumeBanner also starts the
 * rewarded load. Settings, network state and store pages go to the activity or RemoteConfigHolder,
 * and most game-state queries return fixed values.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.melrilin.gems.free.android.AndroidLauncher;

import java.util.Locale;

import app.core.BillingManager;
import app.core.GameSession;
import app.core.LevelListener;
import app.core.SettingsStore;
import app.store.GameBonusData;
import app.view.BoardView;

/**
 * The game's session on Android: network, keep-screen-on, store and web pages, remote settings,
 * billing, the level listener, the bottom banner and the rewarded video. The game calls it from its
 * own thread, so whatever touches Android views goes through runOnUiThread.
 */
public class GameAdManager implements GameSession {

    private static final String TAG = "Gems:" + GameAdManager.class.getSimpleName();

    /**
     * Banners are shown only to players who are not premium (see GameBonusData.isPremium).
     */
    public static class AdController {
        /**
         * When GameBonusData has no instance yet, the player counts as not premium, so the answer
         * is true.
         */
        public boolean isBannerAllowed(AdBannerContainer banner) {
            return GameBonusData.getInstance() == null || !GameBonusData.getInstance().isPremium();
        }
    }

    public final AdController adController = new AdController();

    private final AndroidLauncher activity;
    private final BillingManager billing;
    private final LevelListener listener;
    /**
     * Made with the manager and never replaced; destroyBanners releases it together with the
     * banner.
     */
    private final RewardedAdBase rewarded = new MaxRewardedAdProvider();
    /**
     * Null until setAdContainer runs, which is why each banner method checks it first.
     */
    private AdBannerContainer banner;

    /**
     * The third and fifth arguments are passed as null and not used.
     */
    public GameAdManager(AndroidLauncher activity, BillingManager billing, Object extra, LevelListener listener, Object extra2) {
        // Nothing loads here: the banner is built in setAdContainer and the first rewarded load
        // happens in resumeBanner.
        this.activity = activity;
        this.billing = billing;
        this.listener = listener;
    }

    /**
     * Analytics event for a level result; it goes to the log.
     */
    public void sendGaLabel(String label) {
        Log.i(TAG, label);
    }

    /**
     * Builds the banner now and adds it on top of the frame, at the bottom, once the launcher has
     * finished its setup (the remote settings that pick the ad units are ready by then).
     */
    public void setAdContainer(final ViewGroup layout) {
        // The banner is made and sized on the calling thread; only attaching it and loading its ad
        // units wait for layout.post, which runs them on the UI thread.
        banner = new MaxBannerAdView(activity);
        banner.setAdSize(AdSize.BANNER);
        layout.post(new Runnable() {
            @Override
            public void run() {
                // FrameLayout.LayoutParams carry the bottom-centre gravity, which takes effect
                // when layout places its children as a FrameLayout does.
                layout.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                banner.loadAdUnits();
            }
        });
    }

    public void destroyBanners() {
        // The rewarded provider is released even when no banner was ever made.
        if (banner != null) banner.destroy();
        rewarded.release();
    }

    public void pauseBanner() {
        if (banner != null) banner.pause();
    }

    /**
     * Also loads the next rewarded video when none is ready, since the provider does not reload
     * after one was shown.
     */
    public void resumeBanner() {
        if (banner != null) banner.resume();
        // A video that is still ready is kept, so repeated resumes do not start extra loads.
        if (!rewarded.isReady()) {
            rewarded.load(activity, false, "adVideoMAXID", "YOUR_MAX_REWARDED_AD_UNIT_ID");
        }
    }

    /**
     * The banner's height in pixels, 0 while none shows.
     */
    @Override
    public float getBannerHeight() {
        // View.getHeight is 0 until the banner's first layout pass, so this is also 0 between
        // setAdContainer and that pass.
        return banner != null ? banner.getHeight() : 0;
    }

    /**
     * Opens the web page.
     */
    @Override
    public void openUrl(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from parsing the URL or starting the activity is caught here on
                // the UI thread, and the call ends without effect.
                try {
                    RateAppHelper.startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Whether the network is connected.
     */
    @Override
    public boolean isNetworkConnected() {
        return activity.isNetworkConnected();
    }

    /**
     * Opens the store page of the maker's other game.
     */
    @Override
    public void openOtherGame() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RateAppHelper.openOtherApp(activity);
            }
        });
    }

    @Override
    public void setMusicEnabled(boolean value) {
    }

    /**
     * Keeps the screen on or lets it turn off; the UI thread is asked only when this changes it.
     */
    @Override
    public void setKeepScreenOn(final boolean value) {
        // The check runs on the game thread with the same arguments as the change it guards.
        if (activity.canKeepScreenOn(value, true)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setKeepScreenOn(value, true);
                }
            });
        }
    }

    @Override
    public void setPaused(boolean paused) {
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    /**
     * The device locale, such as "pt_BR".
     */
    @Override
    public String getLanguage() {
        // Locale.toString joins language and country with an underscore, and gives the language
        // alone, such as "fr", when no country is set.
        return Locale.getDefault().toString();
    }

    /**
     * Opens this app's store page.
     */
    @Override
    public void openStorePage() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.rateApp();
            }
        });
    }

    /**
     * The label of the privacy policy item.
     */
    @Override
    public String getPrivacyPolicyLabel() {
        return "Privacy Policy";
    }

    /**
     * Opens a message to send with the given recipient, subject, text and attached file; any of them
     * may be null.
     */
    @Override
    public void sendMessage(final String to, final String subject, final String text, final String file) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // EXTRA_EMAIL takes an array of addresses, hence the one-element array.
                    if (to != null) intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
                    if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
                    if (file != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(file));
                    // The chooser's title is the subject, so a null subject gives the chooser no
                    // title of its own; exceptions are caught as in openUrl.
                    RateAppHelper.startActivity(activity, Intent.createChooser(intent, subject));
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public boolean isTutorialDone() {
        return false;
    }

    @Override
    public SettingsStore getSettings() {
        // Reads the shared RemoteConfigHolder instance, whereas getSetting asks the activity for
        // each key.
        return RemoteConfigHolder.getInstance();
    }

    @Override
    public void addBonus(int num, float x) {
    }

    @Override
    public BillingManager getBilling() {
        return billing;
    }

    @Override
    public int getLevelNumber() {
        return 0;
    }

    @Override
    public void restart() {
    }

    @Override
    public void saveProgress() {
    }

    @Override
    public LevelListener getListener() {
        return listener;
    }

    /**
     * There is no consent or options form to show.
     */
    @Override
    public void showMenu() {
    }

    @Override
    public BoardView getStage() {
        return null;
    }

    @Override
    public boolean isGameRunning() {
        return false;
    }

    /**
     * The device and system, for a report.
     */
    @Override
    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    @Override
    public void endGame() {
    }

    @Override
    public String translate(String text) {
        return text;
    }

    @Override
    public String getSetting(String key) {
        return activity.getRemoteConfigValue(key);
    }

    @Override
    public int getRewardCount() {
        // The count lives in the rewarded provider; resetRewardCount writes 0 there, so a later
        // reward can be told apart.
        return rewarded.getRewardCount();
    }

    @Override
    public void resetRewardCount() {
        rewarded.setRewardCount(0);
    }

    /**
     * Shows the rewarded video; its reward sets the reward count to 1.
     */
    @Override
    public void showRewardedVideo() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // show needs the activity and runs on the UI thread; isRewardedVideoReady, by
                // contrast, asks the provider on the caller's thread.
                rewarded.show(activity);
            }
        });
    }

    @Override
    public boolean isRewardedVideoReady() {
        return rewarded.isReady();
    }
}
