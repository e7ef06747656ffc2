/*
 * Receives fixes from LocationManager and keeps the best one persisted as the non-manual
 * StoredLocation. It starts reverse geocoding for each fix that replaces the stored one. At most
 * one geocode task started here runs at a time, because an unfinished one is cancelled before the
 * next starts. The provider status callbacks do nothing.
 */
package com.privatix.socialcard.address;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;

public final class LocationChangeListener implements LocationListener {

	private GeocodeTask geocodeTask;
	
	private final Context context;
	private final AddressChangeListener callback;

	public LocationChangeListener(Context context, AddressChangeListener callback) {
		this.context = context;
		this.callback = callback;
	}	 
	
	@Override
	public final void onLocationChanged(Location location) {
		if(location == null) {
			return;
		}
		
		StoredLocation lastLocation = StoredLocation.load(context, false);
		
		StoredLocation currentLocation = StoredLocation.fromLocation(location);
        // Fixes that LocationComparator rejects are dropped, with no save and no geocoding.
        if (LocationComparator.isBetterLocation(currentLocation, lastLocation)) {
        	currentLocation.save(context, false);
        	if(geocodeTask != null && geocodeTask.getStatus() != AsyncTask.Status.FINISHED) {
        		geocodeTask.cancel(true);
        	}
        	geocodeTask = new GeocodeTask(context, currentLocation, callback);
        	geocodeTask.execute();
        }
	}

	@Override
	public final void onProviderDisabled(String provider) {
		
	}

	@Override
	public final void onProviderEnabled(String provider) {
		
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
