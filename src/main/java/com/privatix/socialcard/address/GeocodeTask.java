/*
 * Reverse-geocodes one stored location on a background thread and reports the result on the UI
 * thread through an AddressChangeListener. A non-empty result becomes a SavedAddress, which is
 * saved and reported only when it differs from the one already loaded. An empty or failed lookup
 * calls onNoLocation.
 */
package com.privatix.socialcard.address;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public final class GeocodeTask extends AsyncTask {

	private final Context context;
	private final Geocoder geocoder;
	private final StoredLocation location;
	private final AddressChangeListener callback;
	
	public GeocodeTask(Context context, StoredLocation location, AddressChangeListener callback) {
		this.context = context;
		this.location = location;
		this.callback = callback;
    	// The fixed Russian locale sets the language of the returned address text.
    	geocoder = new Geocoder(context, new Locale("ru", "RU"));
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return reverseGeocode();
    }
	
	@Override
	protected final void onPostExecute(Object result) {
		List addresses = (List)result;
		super.onPostExecute(addresses);
 
		if (addresses != null && addresses.size() > 0) {
    		SavedAddress savedAddress = SavedAddress.fromAddresses(addresses);
	        if (!(savedAddress.equals(SavedAddress.load(context, false)))) {
	            savedAddress.save(context, false);
	            callback.onLocationFound(savedAddress);
	        }
		} else {
			callback.onNoLocation();
		}
	}
	
	private List reverseGeocode() {
		List<Address> addresses = null;
        try {
        	// Asks for up to 100 results; any Throwable is logged and leaves the list null, which
        	// onPostExecute treats as no location.
        	addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 100);
        } catch (Throwable t) {
            Log.e(toString(), t.toString(), t);
        }
        return addresses;
    }
	
}
