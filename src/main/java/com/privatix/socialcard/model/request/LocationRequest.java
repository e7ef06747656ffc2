/*
 * Serializable request body pairing an optional GeoLocation with an optional SavedAddress. toJson
 * writes "loc" and "address" only for the parts that are non-null, so a request with both null
 * gives an empty JSON object.
 */
package com.privatix.socialcard.model.request;

import com.privatix.socialcard.address.SavedAddress;
import com.privatix.socialcard.model.GeoLocation;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationRequest implements Serializable {
    private final GeoLocation location;
    private final SavedAddress address;

    public LocationRequest(GeoLocation location, SavedAddress address) {
        this.location = location;
        this.address = address;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (location != null) {
            json.put("loc", location.toJson());
        }

        if (address != null) {
            json.put("address", address.toJson());
        }

        return json;
    }

}
