/*
 * Holds a category's name and number, read from optional JSON keys; a missing key leaves the field
 * at null or 0.
 */
package com.privatix.socialcard.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Category implements Serializable {

    private String name;
    private int number;

    public Category(){

    }

    public String getName() {
        return name;
    }

    public void parseJson(JSONObject catObj) throws JSONException {
        if(catObj.has("name"))
            name = catObj.getString("name");

        if(catObj.has("number"))
            number = catObj.getInt("number");
    }
}
