/*
 * Every request takes the MessageListener it reports to; setPurchaseListener sets one without
 * making a request.
 */
package app.core;

/**
 * The store: it lists the coin packs, buys and restores items, and reports the outcome to a
 * MessageListener as message codes.
 */
public interface BillingManager {
	void setPurchaseListener(MessageListener l);

	void restorePurchases(MessageListener l);

	void requestProducts(MessageListener l);

	boolean isActive();

	void purchase(int itemId, MessageListener l);

	void onDestroy();
}
