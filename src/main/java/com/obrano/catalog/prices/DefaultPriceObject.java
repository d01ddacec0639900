/*
 * Holds one default price entry: an int id, plus unit and average prices kept as unparsed strings.
 */
package com.obrano.catalog.prices;

/**
 * A default price from default.xml (<p id=".." prixUnit=".." prixAverage=".."/>), as
 * DefaultPricesDB stores it.
 */
public class DefaultPriceObject {

	private int id;
	/**
	 * Unit price as text; it stays null when the empty constructor is used and no setter is
	 * called.
	 */
	private String price;
	private String priceAverage;

	public DefaultPriceObject() {
	}

	public DefaultPriceObject(int id, String price, String priceAverage) {
		this.id = id;
		this.price = price;
		this.priceAverage = priceAverage;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceAverage() {
		return priceAverage;
	}

	public void setPriceAverage(String priceAverage) {
		this.priceAverage = priceAverage;
	}

}
