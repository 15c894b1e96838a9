/*
 * A purchasable item with an id, a price string and an integer value.
 */
package app.core;

public interface ShopItem {

	public int getId();

	public String getPrice();

	public int getValue();

}
