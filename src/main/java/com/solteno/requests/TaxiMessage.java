package com.solteno.requests;

import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message to the taxi server. SendMessageTask posts toJson() to the server method named by
 * getType and hands the reply to the parse method that fits its JSON type.
 */
public interface TaxiMessage {

	String getType(boolean isGet);

	String toJson() throws JSONException;

	TaxiMessageResponse parseResponseFromJson(JSONObject json);

	TaxiMessageResponse parseResponseFromJsonArray(JSONArray json);

}
