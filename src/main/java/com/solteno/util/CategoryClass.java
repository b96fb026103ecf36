package com.solteno.util;

/**
 * A driver or vehicle category offered as an order option.
 */
public class CategoryClass {
	public String displayText;
	/**
	 * True for a driver category, false for a vehicle category.
	 */
	public boolean isDriver;

	public CategoryClass(String displayText, boolean isDriver) {
		this.displayText = displayText;
		this.isDriver = isDriver;
	}
}
