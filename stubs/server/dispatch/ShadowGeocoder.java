// Stand-in for the device's geocoder (android.location.Geocoder), whose backend is the phone's own
// service and is not rebuilt: a Robolectric shadow, registered for every run in robolectric.properties,
// that answers from the dispatch stand-in's address book, so that the map, Places and the geocoder agree.
package dispatch;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {
	// A point farther than this from every address has none.
	static final double NEAR_KM = 0.5;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	// The nearest address within NEAR_KM, or none.
	@Implementation
	protected List<Address> getFromLocation(double lat, double lon, int max) {
		List<Address> found = new ArrayList<>();
		DispatchServer.Place p = DispatchServer.nearest(lat, lon);
		if (max > 0 && DispatchServer.km(lat, lon, p.lat, p.lon) <= NEAR_KM) found.add(address(p));
		return found;
	}

	// The addresses whose street the name begins with, in any case.
	@Implementation
	protected List<Address> getFromLocationName(String name, int max) {
		List<Address> found = new ArrayList<>();
		String n = name.trim().toLowerCase(Locale.ROOT);
		for (DispatchServer.Place p : DispatchServer.ADDRESSES)
			if (found.size() < max && n.startsWith(p.street.toLowerCase(Locale.ROOT))) found.add(address(p));
		return found;
	}

	private static Address address(DispatchServer.Place p) {
		Address a = new Address(Locale.ROOT);
		a.setAddressLine(0, p.description());
		a.setLatitude(p.lat);
		a.setLongitude(p.lon);
		return a;
	}
}
