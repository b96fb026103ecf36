package com.solteno.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter of the countries a mobile number can be entered for. Each item is
 * {ISO region, name, dial prefix}; the region is what the phone number parser takes as default.
 */
public class PhoneNumberArrayAdapter extends ArrayAdapter<String[]> {

	/**
	 * The first entry is the one selected when the detected country is not in the table.
	 */
	private static final String[][] COUNTRIES = {
			{"RS", "Serbia", "+381"},
			{"HR", "Croatia", "+385"},
			{"BA", "Bosnia and Herzegovina", "+387"},
			{"SI", "Slovenia", "+386"},
			{"ME", "Montenegro", "+382"},
			{"MK", "North Macedonia", "+389"},
			{"HU", "Hungary", "+36"},
			{"DE", "Germany", "+49"},
			{"AT", "Austria", "+43"},
			{"CH", "Switzerland", "+41"},
			{"GB", "United Kingdom", "+44"},
			{"US", "United States", "+1"},
			{"FR", "France", "+33"},
			{"IT", "Italy", "+39"},
			{"TR", "Turkey", "+90"}
	};

	public PhoneNumberArrayAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_item, COUNTRIES);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setLabel(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setLabel(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * The rows show "name (prefix)" instead of the array's toString.
	 */
	private View setLabel(View view, int position) {
		String[] country = getItem(position);
		((TextView) view).setText(country[1] + " (" + country[2] + ")");
		return view;
	}

	/**
	 * Position of the country with the given ISO region code, in any letter case; 0 when the code
	 * is null or not in the table.
	 */
	public int getItemPosition(String countryCode) {
		for (int i = 0; i < COUNTRIES.length; i++) {
			if (COUNTRIES[i][0].equalsIgnoreCase(countryCode)) {
				return i;
			}
		}
		return 0;
	}
}
