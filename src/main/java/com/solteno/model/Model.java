/*
 * Process-wide session state is held in static fields. The session state, server host and
 * estimated price are saved to and loaded from the default SharedPreferences. saveModelState must
 * run after currentState is set, because it reads currentState.getValue(). alternateHosts and
 * ekstraIdAppUser are not persisted here.
 */
package com.solteno.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solteno.SendMessageTask;
import com.solteno.util.AlternateHost;

import java.util.ArrayList;

public class Model {

	private static String TAG = "Model";
	private static String keyCurrentState = "Model.currentState";
	/**
	 * The key is named after the field it stores, which lives in SendMessageTask rather than in
	 * this class.
	 */
	private static String keyCurrentConnection = "SendMessageTask.currentConnection";
	private static String keyEstimatedPrice = "Model.estimatedPrice";

	public static SessionState currentState;

	public static String estimatedPrice;
	public static ArrayList<AlternateHost> alternateHosts;
	public static int ekstraIdAppUser = 0;


	/**
	 * Each value equals the constant's declaration position, and loadModelState relies on this
	 * when it indexes values() with the stored int. Reordering or renumbering the constants would
	 * restore the wrong state or go out of range.
	 */
	public enum SessionState {
		WithoutOrder(0), SearchingForTaxi(1), WaitingForTaxi(2), Driving(3), Ordering(4);
		private final int value;
		SessionState(int value) { this.value = value; }
		public int getValue() { return value; }
	}

	public static void saveModelState(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(keyCurrentState, currentState.getValue());
		Log.d(TAG, "Saving " + keyCurrentState + ": " + currentState.getValue());

		editor.putString(keyCurrentConnection, SendMessageTask.currentConnection);
		Log.d(TAG, "Saving " + keyCurrentConnection + ": " + SendMessageTask.currentConnection);

		editor.putString(keyEstimatedPrice, estimatedPrice);
		Log.d(TAG, "Saving " + keyEstimatedPrice + ": " + estimatedPrice);

		// apply() writes asynchronously and does not report failure.
		editor.apply();
	}

	public static void loadModelState(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		currentState = SessionState.values()[pref.getInt(keyCurrentState, SessionState.WithoutOrder.getValue())];
		Log.d(TAG, "Loading " + keyCurrentState + ": " + currentState.getValue());

		// With no saved host, whatever SendMessageTask.currentConnection already holds is kept.
		SendMessageTask.currentConnection = pref.getString(keyCurrentConnection, SendMessageTask.currentConnection);
		Log.d(TAG, "Loading " + keyCurrentConnection + ": " + SendMessageTask.currentConnection);

		estimatedPrice = pref.getString(keyEstimatedPrice, "");
		Log.d(TAG, "Loading " + keyEstimatedPrice + ": " + estimatedPrice);
	}
}
