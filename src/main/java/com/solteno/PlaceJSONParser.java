package com.solteno;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Places autocomplete reply into one map per prediction, with the keys "description",
 * "place_id", "main_text" and "secondary_text". A prediction without structured formatting gets
 * its description as main text and an empty secondary text.
 */
public class PlaceJSONParser {

	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_PLACE_ID = "place_id";
	public static final String KEY_MAIN_TEXT = "main_text";
	public static final String KEY_SECONDARY_TEXT = "secondary_text";

	/**
	 * Throws when the reply has no predictions array, as when its status is an error.
	 */
	public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
		JSONArray predictions = jObject.getJSONArray("predictions");
		List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < predictions.length(); i++) {
			JSONObject prediction = predictions.getJSONObject(i);
			String description = prediction.getString(KEY_DESCRIPTION);
			JSONObject formatting = prediction.optJSONObject("structured_formatting");

			HashMap<String, String> place = new HashMap<String, String>();
			place.put(KEY_DESCRIPTION, description);
			place.put(KEY_PLACE_ID, prediction.optString(KEY_PLACE_ID));
			place.put(KEY_MAIN_TEXT, formatting != null ? formatting.optString(KEY_MAIN_TEXT, description) : description);
			place.put(KEY_SECONDARY_TEXT, formatting != null ? formatting.optString(KEY_SECONDARY_TEXT) : "");
			places.add(place);
		}
		return places;
	}
}
