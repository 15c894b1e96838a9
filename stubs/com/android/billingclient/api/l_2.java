// Stand-in for com.android.billingclient.api.l_2 (Play Billing product details, obfuscated name):
// a() gives the offer, whose a() is the formatted price.
package com.android.billingclient.api;

public abstract class l_2 {
    public abstract Offer a();

    public interface Offer {
        String a();
    }
}
