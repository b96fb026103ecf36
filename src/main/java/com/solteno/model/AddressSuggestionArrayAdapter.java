package com.solteno.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdavex.netcab.R;
import com.solteno.PlaceJSONParser;

import java.util.HashMap;
import java.util.List;

/**
 * Lists address suggestions in list_item_search rows, either the dispatch server's streets or the
 * Places predictions. A server row's R.id.text1 carries the tag Object[]{position, lat, lon,
 * street}, which the item click reads back; a Places row shows its main text in R.id.text1 and
 * the rest in R.id.tvSubAddress.
 */
public class AddressSuggestionArrayAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private GetNearestAddressByNameResponseArray mStreets;
	/**
	 * Null when the Places reply could not be parsed; the list is then empty.
	 */
	private List<HashMap<String, String>> mPlaces;

	public AddressSuggestionArrayAdapter(Context context, GetNearestAddressByNameResponseArray streets) {
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mStreets = streets;
	}

	public AddressSuggestionArrayAdapter(Context context, List<HashMap<String, String>> places) {
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mPlaces = places;
	}

	@Override
	public int getCount() {
		if (mStreets != null)
			return mStreets.getStreet().length;
		return mPlaces == null ? 0 : mPlaces.size();
	}

	@Override
	public Object getItem(int position) {
		if (mStreets != null)
			return mStreets.getStreet()[position];
		return mPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = mInflater.inflate(R.layout.list_item_search, parent, false);
		TextView text = (TextView) rowView.findViewById(R.id.text1);
		TextView subText = (TextView) rowView.findViewById(R.id.tvSubAddress);

		if (mStreets != null) {
			String street = mStreets.getStreet()[position];
			text.setText(street);
			text.setTag(new Object[] { position, mStreets.getLat()[position], mStreets.getLon()[position], street });
			subText.setText("");
			subText.setVisibility(View.GONE);
		} else {
			HashMap<String, String> place = mPlaces.get(position);
			text.setText(place.get(PlaceJSONParser.KEY_MAIN_TEXT));
			subText.setText(place.get(PlaceJSONParser.KEY_SECONDARY_TEXT));
		}
		return rowView;
	}
}
