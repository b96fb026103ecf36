/*
 * Reads a unit's code, vehicle number, average rating, image, driver name and car plate from one
 * JSON object after the LoginResponse base parse. All six keys must be present. Each is then read
 * with an opt call and a fallback, and response is set to 0, replacing whatever the base parse
 * set. Without those keys, or with a null object, response becomes 3.
 */
package com.solteno.responses;

import org.json.JSONObject;

public class GetInformationAboutUnitResponse extends LoginResponse {

	@Override
	public void fromJson(JSONObject json) {
	
		super.fromJson(json);
	
		if (json != null && json.has(mUnitCodeTag)
				&& json.has(mVehicleNumberTag)
				&& json.has(mAverageRatingTag)
				&& json.has(mBase64EncodedImageTag)
				&& json.has(mDriverNameTag)
				&& json.has(mCarPlateTag)) {
			try {
				// Every read is an opt call with a default, so a key holding the wrong kind of
				// value gives the fallback instead of an exception, e.g. VehicleNumber "abc" gives
				// 0.
				this.unitCode = json.optString(mUnitCodeTag, "");
				this.vehicleNumber = json.optInt(mVehicleNumberTag, 0);
				this.averageRating = json.optDouble(mAverageRatingTag,0);
				this.base64EncodedImage = json.optString(mBase64EncodedImageTag, "");
				this.driverName = json.optString(mDriverNameTag, "");
				this.carPlate = json.optString(mCarPlateTag, "");
				this.response = 0;
			} catch (Exception e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}
	
	
	private static final String mUnitCodeTag = "UnitCode";
	private static final String mVehicleNumberTag = "VehicleNumber";
	private static final String mAverageRatingTag = "AverageRating";
	private static final String mBase64EncodedImageTag = "Base64EncodedImage";
	private static final String mDriverNameTag = "DriverName";
	private static final String mCarPlateTag = "CarPlate";
	
	
	private String unitCode;							
	private int vehicleNumber;
	private double averageRating;
	private String base64EncodedImage;
	private String driverName;
	private String carPlate;
	
	public String getUnitCode() {
		return unitCode;
	}
	public String getDriverName() {
		return driverName;
	}
	public int getVehicleNumber() {
		return vehicleNumber;
	}
	public String getCarPlate() {
		return carPlate;
	}
	public double getAverageRating() {
		return averageRating;
	}
	public String getBase64EncodedImage() {
		return base64EncodedImage;
	}
	
}
