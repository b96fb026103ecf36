package com.solteno.util;

import java.util.Locale;

/**
 * Finds the user's country as an ISO 3166 region code, e.g. "RS", from the device locale, and
 * reports it to the listener as soon as it is constructed. Nothing is reported when the locale
 * names no country.
 */
public class CountryCodeDetector {

	public interface CountryCodeDetectorInterface {
		void countryCodeDetected(String countryCode);
	}

	public CountryCodeDetector(CountryCodeDetectorInterface listener) {
		String countryCode = Locale.getDefault().getCountry();
		if (!countryCode.isEmpty())
			listener.countryCodeDetected(countryCode.toUpperCase(Locale.US));
	}
}
