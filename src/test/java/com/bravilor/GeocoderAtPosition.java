package com.bravilor;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The geocoding service: any position is at the postal code a test sets (an empty one: an address without a postal
 * code); none set, no address (as Robolectric's own shadow, which keeps its addresses per instance while the screens
 * make their own).
 */
@Implements(Geocoder.class)
public class GeocoderAtPosition {
	static String postalCode;

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		if (postalCode == null)
			return Collections.emptyList();
		Address address = new Address(Locale.FRANCE);
		address.setPostalCode(postalCode.isEmpty() ? null : postalCode);
		return Collections.singletonList(address);
	}
}
