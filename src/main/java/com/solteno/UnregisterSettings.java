/*
 * Persists a fixed set of string fields and one boolean flag in the app's default
 * SharedPreferences, reached through a single lazily created instance. Callers get that instance
 * from getInstance(Context), then read with the getX methods and write with the setX methods. Each
 * getter/setter pair uses one key constant and one default constant from the tables below. A key
 * that has never been written reads back as its default: an empty string, or false for the flag.
 * Every setter opens its own Editor and commits at once, so setters need no particular call order
 * and never wait for a later save.
 */
package com.solteno;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class UnregisterSettings {
	
	// keys
	public static final String PREF_STATUS = "status";
	/**
	 * These strings are the stored entry names, so renaming one makes its getter look up a
	 * different entry, and values saved under the old name come back as the default.
	 */
	public static final String PREF_ADD = "address";
	public static final String PREF_LATU = "latitude";
	public static final String PREF_LONU = "longitude";
	/**
	 * The twenty type slots are independent entries with separate methods, and nothing here loops
	 * over them by number, so adding a slot means adding a key, a default and a getter/setter
	 * pair.
	 */
	public static final String PREF_TYPE1 = "type1";
	public static final String PREF_TYPE2 = "type2";
	public static final String PREF_TYPE3 = "type3";
	public static final String PREF_TYPE4 = "type4";
	public static final String PREF_TYPE5 = "type5";
	public static final String PREF_TYPE6 = "type6";
	public static final String PREF_TYPE7 = "type7";
	public static final String PREF_TYPE8 = "type8";
	public static final String PREF_TYPE9 = "type9";
	public static final String PREF_TYPE10 = "type10";
	public static final String PREF_TYPE11 = "type11";
	public static final String PREF_TYPE12 = "type12";
	public static final String PREF_TYPE13 = "type13";
	public static final String PREF_TYPE14 = "type14";
	public static final String PREF_TYPE15 = "type15";
	public static final String PREF_TYPE16 = "type16";
	public static final String PREF_TYPE17 = "type17";
	public static final String PREF_TYPE18 = "type18";
	public static final String PREF_TYPE19 = "type19";
	public static final String PREF_TYPE20 = "type20";
	public static final String PREF_PERSONS = "persons";
	public static final String PREF_TIME = "booktime";
	public static final String PREF_NOTE = "note";
	public static final String PREF_TSEEK = "timeseek";
	public static final String PREF_DEVICEBOOK = "devicebook";
	/**
	 * This key holds the only boolean entry; SharedPreferences keeps entry types, so reading it
	 * with getString, or reading a string key with getBoolean, throws ClassCastException.
	 */
	public static final String PREF_V = "v";
	// defaults
	public static final String DEFAULT_STATUS = "";
	/**
	 * With every string default empty, the getters cannot tell a key that was never set from one
	 * that was set to an empty string.
	 */
	public static final String DEFAULT_ADD = "";
	public static final String DEFAULT_LATU = "";
	public static final String DEFAULT_LONU = "";
	public static final String DEFAULT_TYPE1 = "";
	public static final String DEFAULT_TYPE2 = "";
	public static final String DEFAULT_TYPE3 = "";
	public static final String DEFAULT_TYPE4 = "";
	public static final String DEFAULT_TYPE5 = "";
	public static final String DEFAULT_TYPE6 = "";
	public static final String DEFAULT_TYPE7 = "";
	public static final String DEFAULT_TYPE8 = "";
	public static final String DEFAULT_TYPE9 = "";
	public static final String DEFAULT_TYPE10 = "";
	public static final String DEFAULT_TYPE11 = "";
	public static final String DEFAULT_TYPE12 = "";
	public static final String DEFAULT_TYPE13 = "";
	public static final String DEFAULT_TYPE14 = "";
	public static final String DEFAULT_TYPE15 = "";
	public static final String DEFAULT_TYPE16 = "";
	public static final String DEFAULT_TYPE17 = "";
	public static final String DEFAULT_TYPE18 = "";
	public static final String DEFAULT_TYPE19 = "";
	public static final String DEFAULT_TYPE20 = "";
	public static final String DEFAULT_PERSONS = "";
	public static final String DEFAULT_TIME = "";
	public static final String DEFAULT_NOTE = "";
	public static final String DEFAULT_TSEEK = "";
	public static final String DEFAULT_DEVICEBOOK = "";
	/**
	 * This default is a boxed Boolean that is unboxed when passed to getBoolean, so it must not be
	 * null, or getV would throw NullPointerException.
	 */
	public static final Boolean DEFAULT_V = false;

	// instance
	private final SharedPreferences preferences;
	/**
	 * Shared single instance, set on the first getInstance call and reused for the life of the
	 * process.
	 */
	private static UnregisterSettings usettings;

	/**
	 * The first call builds the instance from its context; later calls return that same object and
	 * ignore their context argument, so a call passing context B after one with context A still
	 * reads A's default preferences.
	 */
	public static UnregisterSettings getInstance(Context context) {
		if (usettings == null) {
			usettings = new UnregisterSettings(context);
		}
		return usettings;
	}

	private UnregisterSettings(Context context) {
		// Opens the package's default preferences file, so any other code that uses the same
		// default file sees these keys and can overwrite them.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getStatus() {
		// Before setStatus is ever called this returns "", the default.
		return preferences.getString(PREF_STATUS, DEFAULT_STATUS);
	}

	public void setStatus(String status) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_STATUS, status);
		// commit writes synchronously on the calling thread, so a getter called right after this
		// returns the new value.
		editor.commit();
	}
	
	public String getAddress() {
		return preferences.getString(PREF_ADD, DEFAULT_ADD);
	}
	
	/**
	 * On Android, putString with a null value is the same as removing the key, so setAddress(null)
	 * makes getAddress return "" again.
	 */
	public void setAddress(String address) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_ADD, address);
		editor.commit();
	}
	
	/**
	 * The coordinate is kept as text with no parsing or range check here, so this returns exactly
	 * what setLatu stored, including an empty or non-numeric string.
	 */
	public String getLatu() {
		return preferences.getString(PREF_LATU, DEFAULT_LATU);
	}
	
	public void setLatu(String latu) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_LATU, latu);
		editor.commit();
	}
	
	/**
	 * Same text-only storage as getLatu: the longitude string comes back unchanged, and it is ""
	 * until setLonu runs.
	 */
	public String getLonu() {
		return preferences.getString(PREF_LONU, DEFAULT_LONU);
	}
	
	public void setLonu(String lonu) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_LONU, lonu);
		editor.commit();
	}
	
	public String getType1() {
		return preferences.getString(PREF_TYPE1, DEFAULT_TYPE1);
	}
	
	/**
	 * Each setter makes one editor and one commit, so setting ten type slots in a row does ten
	 * separate disk writes, and earlier ones stay saved even if later calls never happen.
	 */
	public void setType1(String type1) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE1, type1);
		editor.commit();
	}
	
	public String getType2() {
		return preferences.getString(PREF_TYPE2, DEFAULT_TYPE2);
	}
	
	public void setType2(String type2) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE2, type2);
		editor.commit();
	}
	
	public String getType3() {
		return preferences.getString(PREF_TYPE3, DEFAULT_TYPE3);
	}
	
	public void setType3(String type3) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE3, type3);
		editor.commit();
	}
	
	public String getType4() {
		return preferences.getString(PREF_TYPE4, DEFAULT_TYPE4);
	}
	
	public void setType4(String type4) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE4, type4);
		editor.commit();
	}
	
	public String getType5() {
		return preferences.getString(PREF_TYPE5, DEFAULT_TYPE5);
	}
	
	public void setType5(String type5) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE5, type5);
		editor.commit();
	}
	
	public String getType6() {
		return preferences.getString(PREF_TYPE6, DEFAULT_TYPE6);
	}
	
	public void setType6(String type6) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE6, type6);
		editor.commit();
	}
	
	public String getType7() {
		return preferences.getString(PREF_TYPE7, DEFAULT_TYPE7);
	}
	
	public void setType7(String type7) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE7, type7);
		editor.commit();
	}
	
	public String getType8() {
		return preferences.getString(PREF_TYPE8, DEFAULT_TYPE8);
	}
	
	public void setType8(String type8) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE8, type8);
		editor.commit();
	}
	
	public String getType9() {
		return preferences.getString(PREF_TYPE9, DEFAULT_TYPE9);
	}
	
	public void setType9(String type9) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE9, type9);
		editor.commit();
	}
	
	public String getType10() {
		return preferences.getString(PREF_TYPE10, DEFAULT_TYPE10);
	}
	
	public void setType10(String type10) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE10, type10);
		editor.commit();
	}
	
	public String getType11() {
		return preferences.getString(PREF_TYPE11, DEFAULT_TYPE11);
	}
	
	public void setType11(String type11) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE11, type11);
		editor.commit();
	}
	
	public String getType12() {
		return preferences.getString(PREF_TYPE12, DEFAULT_TYPE12);
	}
	
	public void setType12(String type12) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE12, type12);
		editor.commit();
	}
	
	public String getType13() {
		return preferences.getString(PREF_TYPE13, DEFAULT_TYPE13);
	}
	
	public void setType13(String type13) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE13, type13);
		editor.commit();
	}
	
	public String getType14() {
		return preferences.getString(PREF_TYPE14, DEFAULT_TYPE14);
	}
	
	public void setType14(String type14) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE14, type14);
		editor.commit();
	}
	
	public String getType15() {
		return preferences.getString(PREF_TYPE15, DEFAULT_TYPE15);
	}
	
	public void setType15(String type15) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE15, type15);
		editor.commit();
	}
	
	public String getType16() {
		return preferences.getString(PREF_TYPE16, DEFAULT_TYPE16);
	}
	
	public void setType16(String type16) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE16, type16);
		editor.commit();
	}
	
	public String getType17() {
		return preferences.getString(PREF_TYPE17, DEFAULT_TYPE17);
	}
	
	public void setType17(String type17) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE17, type17);
		editor.commit();
	}
	
	public String getType18() {
		return preferences.getString(PREF_TYPE18, DEFAULT_TYPE18);
	}
	
	public void setType18(String type18) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE18, type18);
		editor.commit();
	}
	
	public String getType19() {
		return preferences.getString(PREF_TYPE19, DEFAULT_TYPE19);
	}
	
	public void setType19(String type19) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE19, type19);
		editor.commit();
	}
	
	/**
	 * The last numbered slot; it reads as "" until setType20 stores a value.
	 */
	public String getType20() {
		return preferences.getString(PREF_TYPE20, DEFAULT_TYPE20);
	}
	
	public void setType20(String type20) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TYPE20, type20);
		editor.commit();
	}
	
	public String getPersons() {
		return preferences.getString(PREF_PERSONS, DEFAULT_PERSONS);
	}
	
	public void setPersons(String persons) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_PERSONS, persons);
		editor.commit();
	}
	
	/**
	 * The stored entry name is "booktime", not "time", so any other code reading this value
	 * directly must use PREF_TIME.
	 */
	public String getTime() {
		return preferences.getString(PREF_TIME, DEFAULT_TIME);
	}
	
	public void setTime(String time) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TIME, time);
		editor.commit();
	}
	
	public String getNote() {
		return preferences.getString(PREF_NOTE, DEFAULT_NOTE);
	}
	
	public void setNote(String note) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_NOTE, note);
		editor.commit();
	}
	
	/**
	 * Backed by the entry "timeseek"; the value is returned as stored, without any parsing here.
	 */
	public String getTseek() {
		return preferences.getString(PREF_TSEEK, DEFAULT_TSEEK);
	}
	
	public void setTseek(String tseek) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_TSEEK, tseek);
		editor.commit();
	}
	
	public String getDevicebook() {
		return preferences.getString(PREF_DEVICEBOOK, DEFAULT_DEVICEBOOK);
	}
	
	/**
	 * Stores the string unchanged under "devicebook"; passing null removes the entry, and
	 * getDevicebook then returns "".
	 */
	public void setDevicebook(String devicebook) {
		final Editor editor = preferences.edit();
		editor.putString(PREF_DEVICEBOOK, devicebook);
		editor.commit();
	}
	
	public boolean getV() {
		// Returns false until setV has stored a value, because the entry is missing until then and
		// DEFAULT_V is false.
		return preferences.getBoolean(PREF_V, DEFAULT_V);
	}

	public void setV(boolean v) {
		final Editor editor = preferences.edit();
		editor.putBoolean(PREF_V, v);
		// Commits the boolean synchronously, like the string setters, so getV reflects it as soon
		// as this returns.
		editor.commit();
	}

}
