/*
 * Immutable shop row value: all three fields are set once in the constructor and read only through
 * the ShopItem getters.
 */
package app.core;

/**
 * A shop row: product id, price text and the coins it gives.
 */
public class CoinPack implements ShopItem {

	private final int id;
	private final String price;
	private final int value;

	public CoinPack(int id, String price, int value) {
		this.id = id;
		this.price = price;
		this.value = value;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getPrice() {
		return price;
	}

	@Override
	public int getValue() {
		return value;
	}

}
