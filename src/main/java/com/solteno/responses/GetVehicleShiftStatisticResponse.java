/*
 * Fills fifteen public statistic fields from one flat JSON object after LoginResponse has read its
 * optional fields; callers read the fields directly.
 */
package com.solteno.responses;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The statistics of a driver's current shift. Distances are in kilometres, money in the
 * tariff's currency.
 */
public class GetVehicleShiftStatisticResponse extends LoginResponse {

	private static final String mTaximeterStartKmTag = "TaximeterStartKm";
	private static final String mTaximeterEndKmTag = "TaximeterEndKm";
	private static final String mTotalDistanceTravelledTag = "TotalDistanceTravelled";
	private static final String mTakenDistanceTravelledTag = "TakenDistanceTravelled";
	private static final String mDoneJobsCountTag = "DoneJobsCount";
	private static final String mDispatchedJobsCountTag = "DispatchedJobsCount";
	private static final String mStreetPickupCountTag = "StreetPickupCount";
	private static final String mAuctionCountTag = "AuctionCount";
	private static final String mRefusedJobCountTag = "RefusedJobCount";
	private static final String mCancelledJobCountTag = "CancelledJobCount";
	private static final String mMaxSpeedTag = "MaxSpeed";
	private static final String mLateJobsCountTag = "LateJobsCount";
	private static final String mTotalPaidTag = "TotalPaid";
	private static final String mPurchaseOrderCountTag = "PurchaseOrderCount";
	private static final String mTotalPurchaseOrderTag = "TotalPurchaseOrder";

	/**
	 * Public and 0 until fromJson runs, so a reply that fails part way leaves zeros in the fields
	 * after the failing key.
	 */
	public double TaximeterStartKm;
	public double TaximeterEndKm;
	public double TotalDistanceTravelled;
	public double TakenDistanceTravelled;
	public int DoneJobsCount;
	public int DispatchedJobsCount;
	public int StreetPickupCount;
	public int AuctionCount;
	public int RefusedJobCount;
	public int CancelledJobCount;
	public double MaxSpeed;
	public int LateJobsCount;
	public double TotalPaid;
	public int PurchaseOrderCount;
	public double TotalPurchaseOrder;

	/**
	 * Every field is required under its own name.
	 */
	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		// No key is checked with has(): a null json leaves every field 0 without touching
		// response, and a missing key surfaces as the JSONException below.
		if (json != null) {
			try {
				// Fields are read in this order and the first failure stops the rest. Example: if
				// CancelledJobCount is missing, the nine fields above it are set, it and the five
				// after it stay 0, and response becomes 3.
				this.TaximeterStartKm = json.getDouble(mTaximeterStartKmTag);
				this.TaximeterEndKm = json.getDouble(mTaximeterEndKmTag);
				this.TotalDistanceTravelled = json.getDouble(mTotalDistanceTravelledTag);
				this.TakenDistanceTravelled = json.getDouble(mTakenDistanceTravelledTag);
				// Counts are read with getInt, which truncates a fractional number rather than
				// failing; the distance, speed and money values use getDouble.
				this.DoneJobsCount = json.getInt(mDoneJobsCountTag);
				this.DispatchedJobsCount = json.getInt(mDispatchedJobsCountTag);
				this.StreetPickupCount = json.getInt(mStreetPickupCountTag);
				this.AuctionCount = json.getInt(mAuctionCountTag);
				this.RefusedJobCount = json.getInt(mRefusedJobCountTag);
				this.CancelledJobCount = json.getInt(mCancelledJobCountTag);
				this.MaxSpeed = json.getDouble(mMaxSpeedTag);
				this.LateJobsCount = json.getInt(mLateJobsCountTag);
				this.TotalPaid = json.getDouble(mTotalPaidTag);
				this.PurchaseOrderCount = json.getInt(mPurchaseOrderCountTag);
				this.TotalPurchaseOrder = json.getDouble(mTotalPurchaseOrderTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		}
	}

}
