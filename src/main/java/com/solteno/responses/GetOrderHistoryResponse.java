package com.solteno.responses;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOrderHistoryResponse extends LoginResponse {

	private JSONArray orderHistoryArray;

	/**
	 * The past orders as sent, each with Status, Street and DispatchAt; null unless the reply
	 * was an array.
	 */
	public JSONArray getOrderHistoryArray() {
		return orderHistoryArray;
	}

	/**
	 * The history comes as an array, so an object reply has none.
	 */
	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		this.response = 3;
	}

	@Override
	public void fromJsonArray(JSONArray json) {
		super.fromJsonArray(json);
		this.orderHistoryArray = json;
	}

}
