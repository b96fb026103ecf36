package com.solteno;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.widget.TextView;

import com.galdavex.netcab.R;

import java.util.List;

/**
 * Looks up the street address of a point with the device geocoder, writes it into the target view
 * and hands it to the callback. The lookup runs on its own thread; the view and the callback are
 * reached through the activity's UI thread.
 */
public class GetLocationByCoordinates {

	public interface GetLocByCoordInterface {
		void onLocationFound(String address);
	}

	private Context context;
	/**
	 * May be null; then only the callback gets the address.
	 */
	private TextView target;
	private Activity activity;
	private GetLocByCoordInterface callback;

	public GetLocationByCoordinates(Context context, TextView target, Activity activity, GetLocByCoordInterface callback) {
		this.context = context;
		this.target = target;
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * With no geocoder, no match or a failed lookup the text is R.string.no_address_found.
	 */
	public void getLocationByCoordinate(final Location location) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = null;
				try {
					if (Geocoder.isPresent()) {
						List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (addresses != null && addresses.size() > 0)
							address = addressText(addresses.get(0));
					}
				} catch (Exception e) {
					Log.d("GetLocationByCoordinates", "getFromLocation", e);
				}
				if (address == null || address.isEmpty())
					address = context.getResources().getString(R.string.no_address_found);

				final String found = address;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (target != null)
							target.setText(found);
						if (callback != null)
							callback.onLocationFound(found);
					}
				});
			}
		}).start();
	}

	/**
	 * The first address line when the geocoder gives one, else street and house number.
	 */
	private static String addressText(Address a) {
		if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null)
			return a.getAddressLine(0);
		if (a.getThoroughfare() == null)
			return null;
		return a.getSubThoroughfare() == null ? a.getThoroughfare() : a.getThoroughfare() + " " + a.getSubThoroughfare();
	}
}
