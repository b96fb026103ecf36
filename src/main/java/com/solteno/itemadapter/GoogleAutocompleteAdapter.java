package com.solteno.itemadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solteno.PlaceJSONParser;
import com.galdavex.netcab.R;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the Places autocomplete suggestions. Each row shows the suggestion's description in
 * R.id.text1, which the item click reads back as the chosen address.
 */
public class GoogleAutocompleteAdapter extends ArrayAdapter<HashMap<String, String>> {

	public GoogleAutocompleteAdapter(Context context, int layoutRes, List<HashMap<String, String>> places) {
		super(context, layoutRes, R.id.text1, places);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = super.getView(position, convertView, parent);
		((TextView) rowView.findViewById(R.id.text1)).setText(getItem(position).get(PlaceJSONParser.KEY_DESCRIPTION));
		return rowView;
	}
}
