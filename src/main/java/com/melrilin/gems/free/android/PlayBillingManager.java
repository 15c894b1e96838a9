/*
 * Connects the game's BillingManager interface to a BillingDataSource for one remove-ads SKU and
 * three coin-pack SKUs. The constructor registers two observeForever observers: one credits coin
 * packs on new purchases and informs the purchase listener, the other credits remove-ads once it
 * is purchased and acknowledged. Product, restore and purchase requests all first check
 * isBillingReady and report message -2 to the caller when it is not ready. Item ids 4 and 6 to 8
 * are mapped to SKUs both ways, and onDestroy must run to detach the observers because they are
 * not tied to a lifecycle.
 */
package com.melrilin.gems.free.android;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.ProductDetails;
import com.billingnew.BillingDataSource;

import java.util.ArrayList;
import java.util.List;

import app.core.BillingManager;
import app.core.CoinPack;
import app.core.MessageListener;

import app.store.GameBonusData;

public class PlayBillingManager implements BillingManager {

    private static final String TAG = "Gems:" + PlayBillingManager.class.getSimpleName();

    /**
     * Passed to BillingDataSource at creation as the known product list, together with coinSkus.
     */
    static final String[] allSkus = {"com.melrilin.gems.new.android.remove.ads",
            "com.melrilin.gems.new.android.coins.pack1",
            "com.melrilin.gems.new.android.coins.pack2",
            "com.melrilin.gems.new.android.coins.pack3"};

    static final String[] coinSkus = {
            "com.melrilin.gems.new.android.coins.pack1",
            "com.melrilin.gems.new.android.coins.pack2",
            "com.melrilin.gems.new.android.coins.pack3"};

    final BillingDataSource billingSource;
    final AndroidLauncher launcher;
    private MessageListener listener;
    private Observer coinsObserver;
    private Observer adsObserver;

