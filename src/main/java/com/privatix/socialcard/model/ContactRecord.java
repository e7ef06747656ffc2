/*
 * Holds one contact entry for a place: name, phone, display text and an integer type, each read
 * from an optional JSON key.
 */
package com.privatix.socialcard.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContactRecord implements Serializable {

    private String name;
    private String phone;
    private String display;
    private int type;

    public ContactRecord(){

    }

    public String getName() {
        return name;
    }

    public void parseJson(JSONObject recordObj) throws JSONException {
        if(recordObj.has("name"))
            name = recordObj.getString("name");

        if(recordObj.has("phone"))
            phone = recordObj.getString("phone");

        if(recordObj.has("display"))
            display = recordObj.getString("display");

        // A missing "type" leaves 0, so Place.getPrimaryRecord never picks such a record by type
        // and reaches it only through its first-record fallback.
        if(recordObj.has("type"))
            type = recordObj.getInt("type");
    }

    public String getPhone() {
        return phone;
    }

    public int getType() {
        return type;
    }

    public String getDisplay() {
        return display;
    }
}
