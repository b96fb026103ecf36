/*
 * Parses a JSON array of data records into parallel arrays, one slot per element, so index i of
 * every getter describes the same record. It runs only when the LoginResponse array parse left
 * response at 0. Any record that lacks a required key or holds a wrong type stops the loop and
 * sets response to 3.
 */
package com.solteno.responses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataResponseArray extends LoginResponse {

	
	private static final String mIdTag = "Id";
	private static final String mLatTag = "Lat";
	private static final String mLonTag = "Lon";
	private static final String mTitleTag = "Title";
	private static final String mInfoTag = "Info";
	private static final String mTypeTag = "Type";
	private static final String mStatusTag = "Status";
	private static final String mPositionTag = "Position";
	private static final String mImsiTag = "Imsi";
	private static final String mIdAlternateHostTag = "IdAlternateHost";
	
	
	// GET DATA RELATED
	private int[] id;
	private double[] lat;
	private double[] lon;
	private String[] title;
	private String[] info;
	private int[] type;
	private int[] status;
	private String[] position;
	private int[] idAlternateHost;
	private String[] imsi;

	public int[] getId() {
		return id;
	}
	public double[] getLat() {
		return lat;
	}
	public double[] getLon() {
		return lon;
	}
	public String[] getTitle() {
		return title;
	}
	public String[] getInfo() {
		return info;
	}
	public int[] getType() {
		return type;
	}
	public int[] getStatus() {
		return status;
	}
	public String[] getPosition() {
		return position;
	}
	public String[] getImsi() {
		return imsi;
	}
	public int[] getIdAlternateHost() { return idAlternateHost; }
	
	public GetDataResponseArray ()
	{
	}


	@Override
	public void fromJsonArray(JSONArray json) {
		super.fromJsonArray(json);
		
		// All ten arrays are sized from json.length() before the loop, so an empty array gives ten
		// zero-length arrays with response still 0.
		if (response == 0) {
			try {
				
				this.id = new int[json.length()];
				this.lat = new double[json.length()];
				this.lon = new double[json.length()];
				this.title = new String[json.length()];
				this.info = new String[json.length()];
				this.type = new int[json.length()];
				this.status = new int[json.length()];
				this.position = new String[json.length()];
				this.imsi = new String[json.length()];
				this.idAlternateHost = new int[json.length()];
				
				// A JSONException partway through keeps the slots already filled, e.g. a failure
				// at element 2 of 5 leaves slots 0 and 1 filled, slot 2 possibly partial, and
				// slots 3 and 4 at default values.
				for (int i = 0; i < json.length(); ++i) {
					
					JSONObject o = json.getJSONObject(i);
					
					this.id[i] = o.getInt(mIdTag);
					this.lat[i] = o.getDouble(mLatTag);
					this.lon[i] = o.getDouble(mLonTag);
					this.title[i] = o.getString(mTitleTag);
					this.info[i] = o.getString(mInfoTag);
					this.type[i] = o.getInt(mTypeTag);
					this.status[i] = o.getInt(mStatusTag);
					this.position[i] = o.getString(mPositionTag);
					// Imsi is optional: when absent the slot gets "", so this array holds no nulls
					// from a missing key.
					if (o.has(mImsiTag)){
						this.imsi[i] = o.getString(mImsiTag);
					} else {
						this.imsi[i] = "";
					}
					this.idAlternateHost[i] = o.optInt(mIdAlternateHostTag, 0);
					
				}
				
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
		
	}


}