    public PlayBillingManager(AndroidLauncher launcher, BillingDataSource billingSource) {
        this.launcher = launcher;
        this.billingSource = billingSource;

        // Item ids 6..8 are the coin packs, reported to the listener as messages 3..5
        coinsObserver = new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> skus) {

                // Credits each SKU in the list in turn, so a list with two packs credits both. If
                // GameBonusData has no instance, the pack is neither credited nor reported to the
                // listener.
                for (String sku : skus) {

                    if (sku.equals("com.melrilin.gems.new.android.coins.pack1")) {
                        if (GameBonusData.getInstance() != null) {
                            GameBonusData.getInstance().onPurchase(6);
                            if (listener != null)
                                listener.onMessage(3, null);
                        }
                    } else if (sku.equals("com.melrilin.gems.new.android.coins.pack2")) {
                        if (GameBonusData.getInstance() != null) {
                            GameBonusData.getInstance().onPurchase(7);
                            if (listener != null)
                                listener.onMessage(4, null);
                        }
                    } else if (sku.equals("com.melrilin.gems.new.android.coins.pack3")) {
                        if (GameBonusData.getInstance() != null) {
                            GameBonusData.getInstance().onPurchase(8);
                            if (listener != null)
                                listener.onMessage(5, null);
                        }
                    }
                }


            }
        };

        // observeForever keeps this observer attached until onDestroy removes it.
        billingSource.getNewPurchases().observeForever(coinsObserver);

        // Observes whether the remove-ads item has been purchased
        adsObserver = new Observer<BillingDataSource.SkuState>() {
            @Override
            public void onChanged(BillingDataSource.SkuState upgradePurchased) {
                // Only the purchased-and-acknowledged state credits item 4; every other state is
                // ignored, so there is no path here that removes the item.
                if (upgradePurchased == BillingDataSource.SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED) {
                    if (GameBonusData.getInstance() != null)
                        GameBonusData.getInstance().onPurchase(4);
                }
            }
        };

        billingSource.getSkuState("com.melrilin.gems.new.android.remove.ads").observeForever(adsObserver);
    }

    /**
     * Returns true only after sending message 1 with at least one CoinPack. A coin SKU without
     * product details gets a null price and is skipped, and any exception, such as missing
     * one-time offer details, ends the loop and returns false.
     */
    private boolean queryProductDetails(MessageListener listener) {
        if (listener != null) {
            try {
                ArrayList<CoinPack> details = new ArrayList<CoinPack>();
                for (String id : coinSkus) {
                    ProductDetails productDetails = billingSource.getSkuDetails(id);

                    String price = productDetails != null ?
                            productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() : null;

                    int itemId = skuToItemId(id);
                    // skuToItemId returns -1 for unknown SKUs, so the itemId > 0 test drops them.
                    if (price != null && itemId > 0)
                        details.add(new CoinPack(itemId, price,
                                GameBonusData.getShopPrice(itemId)));
                }

                if (details.size() > 0) {
                    listener.onMessage(1, details);
                    return true;
                }

            } catch (Throwable e) {
            }
        }

        return false;
    }

    @Override
    public void restorePurchases(MessageListener listener) {
        if (!isBillingReady()) {
            if (listener != null) listener.onMessage(-2, null);
            return;
        }
        billingSource.refreshPurchases();
        // Message 1 is sent as soon as refreshPurchases returns; any credited purchases go through
        // the observers, not this listener.
        if (listener != null) listener.onMessage(1, null);
    }

    @Override
    public void requestProducts(MessageListener listener) {
        if (!isBillingReady()) {
            if (listener != null) listener.onMessage(-2, null);
            return;
        }

        // A null listener also makes queryProductDetails return false, so the error is logged even
        // when nobody is told.
        if (!queryProductDetails(listener)) {
            if (listener != null) listener.onMessage(-2, null);
            Log.e(TAG, "error get details item");
        }

    }

    private int skuToItemId(String sku) {
        // -1 marks a SKU that is not one of the four known products.
        int result = -1;

        if ("com.melrilin.gems.new.android.coins.pack1".equals(sku))
            result = 6;
        else if ("com.melrilin.gems.new.android.coins.pack2".equals(sku))
            result = 7;
        else if ("com.melrilin.gems.new.android.coins.pack3".equals(sku))
            result = 8;
        else if ("com.melrilin.gems.new.android.remove.ads".equals(sku))
            result = 4;
        return result;
    }

    private String itemIdToSku(int itemId) {
        // Unknown ids give null, which purchase then passes on as the SKU.
        String result = null;

        if (itemId == 6)
            result = "com.melrilin.gems.new.android.coins.pack1";
        else if (itemId == 7)
            result = "com.melrilin.gems.new.android.coins.pack2";
        else if (itemId == 8)
            result = "com.melrilin.gems.new.android.coins.pack3";
        else if (itemId == 4)
            result = "com.melrilin.gems.new.android.remove.ads";

        return result;
    }

    @Override
    public void setPurchaseListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void purchase(int itemId, MessageListener listener) {
        if (!isBillingReady()) {
            if (listener != null) listener.onMessage(-2, null);
            return;
        }

        if (launcher != null) {
            final String sku = itemIdToSku(itemId);
            // The billing flow always starts on the activity's UI thread, whichever thread calls
            // purchase, and errors it throws are swallowed.
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        billingSource.launchBillingFlow(launcher, sku);
                    } catch (Throwable e) {
                    }
                }
            });
        }

    }

    public boolean isBillingReady() {
        return billingSource != null && billingSource.isReady();
    }

    @Override
    public void onDestroy() {
        // Dropping the listener first means observer callbacks during teardown report to no one.
        setPurchaseListener(null);

        if (adsObserver != null && billingSource.getSkuState("com.melrilin.gems.new.android.remove.ads") != null) {
            billingSource.getSkuState("com.melrilin.gems.new.android.remove.ads").removeObserver(adsObserver);
        }

        // The data source is released inside this branch, after the coins observer is removed.
        if (coinsObserver != null && billingSource.getNewPurchases() != null) {
            billingSource.getNewPurchases().removeObserver(coinsObserver);
            billingSource.release();
        }
    }
}
