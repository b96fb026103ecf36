package com.solteno.requests;

import com.solteno.model.Tariff;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the default tariff, and is also the reply: its prices are read into Tariff of a new
 * GetDefaultTariff.
 */
public class GetDefaultTariff extends TaxiMessageResponse implements TaxiMessage {

	private static final String mStartFeeTag = "StartFee";
	private static final String mPriceKmTag = "PriceKm";
	private static final String mWaitTimeHourTag = "WaitTimeHour";

	private static final String mType = "GetDefaultTariff";

	public Tariff Tariff = new Tariff();

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		GetDefaultTariff response = new GetDefaultTariff();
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
	 * StartFee, PriceKm and WaitTimeHour are required.
	 */
	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null) {
			try {
				this.Tariff.startFee = json.getDouble(mStartFeeTag);
				this.Tariff.priceKm = json.getDouble(mPriceKmTag);
				this.Tariff.waitTimeHour = json.getDouble(mWaitTimeHourTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		}
	}

}
