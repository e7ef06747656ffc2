/*
 * Starts and stops location tracking for one AddressChangeListener. start() first geocodes a
 * stored location that has no saved address yet, so the listener can get an address before any new
 * fix arrives. It then registers one LocationChangeListener with both the GPS and network
 * providers. stop() unregisters that listener and cancels the startup geocode if it is still
 * running.
 */
package com.privatix.socialcard.address;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;

public final class LocationProvider {

	private final LocationManager locationManager;
	private final LocationListener locationListener;
	private final AddressChangeListener callback;
	private final Context context;
	
	private GeocodeTask geocodeTask;

	public LocationProvider(Context context, AddressChangeListener callback) {
		this.context = context;
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		this.callback = callback;
		this.locationListener = new LocationChangeListener(context, callback);
	}

	public final void start() {
		StoredLocation lastLocation = StoredLocation.load(context, false);
		SavedAddress lastAddress = SavedAddress.load(context, false);
		if(lastLocation != null && lastAddress == null) {
		    geocodeTask = new GeocodeTask(context, lastLocation, callback);
	        geocodeTask.execute();
		}
	    // Updates arrive at most every 60 s and only after 300 m of movement. Both providers feed
	    // the same listener, which picks between their fixes.
	    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000/* 1 min */, 300f/* 300 m */, locationListener);
	    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 300f, locationListener);
	}
	
	public final void stop() {
	    locationManager.removeUpdates(locationListener);
	    if(geocodeTask != null && geocodeTask.getStatus() != AsyncTask.Status.FINISHED) {
	    	geocodeTask.cancel(true);
	    }
	}
}
