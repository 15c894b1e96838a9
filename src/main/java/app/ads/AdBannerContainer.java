/*
 * Shows a rotating banner ad in a frame layout, loading from the ad unit ids that subclasses set
 * in loadAdUnits. loadAdAt requests an ad into secondaryAd while primaryAd stays on screen. On
 * success the listener swaps the new view in and arms a handler timer that reloads from the first
 * unit. On failure it moves to the next unit or retries after 30 seconds. The timer stops on
 * detach, restarts on attach, visibility and resume, and keeps the unused part of its delay.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.melrilin.gems.free.android.AndroidLauncher;

public abstract class AdBannerContainer extends FrameLayout {

    /**
     * The view attached as this container's child; it can be the same object as secondaryAd.
     */
    private AdView primaryAd;
    /**
     * The view the latest request was made on; after a successful load it becomes primaryAd.
     */
    private AdView secondaryAd;

    private AdLoadListener listener;
    private AdSize adSize;
    protected String[] adUnitIds;

    protected AndroidLauncher launcher;

    private String contentRating = null;
    private boolean strictRating = false;
    private boolean inHouseAd = false;
    private boolean inHouseShown = false;
    private boolean layerTypeSet = false;
    private boolean unused = false;

    /**
     * Index into adUnitIds of the latest request, read by the listener to choose the fallback and
     * the refresh delay.
     */
    private int currentIndex;

    private Handler handler = new Handler();
    /**
     * Milliseconds until the next reload; cancelRefresh reduces it by the time already waited.
     */
    private long refreshDelay;
    /**
     * Uptime in milliseconds when the timer was posted, or 0 while no timer runs.
     */
    private long timerStart;

    protected String lastConfigValue;
    protected long timeoutSeconds;
    protected long banner0TimeoutSeconds;
    protected long banner1TimeoutSeconds;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // A zero start means the timer was cancelled, so a callback that was already queued
            // does nothing.
            if (timerStart == 0) {
                return;
            }
            // When paused, hidden or still loading, the reload is skipped and no new timer is
            // posted; attach, visibility and resume arm it again.
            if (!launcher.paused && isShown()) {
                synchronized (AdBannerContainer.this) {
                    if (secondaryAd == null || !secondaryAd.isLoading()) {
                        loadAdAt(0);
                    }
                }
            }
        }
    };

    public abstract void loadAdUnits();

    private class AdLoadListener extends AdListener {
        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // Example with three units: a failure at index 0 or 1 tries the next index, while a
            // failure at index 2, or with a single unit, retries after 30 seconds. While paused or
            // hidden, neither a fallback nor a retry is scheduled.
            if (adUnitIds.length > 1 && currentIndex < adUnitIds.length - 1) {
                // Fall back to the next ad unit in the list
                if (!launcher.paused && isShown()) {
                    loadAdAt(currentIndex + 1);
                }
            } else {
                refreshDelay = 30000;
                scheduleRefresh();
            }
        }

        @Override
        public void onAdLoaded() {
            // The remaining delay kept here is overwritten below whenever timeoutSeconds is positive.
            cancelRefresh();
            super.onAdLoaded();

            synchronized (AdBannerContainer.this) {
                if (secondaryAd != null) {
                    // Show ad
                    try {
                        showPendingAd();
                        primaryAd.requestLayout();
                    } catch (Exception e) {
                    }

                    if (timeoutSeconds > 0) {
                        refreshDelay = timeoutSeconds * 1000;
                        // Only fallback units get a shorter delay, and only when their own timeout
                        // is positive and below timeoutSeconds. Example: timeoutSeconds 45, three
                        // units, banner0TimeoutSeconds 20 gives 20000 ms at index 2 and 45000 ms
                        // at index 0. With two units, index 1 is the last, so
                        // banner1TimeoutSeconds never applies.
                        if (adUnitIds != null && currentIndex > 0) {
                            if ((currentIndex == adUnitIds.length - 1)
                                    && (banner0TimeoutSeconds > 0) && (banner0TimeoutSeconds < timeoutSeconds)) {
                                refreshDelay = banner0TimeoutSeconds * 1000;
                            } else if ((currentIndex == adUnitIds.length - 2)
                                    && (banner1TimeoutSeconds > 0) && (banner1TimeoutSeconds < timeoutSeconds)) {
                                refreshDelay = banner1TimeoutSeconds * 1000;
                            }
                            // When in-house ads are enabled and the displayed unit is the in-house
                            // id, the delay becomes 60 seconds, overriding the shorter fallback
                            // values.
                            if (inHouseAd && !inHouseShown && isInHouseAd()) {
                                refreshDelay = 60000;
                            }
                        }
                        scheduleRefresh();
                    }
                }
            }
        }
    }

    // Stops the refresh timer and keeps the delay that is still left
    private void cancelRefresh() {
        handler.removeCallbacks(refreshRunnable);
        // Example: a 30000 ms delay cancelled 12000 ms after posting leaves 18000 ms for the next
        // scheduleRefresh.
        if (timerStart > 0) {
            long now = SystemClock.uptimeMillis();
            refreshDelay -= Math.max(0, now - timerStart);
        }
        timerStart = 0;
    }

    private void scheduleRefresh() {
        timerStart = SystemClock.uptimeMillis();
        handler.removeCallbacks(refreshRunnable);
        // Removing first keeps at most one reload pending; a negative remainder fires at once.
        handler.postDelayed(refreshRunnable, Math.max(0, refreshDelay));
    }

    private synchronized void showPendingAd() {
        // A view reused for the same unit is already attached, so it is left in place rather than
        // destroyed.
        if (primaryAd == secondaryAd) {
            return;
        }
        if (primaryAd != null) {
            // The old view is detached and destroyed before the new one is added at index 0, at
            // its own size and pinned top-left.
            removeAllViews();
            primaryAd.destroy();
        }
        primaryAd = secondaryAd;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT);
        this.addView(primaryAd, 0, params);
    }

    public AdBannerContainer(Context context) {
        super(context);
        // The context must be the launcher activity, otherwise the cast throws.
        launcher = (AndroidLauncher)context;
        listener = new AdLoadListener();
    }

    public synchronized  void destroy() {
        cancelRefresh();
        if (primaryAd != null) {
            primaryAd.setAdListener(null);
            primaryAd.destroy();
            // When both fields hold one view, clearing secondaryAd here keeps it from being
            // destroyed twice.
            if (primaryAd == secondaryAd) {
                secondaryAd = null;
            }
            primaryAd = null;
        }
        if (secondaryAd != null) {
            secondaryAd.setAdListener(null);
            secondaryAd.destroy();
            secondaryAd = null;
        }
        removeAllViews();
    }

    protected synchronized void loadAdAt(int index) {
        currentIndex = index;

        String id = adUnitIds[index];
        // A null or empty id is written back into the array as the fixed banner unit id.
        if (id == null || id.length() == 0) {
            adUnitIds[index] = "YOUR_MAX_BANNER_AD_UNIT_ID";
        }
        id = adUnitIds[index];

        // A pending view for another unit is dropped; it is destroyed only when it is not the one
        // on screen.
        if (secondaryAd != null && !secondaryAd.getAdUnitId().equals(id)) {
            if (secondaryAd != primaryAd) {
                secondaryAd.destroy();
            }
            secondaryAd = null;
        }

        if (secondaryAd == null) {
            // The displayed view is reloaded in place when it already uses this unit; otherwise a
            // new view is built with the configured ad size.
            if (primaryAd != null && primaryAd.getAdUnitId().equals(id)) {
                secondaryAd = primaryAd;
            } else {
                secondaryAd = new AdView(launcher.getApplicationContext());
                secondaryAd.setAdUnitId(id);
                secondaryAd.setAdSize(adSize);
            }
        }

        AdRequest request;

        // Strict mode forces a G rating; otherwise contentRating is sent, and a null rating gives
        // a request without extras.
        String rating = strictRating ? "G" : contentRating;
        if (rating != null) {
            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", rating);
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        else {
            request = new AdRequest.Builder()
                    .build();
        }

        // Software rendering is applied only to the last unit of a list with several units, and
        // only while layerTypeSet is on.
        if (layerTypeSet && adUnitIds.length > 1 && index == adUnitIds.length - 1) {
            secondaryAd.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        secondaryAd.setAdListener(listener);

        try {
            secondaryAd.loadAd(request);
        }
        catch (Exception e) {
            refreshDelay = 30000;
            scheduleRefresh();
        }

        // With nothing on screen yet, or with a single unit, the view is attached at once;
        // otherwise the swap waits for onAdLoaded.
        if (primaryAd == null || adUnitIds.length == 1) {
            showPendingAd();
        }
    }

    @Override
    public synchronized void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (primaryAd != null && timeoutSeconds > 0) {
            scheduleRefresh();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps the remaining delay, so a later attach continues the countdown instead of
        // restarting it.
        cancelRefresh();
    }

    @Override
    public synchronized void onVisibilityChanged(View changedView, int visibility) {
        // Becoming visible arms the timer again; hiding does not cancel it, and a hidden view
        // skips the reload when it fires.
        if (visibility == VISIBLE && primaryAd != null && timeoutSeconds > 0) {
            scheduleRefresh();
        }
    }

    protected void loadTimeouts() {
        // Each value that is missing, unparseable or negative becomes 0, which turns that timeout
        // off; lastConfigValue ends up holding the adBanner1Timeout text.
        lastConfigValue = launcher.getRemoteConfigValue("adTimeout");
        timeoutSeconds = 0;
        try {
            timeoutSeconds = Long.parseLong(lastConfigValue);
        } catch (Exception e) {

        }
        if (timeoutSeconds < 0) {
            timeoutSeconds = 0;
        }
        lastConfigValue = launcher.getRemoteConfigValue("adBanner0Timeout");
        banner0TimeoutSeconds = 0;
        try {
            banner0TimeoutSeconds = Long.parseLong(lastConfigValue);
        } catch (Exception e) {

        }
        if (banner0TimeoutSeconds < 0) {
            banner0TimeoutSeconds = 0;
        }
        lastConfigValue = launcher.getRemoteConfigValue("adBanner1Timeout");
        banner1TimeoutSeconds = 0;
        try {
            banner1TimeoutSeconds = Long.parseLong(lastConfigValue);
        } catch (Exception e) {

        }
        if (banner1TimeoutSeconds < 0) {
            banner1TimeoutSeconds = 0;
        }
    }

    public synchronized void pause() {
        if (primaryAd != null) {
            // Only the displayed view is paused; the refresh timer is not cancelled here.
            primaryAd.pause();
        }
    }

    public synchronized void resume() {
        if (primaryAd != null) {
            primaryAd.resume();
        }
        if (primaryAd != null && timeoutSeconds > 0) {
            scheduleRefresh();
        }
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setStrictRating(boolean strictRating) {
        this.strictRating = strictRating;
    }

    public void setInHouseAd(boolean inHouseAd) {
        // Turning in-house ads off while the in-house unit is displayed and no timed refresh
        // exists schedules a reload after 5 seconds so that ad gets replaced.
        if (this.inHouseAd && !inHouseAd && timeoutSeconds == 0 && isInHouseAd()) {
            refreshDelay = 5000;
            scheduleRefresh();
        }
        this.inHouseAd = inHouseAd;
    }

    private boolean isInHouseAd() {
        return primaryAd != null && "YOUR_IN_HOUSE_AD_UNIT_ID".equals(primaryAd.getAdUnitId());
    }
}
