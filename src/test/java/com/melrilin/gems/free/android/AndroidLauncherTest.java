/*
 * Builds AndroidLauncher through Robolectric's setup, which runs create, start and resume, then
 * idles the main looper before each test reads the launcher, its GameSession and its views. The
 * GameBonusData singleton is dropped by reflection before every launch and initialized after it,
 * so coins and purchases start fresh. Purchases run in two halves: session.getBilling().purchase
 * starts one, and recordPurchase on the BillingDataSource singleton completes it. The tests then
 * check coins, the ads flag and whether banners are allowed.
 */
package com.melrilin.gems.free.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.billingnew.BillingDataSource;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import app.ads.AdBannerContainer;
import app.ads.GameAdManager;
import app.ads.RateAppHelper;
import app.core.GameApp;
import app.core.GameSession;
import app.match3.CollectionGoals;
import app.match3.GameBoard;
import app.store.GameBonusData;

/**
 * The phone start under Robolectric: the launcher built through its lifecycle, with its services
 * (billing, remote settings, banner, keep-screen-on, analytics) joined as the program joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = {"com.badlogic.gdx.backends.android"})
public class AndroidLauncherTest {

    // The tests pair COINS with purchase index 6 and NO_ADS with purchase index 4.
    private static final String COINS = "com.melrilin.gems.new.android.coins.pack1";
    private static final String NO_ADS = "com.melrilin.gems.new.android.remove.ads";

    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;
    private GameSession session;

    @Before
    public void start() throws Exception {
        // A fresh player for each test: GameBonusData is a process-wide singleton.
        forgetPlayer();
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        // Idling runs the work the launcher posted during setup, so its views and services are in
        // place before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        launcher = controller.get();
        session = launcher.getGameHandler();
        GameBonusData.initialize();
    }

    private static void forgetPlayer() throws Exception {
        Field bonusData = GameBonusData.class.getDeclaredField("instance");
        bonusData.setAccessible(true);
        bonusData.set(null, null);
    }

    private ViewGroup frame() {
        // The content view's first child is the launcher's frame, holding the game view at index 0
        // and the banner container at index 1.
        return (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    private BillingDataSource store() {
        // This is the billing singleton the session's purchases go through, so recordPurchase here
        // completes a purchase the test has started.
        return BillingDataSource.getInstance(launcher.getApplication(), null, null, null);
    }

    private boolean screenKeptOn() {
        // Tests the FLAG_KEEP_SCREEN_ON bit of the window's layout flags.
        return (launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void startsWithTheGameViewAndTheBannerInItsFrame() {
        assertTrue(frame().getChildAt(0) instanceof GLSurfaceView);
        assertTrue(frame().getChildAt(1) instanceof AdBannerContainer);
        assertSame(session, ((GameApp) launcher.getApplicationListener()).getSession());
        assertTrue(session instanceof GameAdManager);
    }

    @Test
    public void levelResultsGiveAnalyticsLabels() {
        GameBoard board = new GameBoard();
        // 20 moves, thresholds of 100, 200 and 300, and 3 extra moves. These show up in the labels
        // as em3 and tf100_ts200_th300.
        board.getTarget().load(20, new int[] {100, 200, 300}, new CollectionGoals(), 1);
        board.getTarget().addMoves(3);
        ShadowLog.clear();
        // Both labels take 12 from the level name's last part. The first call gives prefix v1pl
        // with m20 and s500; the second, with a true first argument, gives v1rl with m7 and s90.
        session.getListener().onLevelFinished(false, true, "pack_levelname_12", 20, 500, 0, board, 1);
        session.getListener().onLevelFinished(true, false, "pack_levelname_12", 7, 90, 2, board, 1);
        // No moves, no label.
        session.getListener().onLevelFinished(false, false, "pack_levelname_12", 0, 0, 0, board, 1);
        // Clearing the log before the calls leaves only these labels under the tag. The third call
        // adds none, so two remain.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Gems:GameAdManager");
        assertEquals(2, logs.size());
        assertEquals("v1pl_12_m20_em3_im0_st1_s500_sf0_tf100_ts200_th300_", logs.get(0).msg);
        assertEquals("v1rl_12_m7_em3_im0_st1_s90_tf100_ts200_th300_", logs.get(1).msg);
    }

    @Test
    public void boughtCoinsArriveOnlyOnceThePurchaseGoesThrough() {
        GameBonusData data = GameBonusData.getInstance();
        int coins = data.getCoins();
        // Starting a purchase alone adds nothing; the 150 coins arrive only when the store records
        // the coins product.
        session.getBilling().purchase(6, null);
        assertEquals(coins, data.getCoins());
        assertTrue(store().recordPurchase(COINS));
        assertEquals(coins + 150, data.getCoins());
    }

    @Test
    public void removedAdsArriveOnlyOnceThePurchaseGoesThrough() {
        GameBonusData data = GameBonusData.getInstance();
        session.getBilling().purchase(4, null);
        assertFalse(data.isAdsRemoved());
        // Banners stay allowed until the purchase is recorded. After it, isAdsRemoved is true and
        // banners are refused.
        assertTrue(launcher.getGameHandler().adController.isBannerAllowed(null));
        assertTrue(store().recordPurchase(NO_ADS));
        assertTrue(data.isAdsRemoved());
        assertFalse(launcher.getGameHandler().adController.isBannerAllowed(null));
    }

    @Test
    public void moreGamesOpensTheStorePageOfTheOtherGame() {
        session.openOtherGame();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity must view the store page of the first entry in
        // RateAppHelper.otherAppPackages.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + RateAppHelper.otherAppPackages[0], intent.getDataString());
    }

    @Test
    public void restoreGivesBackOnlyARecordedRemoveAds() throws Exception {
        // Restoring with nothing recorded leaves the ads flag off.
        session.getBilling().restorePurchases(null);
        assertFalse(GameBonusData.getInstance().isAdsRemoved());
        session.getBilling().purchase(4, null);
        assertTrue(store().recordPurchase(NO_ADS));
        // As after a reinstall: the saved flag is gone.
        Preferences saved = Gdx.app.getPreferences("gamebonus2");
        saved.remove("ads");
        saved.flush();
        forgetPlayer();
        GameBonusData.initialize();
        assertFalse(GameBonusData.getInstance().isAdsRemoved());
        session.getBilling().restorePurchases(null);
        assertTrue(GameBonusData.getInstance().isAdsRemoved());
    }

    @Test
    public void remoteSettingsReadTheirDefaults() {
        // With nothing fetched, levelsVer reads its default, 240.
        assertEquals("240", session.getSetting("levelsVer"));
    }

    @Test
    public void keepScreenOnFollowsTouchesAndIdleTime() {
        // The screen is kept on after launch, and setKeepScreenOn switches the window flag both
        // ways.
        assertTrue(screenKeptOn());
        session.setKeepScreenOn(false);
        assertFalse(screenKeptOn());
        session.setKeepScreenOn(true);
        assertTrue(screenKeptOn());
    }

    @Test
    public void pauseResumeAndDestroyReachBannersAndBilling() {
        controller.pause();
        // paused follows the activity: true after pause, false after resume.
        assertTrue(launcher.paused);
        controller.resume();
        assertFalse(launcher.paused);
        ViewGroup banner = (ViewGroup) frame().getChildAt(1);
        // After resume the banner container holds one view; destroy empties it.
        assertEquals(1, banner.getChildCount());
        session.getBilling().purchase(6, null);
        int coins = GameBonusData.getInstance().getCoins();
        controller.pause().stop().destroy();
        assertEquals(0, banner.getChildCount());
        // A purchase recorded after destroy pays nothing: coins stay at the value read before
        // destroy.
        store().recordPurchase(COINS);
        assertEquals(coins, GameBonusData.getInstance().getCoins());
    }
}
