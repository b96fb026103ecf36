/*
 * Turns an ActiveRideList array into ActiveRide objects after LoginResponse has read its optional
 * fields.
 */
package com.solteno.responses;

import com.solteno.model.ActiveRide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class GetActiveTargetsByVehicleResponse extends LoginResponse {

	private static final String mActiveRideListTag = "ActiveRideList";
	private static final String mIdTargetTag = "IdTarget";
	private static final String mAddressTag = "Address";
	private static final String mDestinationTag = "Destination";
	private static final String mNumberOfCustomersTag = "NumberOfCustomers";
	private static final String mPriceTag = "Price";
	private static final String mStatusTag = "Status";

	/**
	 * Never null: the list adapter counts it whatever the result code.
	 */
	public ArrayList<ActiveRide> ActiveRideList = new ArrayList<ActiveRide>();

	/**
	 * Each item needs every field; a bad item sets response to 3 and ends the list before it.
	 */
	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		// A missing list key or a null json leaves the list empty and sets response to 3.
		if (json != null && json.has(mActiveRideListTag)) {
			try {
				JSONArray arr = json.getJSONArray(mActiveRideListTag);
				for (int i = 0; i < arr.length(); ++i) {
					JSONObject o = arr.getJSONObject(i);
					// Each ride is added only after all six fields are read, so the list never
					// holds a half-filled ride.
					ActiveRide ride = new ActiveRide();
					ride.IdTarget = o.getInt(mIdTargetTag);
					ride.Address = o.getString(mAddressTag);
					ride.Destination = o.getString(mDestinationTag);
					ride.NumberOfCustomers = o.getInt(mNumberOfCustomersTag);
					// Price is the only field read as a double; the rest are ints or strings, and
					// a value that cannot be converted throws just like a missing key.
					ride.Price = o.getDouble(mPriceTag);
					ride.Status = o.getInt(mStatusTag);
					this.ActiveRideList.add(ride);
				}
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
