/*
 * Request and reply share this type. toJson sends only IdTarget, under the lower-case key
 * idTarget. The fromJson override reads the reply's ten values from capitalised keys into the
 * public fields, after super.fromJson has handled the same object.
 */
package com.solteno.requests;

import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for one order by IdTarget, and is also the reply: the order's details are read into a
 * new GetTarget.
 */
public class GetTarget extends TaxiMessageResponse implements TaxiMessage {

	/**
	 * The request key is idTarget but the reply key is IdTarget, so each direction needs its own
	 * constant.
	 */
	private static final String mIdTargetRequestTag = "idTarget";
	private static final String mIdTargetTag = "IdTarget";
	private static final String mAddressTag = "Address";
	private static final String mDestinationTag = "Destination";
	private static final String mDispatchAtTag = "DispatchAt";
	private static final String mPickedUpAtTag = "PickedUpAt";
	private static final String mDropOffAtTag = "DropOffAt";
	private static final String mRideTimeTag = "RideTime";
	private static final String mRemarkTag = "Remark";
	private static final String mNumberOfCustomersTag = "NumberOfCustomers";
	private static final String mDriverFareTag = "DriverFare";

	private static final String mType = "GetTarget";

	public int IdTarget;
	public String Address;
	public String Destination;
	public String DispatchAt;
	public String PickedUpAt;
	public String DropOffAt;
	public String RideTime;
	public String Remark;
	public int NumberOfCustomers;
	public double DriverFare;

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(mIdTargetRequestTag, IdTarget);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		GetTarget response = new GetTarget();
		response.fromJson(json);
		return response;
	}

	/**
	 * An array reply is read only as a plain LoginResponse.
	 */
	@Override
	public TaxiMessageResponse parseResponseFromJsonArray(JSONArray json) {
		LoginResponse response = new LoginResponse();
		response.fromJsonArray(json);
		return response;
	}

	/**
	 * Every field is required; the times are shown as the server words them.
	 */
	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		// A null reply skips field parsing, leaving only what super.fromJson set.
		if (json != null) {
			// Fields are read in order inside one try, so a missing or mistyped key stops the
			// rest. For example, with Remark absent, IdTarget through RideTime are set, Remark
			// stays null, NumberOfCustomers is 0, DriverFare is 0.0, and response becomes 3.
			try {
				this.IdTarget = json.getInt(mIdTargetTag);
				this.Address = json.getString(mAddressTag);
				this.Destination = json.getString(mDestinationTag);
				this.DispatchAt = json.getString(mDispatchAtTag);
				this.PickedUpAt = json.getString(mPickedUpAtTag);
				this.DropOffAt = json.getString(mDropOffAtTag);
				this.RideTime = json.getString(mRideTimeTag);
				this.Remark = json.getString(mRemarkTag);
				this.NumberOfCustomers = json.getInt(mNumberOfCustomersTag);
				this.DriverFare = json.getDouble(mDriverFareTag);
			} catch (JSONException e) {
				// Runs after super.fromJson, so 3 replaces whatever status the base class stored.
				this.response = 3;
			}
		}
	}

}
