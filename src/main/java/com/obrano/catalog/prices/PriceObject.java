package com.obrano.catalog.prices;

public class PriceObject {
	
	
	/*<txt x="16.5" y="213.449_FLASH_" id="5" height="15" 
	color="_FLASH_" font="8" isAverage="1">1.44</txt>*/
	
	//x="16.5" y="213.449_FLASH_" id="5" height="15" color="_FLASH_" font="8" isAverage="1"
	private float x = 0;
	private float y = 0;
	private int id = 0;
	private int height = 0;
	private long color = 0;
	private String price = "0";
	private String font = null;
	
	private String priceInteger = "0";
	private String decimal = "00";
	
	private Boolean isAverage = false;
	
	/**
	 * Package-private: instances are built by the parsers in this package.
	 */
	PriceObject() {
		
	}
	
	/**
	 * @return the x
	 */
	public float getX() {
		return x;
	}
	/**
	 * @param x the x to set
	 */
	public void setX(float x) {
		this.x = x;
	}
	/**
	 * @return the y
	 */
	public float getY() {
		return y;
	}
	/**
	 * @param y the y to set
	 */
	public void setY(float y) {
		this.y = y;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}
	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	/**
	 * @return the color
	 */
	public long getColor() {
		return color;
	}
	/**
	 * @param color the color to set
	 */
	public void setColor(long color) {
		this.color = color;
	}
	
	/**
	 * Price
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(String price) {
		
		// Splits into integer and two-digit decimal parts. "1.44" gives "1" and "44", "1.5" gives
		// "1" and "50", and "3" gives "3" and "00". Longer decimals are kept as they are, so
		// "1.234" gives "234".
		if (price.contains(".")) {
			String [] priceParts = price.split("\\.");
			priceInteger = priceParts[0];
			decimal = priceParts[1];
			if (decimal.length() == 1) {
				decimal = decimal+"0";
			}
		}
		else {
			priceInteger = price;
			decimal = "00";
		}
		this.price = price;
	}
	/**
	 * @return the font
	 */
	public String getFont() {
		return font;
	}
	/**
	 * @param font the font to set
	 */
	public void setFont(String font) {
		this.font = font;
	}
	
	/**
	 * @return the priceInteger
	 */
	public String getPriceInteger() {
		return priceInteger;
	}
	
	/**
	 * @return the decimal part
	 */
	public String getDecimal() {
		return decimal;
	}
	
	/**
	 * Convert int color to html string color
	 */
	public String flashColorToHtml() {
		// Formats the stored 24-bit colour as six uppercase hex digits. For example, 16711680
		// becomes "#FF0000".
		String code = String.format("#%06X", color);
		return code;
		
	}
	/**
	 * @return the isAverage
	 */
	public Boolean getIsAverage() {
		return isAverage;
	}
	/**
	 * @param isAverage the isAverage to set
	 */
	public void setIsAverage(String isAverage) {
		// Only the exact string "1" counts as true. null, "true" or "0" all give false.
		if ("1".equals(isAverage)) {
			this.isAverage = true;
		}
		else {
			this.isAverage = false;
		}
		
	}
	
}
