/*
 * Builds the AddTarget request, which carries a ride's pickup and destination, passengers, remark,
 * booking time and option flags. Chained setters fill the fields, and toJson writes them under
 * fixed keys, plus twenty type and twenty typeVehicle flags. The object then goes through
 * HelperMethods.mangleJSONWithEkstraCredentials, with the context given to the constructor, before
 * it is serialized. An object reply is read into an AddTargetResponse. Setters only store, so they
 * may be called in any order before toJson, and an unset String or Double stays null.
 */
package com.solteno.model;

import android.content.Context;

import com.solteno.requests.TaxiMessage;
import com.solteno.responses.AddTargetResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTarget implements TaxiMessage {

	/**
	 * The JSON keys this request writes; toJson uses them verbatim, so renaming one changes what
	 * the server receives.
	 */
	private static final String mEmailTag = "email";
	private static final String mPasswordTag = "password";
	private static final String mAddressTag = "address";
	private static final String mLatTag = "lat";
	private static final String mLonTag = "lon";
	private static final String mDestinationAddressTag = "destinationAddress";
	private static final String mDestinationLatTag = "destinationLat";
	private static final String mDestinationLonTag = "destinationLon";
	private static final String mRemarkTag = "remark";
	private static final String mPreorderTag = "preorder";
	private static final String mNumberOfPeopleTag = "numberOfPeople";
	private static final String mNumberOfKidsTag = "numberOfKids";
	private static final String mBookAtTimeTag = "bookAtTime";
	private static final String mEnableCompanyOrdersTag = "enableCompanyOrders";
	private static final String mCompanyOrderTag = "companyOrder";
	private static final String mImeiTag = "imei";
	private static final String mEnableAnonymousOrdersTag = "enableAnonymousOrders";
	private static final String mUnitIdTag = "unitId";
	private static final String mTypeTag = "type";
	private static final String mTypeVehicleTag = "typeVehicle";

	private static final String mType = "AddTarget";

	/**
	 * Kept only to be handed to HelperMethods.mangleJSONWithEkstraCredentials in toJson.
	 */
	private Context context;

	/**
	 * Each setter stores its value and returns this, so a request is built in one chained
	 * expression such as new AddTarget(ctx).setEmail(e).setPassword(p); nothing is checked until
	 * toJson.
	 */
	private String email;
	public AddTarget setEmail(String email) {
		this.email = email;
		return this;
	}
	private String password;
	public AddTarget setPassword(String password) {
		this.password = password;
		return this;
	}
	private String address;
	public AddTarget setAddress(String address) {
		this.address = address;
		return this;
	}
	/**
	 * Boxed Double rather than double, so an unset coordinate stays null instead of becoming 0.
	 */
	private Double lat;
	public AddTarget setLat(Double lat) {
		this.lat = lat;
		return this;
	}
	private Double lon;
	public AddTarget setLon(Double lon) {
		this.lon = lon;
		return this;
	}
	private String destinationAddress;
	public AddTarget setDestinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
		return this;
	}
	private Double destinationLat;
	public AddTarget setDestinationLat(Double destinationLat) {
		this.destinationLat = destinationLat;
		return this;
	}
	private Double destinationLon;
	public AddTarget setDestinationLon(Double destinationLon) {
		this.destinationLon = destinationLon;
		return this;
	}
	private String remark;
	public AddTarget setRemark(String remark) {
		this.remark = remark;
		return this;
	}
	/**
	 * Primitive flags and counts are written by toJson on every call; if never set, they go out as
	 * false or 0.
	 */
	private boolean preorder;
	public AddTarget setPreorder(boolean preorder) {
		this.preorder = preorder;
		return this;
	}
	private int numberOfPeople;
	public AddTarget setNumberOfPeople(int numberOfPeople) {
		this.numberOfPeople = numberOfPeople;
		return this;
	}
	private int numberOfKids;
	public AddTarget setNumberOfKids(int numberOfKids) {
		this.numberOfKids = numberOfKids;
		return this;
	}
	/**
	 * Only getTime() is read, so the value goes out as epoch milliseconds whatever the device's
	 * time zone.
	 */
	private Date bookAtTime;
	public AddTarget setBookAtTime(Date bookAtTime) {
		this.bookAtTime = bookAtTime;
		return this;
	}
	private boolean enableCompanyOrders;
	public AddTarget setEnableCompanyOrders(boolean enableCompanyOrders) {
		this.enableCompanyOrders = enableCompanyOrders;
		return this;
	}
	private boolean companyOrder;
	public AddTarget setCompanyOrder(boolean companyOrder) {
		this.companyOrder = companyOrder;
		return this;
	}
	private String imei;
	public AddTarget setImei(String imei) {
		this.imei = imei;
		return this;
	}
	private boolean enableAnonymousOrders;
	public AddTarget setEnableAnonymousOrders(boolean enableAnonymousOrders) {
		this.enableAnonymousOrders = enableAnonymousOrders;
		return this;
	}
	private String unitId;
	public AddTarget setUnitId(String unitId) {
		this.unitId = unitId;
		return this;
	}

	/**
	 * The twenty order options: type[i] is sent as "type" + (i + 1), typeVehicle[i] as
	 * "typeVehicle" + (i + 1).
	 */
	private boolean[] type = new boolean[20];
	/**
	 * Must be at least as long as type, since toJson walks both arrays with type.length; both hold
	 * 20, giving keys numbered 1 through 20.
	 */
	private boolean[] typeVehicle = new boolean[20];
	/**
	 * setTypeN writes index N - 1: setType1 fills type[0], which toJson sends as type1, and
	 * setType20 fills type[19], sent as type20.
	 */
	public AddTarget setType1(boolean type1) {
		this.type[0] = type1;
		return this;
	}
	public AddTarget setType2(boolean type2) {
		this.type[1] = type2;
		return this;
	}
	public AddTarget setType3(boolean type3) {
		this.type[2] = type3;
		return this;
	}
	public AddTarget setType4(boolean type4) {
		this.type[3] = type4;
		return this;
	}
	public AddTarget setType5(boolean type5) {
		this.type[4] = type5;
		return this;
	}
	public AddTarget setType6(boolean type6) {
		this.type[5] = type6;
		return this;
	}
	public AddTarget setType7(boolean type7) {
		this.type[6] = type7;
		return this;
	}
	public AddTarget setType8(boolean type8) {
		this.type[7] = type8;
		return this;
	}
	public AddTarget setType9(boolean type9) {
		this.type[8] = type9;
		return this;
	}
	public AddTarget setType10(boolean type10) {
		this.type[9] = type10;
		return this;
	}
	public AddTarget setType11(boolean type11) {
		this.type[10] = type11;
		return this;
	}
	public AddTarget setType12(boolean type12) {
		this.type[11] = type12;
		return this;
	}
	public AddTarget setType13(boolean type13) {
		this.type[12] = type13;
		return this;
	}
	public AddTarget setType14(boolean type14) {
		this.type[13] = type14;
		return this;
	}
	public AddTarget setType15(boolean type15) {
		this.type[14] = type15;
		return this;
	}
	public AddTarget setType16(boolean type16) {
		this.type[15] = type16;
		return this;
	}
	public AddTarget setType17(boolean type17) {
		this.type[16] = type17;
		return this;
	}
	public AddTarget setType18(boolean type18) {
		this.type[17] = type18;
		return this;
	}
	public AddTarget setType19(boolean type19) {
		this.type[18] = type19;
		return this;
	}
	public AddTarget setType20(boolean type20) {
		this.type[19] = type20;
		return this;
	}
	/**
	 * Same numbering for the vehicle options: setTypeVehicle7 writes typeVehicle[6], sent as
	 * typeVehicle7.
	 */
	public AddTarget setTypeVehicle1(boolean typeVehicle1) {
		this.typeVehicle[0] = typeVehicle1;
		return this;
	}
	public AddTarget setTypeVehicle2(boolean typeVehicle2) {
		this.typeVehicle[1] = typeVehicle2;
		return this;
	}
	public AddTarget setTypeVehicle3(boolean typeVehicle3) {
		this.typeVehicle[2] = typeVehicle3;
		return this;
	}
	public AddTarget setTypeVehicle4(boolean typeVehicle4) {
		this.typeVehicle[3] = typeVehicle4;
		return this;
	}
	public AddTarget setTypeVehicle5(boolean typeVehicle5) {
		this.typeVehicle[4] = typeVehicle5;
		return this;
	}
	public AddTarget setTypeVehicle6(boolean typeVehicle6) {
		this.typeVehicle[5] = typeVehicle6;
		return this;
	}
	public AddTarget setTypeVehicle7(boolean typeVehicle7) {
		this.typeVehicle[6] = typeVehicle7;
		return this;
	}
	public AddTarget setTypeVehicle8(boolean typeVehicle8) {
		this.typeVehicle[7] = typeVehicle8;
		return this;
	}
	public AddTarget setTypeVehicle9(boolean typeVehicle9) {
		this.typeVehicle[8] = typeVehicle9;
		return this;
	}
	public AddTarget setTypeVehicle10(boolean typeVehicle10) {
		this.typeVehicle[9] = typeVehicle10;
		return this;
	}
	public AddTarget setTypeVehicle11(boolean typeVehicle11) {
		this.typeVehicle[10] = typeVehicle11;
		return this;
	}
	public AddTarget setTypeVehicle12(boolean typeVehicle12) {
		this.typeVehicle[11] = typeVehicle12;
		return this;
	}
	public AddTarget setTypeVehicle13(boolean typeVehicle13) {
		this.typeVehicle[12] = typeVehicle13;
		return this;
	}
	public AddTarget setTypeVehicle14(boolean typeVehicle14) {
		this.typeVehicle[13] = typeVehicle14;
		return this;
	}
	public AddTarget setTypeVehicle15(boolean typeVehicle15) {
		this.typeVehicle[14] = typeVehicle15;
		return this;
	}
	public AddTarget setTypeVehicle16(boolean typeVehicle16) {
		this.typeVehicle[15] = typeVehicle16;
		return this;
	}
	public AddTarget setTypeVehicle17(boolean typeVehicle17) {
		this.typeVehicle[16] = typeVehicle17;
		return this;
	}
	public AddTarget setTypeVehicle18(boolean typeVehicle18) {
		this.typeVehicle[17] = typeVehicle18;
		return this;
	}
	public AddTarget setTypeVehicle19(boolean typeVehicle19) {
		this.typeVehicle[18] = typeVehicle19;
		return this;
	}
	public AddTarget setTypeVehicle20(boolean typeVehicle20) {
		this.typeVehicle[19] = typeVehicle20;
		return this;
	}

	/**
	 * Stores the context for toJson; nothing else is set, so every field starts null, false or 0.
	 */
	public AddTarget(Context context) {
		this.context = context;
	}

	/**
	 * isGet plays no part; the same message name is returned for either value.
	 */
	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	/**
	 * Coordinates go in degrees; bookAtTime goes as "/Date(<epoch ms>)/". A null value leaves its
	 * key out.
	 */
	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(mEmailTag, email);
		o.put(mPasswordTag, password);
		o.put(mAddressTag, address);
		// lat and lon are Doubles, so they go through put(String, Object) and a set value is sent
		// as a JSON number.
		o.put(mLatTag, lat);
		o.put(mLonTag, lon);
		o.put(mDestinationAddressTag, destinationAddress);
		o.put(mDestinationLatTag, destinationLat);
		o.put(mDestinationLonTag, destinationLon);
		o.put(mRemarkTag, remark);
		o.put(mPreorderTag, preorder);
		o.put(mNumberOfPeopleTag, numberOfPeople);
		o.put(mNumberOfKidsTag, numberOfKids);
		// Without this check getTime() would throw on an unset booking time, so an order with no
		// time leaves the key out.
		if (bookAtTime != null)
			o.put(mBookAtTimeTag, "/Date(" + bookAtTime.getTime() + ")/");
		o.put(mEnableCompanyOrdersTag, enableCompanyOrders);
		o.put(mCompanyOrderTag, companyOrder);
		o.put(mImeiTag, imei);
		o.put(mEnableAnonymousOrdersTag, enableAnonymousOrders);
		o.put(mUnitIdTag, unitId);
		// Each pass writes one pair: i = 0 gives type1 and typeVehicle1, and i = 19 gives type20
		// and typeVehicle20. So 40 boolean keys go out on every call, whether or not any option
		// was set.
		for (int i = 0; i < type.length; ++i) {
			o.put(mTypeTag + (i + 1), type[i]);
			o.put(mTypeVehicleTag + (i + 1), typeVehicle[i]);
		}
		// The built object and the constructor's context go to
		// HelperMethods.mangleJSONWithEkstraCredentials, and the object it returns, not o itself,
		// is what gets serialized to the sent string.
		return HelperMethods.mangleJSONWithEkstraCredentials(o, context).toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		// An object reply is read by AddTargetResponse.fromJson, and the filled object is returned
		// as the general TaxiMessageResponse.
		AddTargetResponse response = new AddTargetResponse();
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
