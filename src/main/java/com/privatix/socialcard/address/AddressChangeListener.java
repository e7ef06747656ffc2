/*
 * Callback for geocoding results: either no address was found, or there is a new saved address.
 */
package com.privatix.socialcard.address;

public interface AddressChangeListener {
	
	void onNoLocation();
	void onLocationFound(SavedAddress savedAddress);

}
