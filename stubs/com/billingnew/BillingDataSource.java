// Stand-in for com.billingnew.BillingDataSource (the Play Billing sample's data source). It reaches no
// store: it is ready, has no product details, and nothing is ever purchased unless a test calls
// recordPurchase for a billing flow that was launched. A refresh announces again what such calls made
// owned.
package com.billingnew;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.android.billingclient.api.ProductDetails;

public class BillingDataSource {

    public enum SkuState {
        SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    private static BillingDataSource instance;

    private final Application application;
    private final Set<String> autoConsumeSkus = new HashSet<>();
    private final Map<String, LiveData<SkuState>> skuStates = new HashMap<>();
    private final LiveData<List<String>> newPurchases = new LiveData<>();
    private final Set<String> launchedFlows = new HashSet<>();
    private final Set<String> owned = new HashSet<>();

    private BillingDataSource(Application application, String[] inappSkus, String[] subsSkus,
            String[] autoConsumeSkus) {
        this.application = application;
        // Only in-app products get a state: subsSkus is ignored, while the sample's data source
        // also tracks subscriptions.
        for (String sku : inappSkus) {
            skuStates.put(sku, new LiveData<SkuState>());
        }
        if (autoConsumeSkus != null) {
            this.autoConsumeSkus.addAll(Arrays.asList(autoConsumeSkus));
        }
    }

    /**
     * One instance per application.
     */
    public static synchronized BillingDataSource getInstance(Application application, String[] inappSkus,
            String[] subsSkus, String[] autoConsumeSkus) {
        // A different application replaces the instance here; the sample creates one instance on
        // the first call and keeps it.
        if (instance == null || instance.application != application) {
            instance = new BillingDataSource(application, inappSkus, subsSkus, autoConsumeSkus);
        }
        return instance;
    }

    public LiveData<List<String>> getNewPurchases() {
        return newPurchases;
    }

    public LiveData<SkuState> getSkuState(String sku) {
        return skuStates.get(sku);
    }

    /**
     * No store, so no product details.
     */
    public ProductDetails getSkuDetails(String sku) {
        return null;
    }

    public boolean isReady() {
        return true;
    }

    /**
     * Opens the purchase for the product; it goes through only when a test calls recordPurchase.
     */
    public void launchBillingFlow(Activity activity, String sku) {
        launchedFlows.add(sku);
    }

    /**
     * Test hook: the launched purchase of the product went through. Auto-consumed products are
     * announced as new purchases; the others are also purchased and acknowledged from then on.
     * Returns false when no purchase of it was launched.
     */
    public boolean recordPurchase(String sku) {
        if (!launchedFlows.remove(sku)) {
            return false;
        }
        newPurchases.setValue(Collections.singletonList(sku));
        if (!autoConsumeSkus.contains(sku) && skuStates.containsKey(sku)) {
            owned.add(sku);
            skuStates.get(sku).setValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
        }
        return true;
    }

    /**
     * The store's part of a refresh: every owned product is announced again as purchased and
     * acknowledged.
     */
    public void refreshPurchases() {
        for (String sku : owned) {
            skuStates.get(sku).setValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
        }
    }

    public void release() {
        launchedFlows.clear();
    }
}
