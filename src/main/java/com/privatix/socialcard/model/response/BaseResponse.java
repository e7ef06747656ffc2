/*
 * Base for server responses. readJson needs a "response" object, parses it into a ResponseStatus
 * and throws JSONException if that object is missing.
 */
package com.privatix.socialcard.model.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse implements Serializable {

    private ResponseStatus status;

    public final ResponseStatus getStatus() {
        return status;
    }

    public void readJson(JSONObject json) throws JSONException {
        JSONObject obj = json.getJSONObject("response");
        status = new ResponseStatus();
        status.readJson(obj);
    }

}
