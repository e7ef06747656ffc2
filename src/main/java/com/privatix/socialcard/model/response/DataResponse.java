/*
 * Response that has both the parent's "response" status and a "data" object, which it parses into
 * a SectionList.
 */
package com.privatix.socialcard.model.response;

import org.json.JSONException;
import org.json.JSONObject;

public class DataResponse extends BaseResponse {
    private SectionList data;

    @Override
    public final void readJson(JSONObject json) throws JSONException {
        // The status is parsed first, so a missing "response" fails before "data" is read.
        super.readJson(json);

        JSONObject obj = json.getJSONObject("data");
        data = new SectionList();
        data.readJson(obj);
    }

    public final SectionList getData() {
        return data;
    }
}
