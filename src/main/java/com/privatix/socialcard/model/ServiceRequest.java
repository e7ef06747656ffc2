/*
 * Builds the JSON body of a service request. Setters fill the fields, and toJson writes them out,
 * nesting the location's own JSON under "loc" only when a location was set.
 */
package com.privatix.socialcard.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceRequest implements Serializable {

    private String serviceId;
    private String address;
    private int type;
    private String comment;
    private String platform;
    private GeoLocation location;

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        // putOpt adds comment and address only when they are non-null. put with a null value
        // removes the key in org.json, so a null serviceId or platform is also left out rather
        // than written as JSON null. type is always written, and it is 0 if never set.
        result.putOpt("comment", comment);
        result.put("type", type);
        result.putOpt("address", address);
        result.put("serviceId", serviceId);
        result.put("platform", platform);
        if(location != null)
            result.put("loc", location.toJson());

        return result;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
