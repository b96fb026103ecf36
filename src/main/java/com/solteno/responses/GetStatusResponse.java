/*
 * Parses a booking status reply. If the LoginResponse base parse leaves response at 0 and the six
 * core keys are present, it reads status, unit id, unit coordinates, driver name and car plate,
 * then several optional extras. Each optional block has its own try, so a bad value there only
 * prints a stack trace and keeps the field's default, while a failure in the core reads sets
 * response to 3. A nonzero target id is also written into the static MainActivity.idTarget, so
 * parsing changes app-wide state.
 */
package com.solteno.responses;

import android.location.Location;
import android.util.SparseArray;

import com.solteno.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusResponse extends LoginResponse {

	
	private static final String mStatusTag = "Status";
	private static final String mUnitIdTag = "UnitId";
	private static final String mUnitLatTag = "UnitLat";
	private static final String mUnitLonTag = "UnitLon";
	private static final String mDriverNameTag = "DriverName";
	private static final String mCarPlateTag = "CarPlate";
	private static final String mCarModelTag = "CarModel";
	private static final String mArrivalTime = "Eta";

	private static final String mDriverAtLocation = "DriverAtLocation";
	private static final String mMessageList = "MessageList";
	private static final String mIdTarget = "IdTarget";
	private static final String mDriverGsm = "GSM";
	
	// BOOKING RELATED
	private int status;
	private String unitId;
	private double unitLat;  
	private double unitLon;
	private String driverName;
	private String carPlate;
	private String carModel;
	private String arrivalTime = "";
	private Boolean driverAtLocation = false;
	private int idTarget = 0;
	private SparseArray<String> messageList = new SparseArray<String>();
	private String driverGsm = null;

    /**
     * Status codes 0 to 4 in booking order. The status field holds whatever integer the server
     * sends and is not checked against these.
     */
    public static final int STATUS_NO_ORDER = 0;
    public static final int STATUS_SEARCHING_FOR_TAXI = 1;
    public static final int STATUS_DRIVING = 2;
    public static final int STATUS_CUSTOMER_IN_CAR = 3;
    public static final int STATUS_BOOK_COMPLETE = 4;

	public int getStatus() {
		return status;
	}
	public String getUnitId() {
		return unitId;
	}
	public double getUnitLat() {
		return unitLat;
	}
	public double getUnitLon() {
		return unitLon;
	}
	public String getDriverName() {
		return driverName;
	}
	public String getCarPlate() {
		return carPlate;
	}
	public String getCarModel() {
		return carModel;
	}
	
	/**
	 * Builds a new Location with an empty provider name on each call; only latitude and longitude
	 * are set.
	 */
	public Location getLatLon() {
		Location l = new Location("");
		l.setLatitude(unitLat);
		l.setLongitude(unitLon);
		return l;
	}
	
	public String getArrivalTime(){
		return arrivalTime;
	}
	
	public Boolean getDriverAtLocation(){
		return driverAtLocation;
	}
	
	public SparseArray<String> getMessageList() { return messageList; }

	public String getDriverGsm() {return driverGsm;}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		if (response == 0 && 
				json.has(mStatusTag) && 
				json.has(mUnitIdTag) && 
				json.has(mUnitLatTag) &&
				json.has(mUnitLonTag) &&
				json.has(mDriverNameTag) &&
				json.has(mCarPlateTag)) {
			try {
				this.status = json.getInt(mStatusTag);
				this.unitId = json.getString(mUnitIdTag);
				this.unitLat = json.getDouble(mUnitLatTag);
				this.unitLon = json.getDouble(mUnitLonTag);
				this.driverName = json.getString(mDriverNameTag);
				this.carPlate = json.getString(mCarPlateTag);
				// Car model is not among the required keys; optString gives "" when it is absent.
				this.carModel = json.optString(mCarModelTag);

				if(json.has(mArrivalTime)){
					try{
						this.arrivalTime = json.getString(mArrivalTime);
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}

				if(json.has(mDriverAtLocation)){
					try{
						this.driverAtLocation = json.getBoolean(mDriverAtLocation);
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}

                if(json.has(mMessageList)){
                    try{
                        JSONArray arr = json.getJSONArray(mMessageList);
                        for (int i = 0; i < arr.length(); ++i) {
                            // Message text is keyed by its IdSms, so a repeated id overwrites the
                            // earlier text. An element missing either key ends the loop but keeps
                            // the messages added before it.
                            this.messageList.put(arr.getJSONObject(i).getInt("IdSms"), arr.getJSONObject(i).getString("SmsMessage"));
                        }
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
                }

				if(json.has(mIdTarget)){
					try{
						this.idTarget = json.getInt(mIdTarget);
						// A zero IdTarget leaves MainActivity.idTarget as an earlier reply set it.
						if(this.idTarget != 0)
						{
							MainActivity.idTarget = this.idTarget;
						}
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}

				if (json.has(mDriverGsm)) {
					// driverGsm stays null when the key is absent.
					this.driverGsm = json.optString(mDriverGsm, null);
				}

			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
