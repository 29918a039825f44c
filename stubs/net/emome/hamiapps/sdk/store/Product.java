// Stand-in for a Hami Apps store SDK product (a billing service not available here).
package net.emome.hamiapps.sdk.store;

public class Product {

	private final String identifier;
	private final String title;
	private final float price;

	public Product(String identifier, String title, float price) {
		this.identifier = identifier;
		this.title = title;
		this.price = price;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getTitle() {
		return title;
	}

	public float getPrice() {
		return price;
	}
}
