/*
 * Parses one data record from a JSON object on top of the LoginResponse base parse. If the base
 * parse left response at 0 and the checked keys are present, it fills id, coordinates, title,
 * info, type, status, position and an optional alternate host id; otherwise response becomes 3.
 * When response ends at 3 the fields keep whatever the failed parse left, either defaults or a
 * partial fill.
 */
package com.solteno.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDataResponse extends LoginResponse {

	private static final String mIdTag = "Id";
	private static final String mLatTag = "Lat";
	private static final String mLonTag = "Lon";
	private static final String mTitleTag = "Title";
	private static final String mInfoTag = "Info";
	private static final String mTypeTag = "Type";
	private static final String mStatusTag = "Status";
	private static final String mIdAlternateHostTag = "IdAlternateHost";
	private static final String mPositionTag = "Position";
	
	
	// GET DATA RELATED
	private int id;
	private double lat;
	private double lon;
	private String title;
	private String info;
	private int type;
	private int status;
	private int idAlternateHost;
	private String position;
		
	public int getId() {
		return id;
	}
	public double getLat() {
		return lat;
	}
	public double getLon() {
		return lon;
	}
	public String getTitle() {
		return title;
	}
	public String getInfo() {
		return info;
	}
	public int getType() {
		return type;
	}
	public int getStatus() {
		return status;
	}
	public String getPosition() {
		return position;
	}
	public int getIdAlternateHost() { return idAlternateHost; }


	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		
		
		// Position is not in this key check, so a reply without it passes here, then fails at
		// getString and lands in the catch with response 3.
		if (response == 0 && 
				json.has(mIdTag) && 
				json.has(mLatTag) && 
				json.has(mLonTag) &&
				json.has(mTitleTag) &&
				json.has(mInfoTag) &&
				json.has(mTypeTag) &&
				json.has(mStatusTag) &&
				json.has(mStatusTag)) {
			try {
				this.id = json.getInt(mIdTag);
				this.lat = json.getDouble(mLatTag);
				this.lon = json.getDouble(mLonTag);
				this.title = json.getString(mTitleTag);
				this.info = json.getString(mInfoTag);
				this.type = json.getInt(mTypeTag);
				this.status = json.getInt(mStatusTag);
				this.position = json.getString(mPositionTag);
				// The only optional field: a missing or non-numeric IdAlternateHost gives 0
				// instead of failing the parse.
				this.idAlternateHost = json.optInt(mIdAlternateHostTag, 0);
				
				
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
		
	}


}
