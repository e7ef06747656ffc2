/*
 * Serializable snapshot of a location fix (coordinates, time, accuracy, provider) that is
 * persisted as a JSON string in the default SharedPreferences. The isManual flag selects one of
 * two slots, manual_location or last_location, for both load and save, so the two never overwrite
 * each other.
 */
package com.privatix.socialcard.address;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoredLocation implements Serializable {

	private double latitude;
	private double longitude;
	private long time;
	private float accuracy;
	private String provider;
	
	/**
	 * Returns null when the slot has never been saved.
	 */
	public static StoredLocation load(Context context, boolean isManual) {
		return fromPreferences(PreferenceManager.getDefaultSharedPreferences(context), isManual);
	}
	
	public final void save(Context context, boolean isManual) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		try {
			JSONObject serialized = new JSONObject();
			serialized.put("latitude", latitude);
			serialized.put("longitude", longitude);
			serialized.put("time", time);
			serialized.put("accuracy", accuracy);
			// putOpt skips a null provider, so the key is absent and load leaves provider null.
			serialized.putOpt("provider", provider);
			String jsonString = serialized.toString();
			// JSONObject.put throws for NaN or infinite doubles. That exception is rethrown as
			// IllegalStateException before anything is committed.
			editor.putString(isManual ? "manual_location" : "last_location", jsonString);
 	   	} catch(JSONException e) {
			throw new IllegalStateException(e);
		}
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	public static StoredLocation fromLocation(Location location) {
		// A null Location gives a null result.
		if(location == null) {
			return null;
		}
		StoredLocation result = new StoredLocation();
		result.latitude = location.getLatitude();
		result.longitude = location.getLongitude();
		result.accuracy = location.getAccuracy();
		result.provider = location.getProvider();
		result.time = location.getTime();
		return result;
	}  
	
	public final float getAccuracy() {
		return accuracy;
	}
	
	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public final double getLatitude() {
		return latitude;
	}
	
	public final double getLongitude() {
		return longitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public final String getProvider() {
		return provider;
	}

	public final long getTime() {
		return time;
	}
	
	private static StoredLocation fromPreferences(SharedPreferences prefs, boolean isManual) {
		StoredLocation result = null;
		String jsonString = prefs.getString(isManual ? "manual_location" : "last_location", null);
		if(jsonString != null) {
			try {
				// Malformed JSON or a missing latitude, longitude or time throws
				// IllegalStateException instead of returning null.
				JSONObject serialized = new JSONObject(jsonString);
				result = new StoredLocation();
				result.setLatitude(serialized.getDouble("latitude"));
				result.setLongitude(serialized.getDouble("longitude"));
				result.time = serialized.getLong("time");
				// A missing accuracy becomes NaN. LocationComparator's int cast turns a NaN
				// difference into 0, and saving such a location again would throw.
				result.accuracy = (float)serialized.optDouble("accuracy");
				if(serialized.has("provider")) {
					result.provider = serialized.getString("provider");
				}
			} catch(JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return result;
	}
	
}
