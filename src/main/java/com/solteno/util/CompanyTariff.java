package com.solteno.util;

/**
 * The company's price list for orders, from the dispatch server. Field names are the reply keys;
 * both stay primitive because they travel as Intent extras read with getDouble.
 */
public class CompanyTariff {
	public double PriceKm;
	public double StartFee;

	@Override
	public String toString() {
		return "CompanyTariff{PriceKm=" + PriceKm + ", StartFee=" + StartFee + "}";
	}
}
