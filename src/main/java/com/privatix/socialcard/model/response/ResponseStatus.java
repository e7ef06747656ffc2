/*
 * Status part of a response. "status" is a required integer. "message" is optional and stays null
 * when absent.
 */
package com.privatix.socialcard.model.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseStatus implements Serializable {

    private int status;
    private String message;

    public final int getCode() {
        return status;
    }

    public final void readJson(JSONObject json) throws JSONException {
        status = json.getInt("status");
        // A missing message leaves the field unchanged instead of throwing.
        if (json.has("message")) {
            message = json.getString("message");
        }
    }

    public final String getMessage() {
        return message;
    }
}
