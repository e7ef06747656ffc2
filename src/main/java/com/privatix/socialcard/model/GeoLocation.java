/*
 * Holds a latitude/longitude pair that round-trips through JSON under "lat" and "lon" and converts
 * to a maps GeoPoint.
 */
package com.privatix.socialcard.model;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoLocation implements Serializable {

    private double lat;
    private double lon;

    public GeoLocation(){

    }

    public GeoLocation(double lat, double lon){
        this.lat = lat;
        this.lon = lon;
    }

    public GeoPoint toGeoPoint() {
        // GeoPoint takes integer microdegrees. Multiplying by 1E6 and casting truncates toward
        // zero, so 12.5 becomes 12500000.
        return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
    }

    public void parseJson(JSONObject obj) throws JSONException {
        // Both keys are required, and getDouble throws JSONException if either is missing or can't
        // be read as a number.
        lat = obj.getDouble("lat");
        lon = obj.getDouble("lon");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        result.put("lat", lat);
        result.put("lon", lon);

        return result;
    }
}
