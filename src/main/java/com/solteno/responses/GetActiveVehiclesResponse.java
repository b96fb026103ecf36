/*
 * Turns an ActiveVehicleList array into ActiveVehicle objects after LoginResponse has read its
 * optional fields; the public list is what callers read.
 */
package com.solteno.responses;

import com.solteno.model.ActiveVehicle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class GetActiveVehiclesResponse extends LoginResponse {

	private static final String mActiveVehicleListTag = "ActiveVehicleList";
	private static final String mIdVehicleTag = "IdVehicle";
	private static final String mVehicleNumberTag = "VehicleNumber";
	private static final String mIdDriverTag = "IdDriver";
	private static final String mStatusTag = "Status";
	private static final String mTargetsInProcessCountTag = "TargetsInProcessCount";
	private static final String mDriverNameTag = "DriverName";
	private static final String mZoneNameTag = "ZoneName";
	private static final String mCurrentAddressTag = "CurrentAddress";
	private static final String mCurrentDestinationTag = "CurrentDestination";

	/**
	 * Never null: the list adapter counts it whatever the result code.
	 */
	public ArrayList<ActiveVehicle> ActiveVehicleList = new ArrayList<ActiveVehicle>();

	/**
	 * Each item needs every field; a bad item sets response to 3 and ends the list before it.
	 */
	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		// Without the list key, or with a null json, the list stays empty and response is set to
		// 3.
		if (json != null && json.has(mActiveVehicleListTag)) {
			try {
				// getJSONArray throws when the key holds something other than an array, which
				// lands in the same catch as a bad item.
				JSONArray arr = json.getJSONArray(mActiveVehicleListTag);
				for (int i = 0; i < arr.length(); ++i) {
					JSONObject o = arr.getJSONObject(i);
					// A vehicle joins the list only once all nine fields are read, so no entry is
					// half filled.
					ActiveVehicle vehicle = new ActiveVehicle();
					vehicle.IdVehicle = o.getInt(mIdVehicleTag);
					// VehicleNumber is read as an int, so a vehicle number containing letters
					// cannot be read and ends the list at that item.
					vehicle.VehicleNumber = o.getInt(mVehicleNumberTag);
					vehicle.IdDriver = o.getInt(mIdDriverTag);
					vehicle.Status = o.getInt(mStatusTag);
					vehicle.TargetsInProcessCount = o.getInt(mTargetsInProcessCountTag);
					vehicle.DriverName = o.getString(mDriverNameTag);
					vehicle.ZoneName = o.getString(mZoneNameTag);
					vehicle.CurrentAddress = o.getString(mCurrentAddressTag);
					vehicle.CurrentDestination = o.getString(mCurrentDestinationTag);
					this.ActiveVehicleList.add(vehicle);
				}
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
