/*
 * Reads a fare quote from one JSON object: a total price plus distance and price inside and
 * outside a zone. Each of the five values falls back to 0 when absent or not numeric. As a result,
 * any non-null object gives response 0, replacing the result of the base parse, and only a null
 * object gives 3.
 */
package com.solteno.responses;

import org.json.JSONObject;

public class ZandraTariffResponse extends TaxiMessageResponse {
	private static final String mPriceTag = "Price";
    private static final String mDistanceInZoneTag = "DistanceInZone";
    private static final String mPriceInZoneTag = "PriceInZone";
    private static final String mDistanceOutOfZoneTag = "DistanceOutOfZone";
    private static final String mPriceOutOfZoneTag = "PriceOutOfZone";

	private double price;
	private double distanceInZone;
    private double priceInZone;
    private double distanceOutOfZone;
    private double priceOutOfZone;
	

	public double getPrice()
	{
		return this.price;
	}
    public double getDistanceInZone()
    {
        return this.distanceInZone;
    }
    public double getPriceInZone()
    {
        return this.priceInZone;
    }
    public double getDistanceOutOfZone()
    {
        return this.distanceOutOfZone;
    }
    public double getPriceOutOfZone()
    {
        return this.priceOutOfZone;
    }

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		// e.g. {"Price":12.5} yields price 12.5 with the four zone values at 0, so a zero cannot
		// tell a missing key from a true zero.
		if (json != null ) {
			try {
				this.price = json.optDouble(mPriceTag, 0);
                this.distanceInZone = json.optDouble(mDistanceInZoneTag, 0);
                this.priceInZone = json.optDouble(mPriceInZoneTag, 0);
                this.distanceOutOfZone = json.optDouble(mDistanceOutOfZoneTag, 0);
                this.priceOutOfZone = json.optDouble(mPriceOutOfZoneTag, 0);
				this.response = 0;
			} catch (Exception e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
