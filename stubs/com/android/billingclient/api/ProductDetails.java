// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing product details), called
// members only: the one-time purchase offer and its formatted price.
package com.android.billingclient.api;

public abstract class ProductDetails {
    public abstract OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();

    public interface OneTimePurchaseOfferDetails {
        String getFormattedPrice();
    }
}
