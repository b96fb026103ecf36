/*
 * Builds a request whose body is an empty JSON object and whose type name defaults to "GetData"
 * but can be replaced through the constructor; an object reply is parsed into GetDataResponse and
 * an array reply into GetDataResponseArray.
 */
package com.solteno.requests;

import com.solteno.responses.GetDataResponse;
import com.solteno.responses.GetDataResponseArray;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetData implements TaxiMessage 
{

	private String mType = "GetData";

    public GetData()
    {
    }

    public GetData(String type)
    {
    
        this.mType = type;
    }
	
	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	

	@Override
	public String toJson() throws JSONException {
		// No parameters are sent, so the body is always "{}".
		JSONObject o = new JSONObject();
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		GetDataResponse response = new GetDataResponse();
		response.fromJson(json);
		return response;
	}
	
	@Override
	public TaxiMessageResponse parseResponseFromJsonArray(JSONArray json) {
		GetDataResponseArray response = new GetDataResponseArray();
		response.fromJsonArray(json);
		return response;
	}

}
