/*
 * Collects the DriverCategories and VehicleCategories string arrays into two lists after the
 * LoginResponse fields; the getters hand out the lists themselves.
 */
package com.solteno.responses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class RequestCategoriesResponse extends LoginResponse {

	private static final String mDriverCategoriesTag = "DriverCategories";
	private static final String mVehicleCategoriesTag = "VehicleCategories";

	private ArrayList<String> driverCategories = new ArrayList<String>();
	private ArrayList<String> vehicleCategories = new ArrayList<String>();

	public ArrayList<String> getDriverCategories() {
		return driverCategories;
	}
	public ArrayList<String> getVehicleCategories() {
		return vehicleCategories;
	}

	/**
	 * Both lists of category names are required; each name labels one booking option.
	 */
	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		// Both keys are checked first, so when either is missing neither list is filled and
		// response is 3.
		if (json != null && json.has(mDriverCategoriesTag) && json.has(mVehicleCategoriesTag)) {
			try {
				JSONArray drivers = json.getJSONArray(mDriverCategoriesTag);
				for (int i = 0; i < drivers.length(); ++i)
					this.driverCategories.add(drivers.getString(i));
				// Drivers are read before vehicles, so a bad vehicle entry still leaves the driver
				// list filled while response becomes 3.
				JSONArray vehicles = json.getJSONArray(mVehicleCategoriesTag);
				for (int i = 0; i < vehicles.length(); ++i)
					this.vehicleCategories.add(vehicles.getString(i));
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
