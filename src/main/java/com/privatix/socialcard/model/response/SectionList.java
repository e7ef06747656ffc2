/*
 * Holds the section list of a data response. readJson turns each element of the required
 * "sections" array into a CardGroup.
 */
package com.privatix.socialcard.model.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.privatix.socialcard.model.CardGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SectionList implements Serializable {

    /**
     * Null until readJson runs. After that it holds one CardGroup per array element, in array
     * order.
     */
    private List sections;

    public final List getSections() {
        return sections;
    }

    public final void readJson(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("sections");
        // Sized to the array length. An empty array gives an empty list.
        sections = new ArrayList(array.length());

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            CardGroup model = new CardGroup();
            model.parseJson(obj);
            sections.add(model);
        }
    }

}
