package com.solteno.requests;

import com.solteno.responses.GetCanceledTargetStatusResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.MobileAppTargetHasNoTaxiResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCanceledTargetStatus implements TaxiMessage {

	private static final String mIdTargetTag = "idTarget";
	private static final String mHasNoTargetTag = "HasNoTarget";

	private static final String mType = "GetCanceledTargetStatus";

	private int idTarget;

	public GetCanceledTargetStatus(int idTarget) {
		this.idTarget = idTarget;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(mIdTargetTag, idTarget);
		return o.toString();
	}

	/**
	 * A reply with HasNoTarget, sent when the server knows no such order, becomes a
	 * MobileAppTargetHasNoTaxiResponse; any other object says why the order ended.
	 */
	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		if (json != null && json.has(mHasNoTargetTag)) {
			MobileAppTargetHasNoTaxiResponse response = new MobileAppTargetHasNoTaxiResponse();
			response.fromJson(json);
			return response;
		}
		GetCanceledTargetStatusResponse response = new GetCanceledTargetStatusResponse();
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

}
