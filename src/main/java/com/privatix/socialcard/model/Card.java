/*
 * Parses one card from a JSON object into an id, an optional type and name, and a list of Place
 * services, each filled by Place.parseJson in array order. Static tables map card ids to header,
 * pin and selected-pin drawable resource ids, keyed by boxed long values. Unknown ids fall back to
 * the grey header, or to -1 for either pin. Instances start empty from the no-argument constructor
 * and get their data only through parseJson.
 */
package com.privatix.socialcard.model;

import com.privatix.socialcard.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Card implements Serializable {

    private String name;
    private long id;
    private int type;
    private List services;

    /**
     * Keys are stored as Long (1L, 2L, …), so a lookup only matches when the key is a long; the
     * static getters take a long parameter, which boxes to a matching Long.
     */
    private static HashMap headerResIds;
    private static HashMap pinResIds;
    private static HashMap pinSelectedResIds;

    static {
        headerResIds = new HashMap();
        headerResIds.put(1L, R.drawable.card_header_red);
        headerResIds.put(2L, R.drawable.card_header_grey);

        pinResIds = new HashMap();
        pinResIds.put(1L, R.drawable.pin_health);
        pinResIds.put(2L, R.drawable.pin_protect);
        pinResIds.put(3L, R.drawable.pin_housing);
        pinResIds.put(4L, R.drawable.pin_sos);
        pinResIds.put(5L, R.drawable.pin_connect);
        pinResIds.put(6L, R.drawable.pin_edu);

        pinSelectedResIds = new HashMap();
        pinSelectedResIds.put(1L, R.drawable.pin_health_02);
        pinSelectedResIds.put(2L, R.drawable.pin_protect_02);
        pinSelectedResIds.put(3L, R.drawable.pin_housing_02);
        pinSelectedResIds.put(4L, R.drawable.pin_sos_02);
        pinSelectedResIds.put(5L, R.drawable.pin_connect_02);
        pinSelectedResIds.put(6L, R.drawable.pin_edu_02);
    }

    public Card(){

    }

    public static int getHeaderResId(long cardId){
        if(headerResIds.containsKey(cardId)){
            return (Integer) headerResIds.get(cardId);
        }
        else {
            // Any id without an entry, for example 3, gets the grey header, the same one id 2 maps
            // to.
            return R.drawable.card_header_grey;
        }
    }

    public static int getPinResId(long cardId){
        if(pinResIds.containsKey(cardId)){
            return (Integer) pinResIds.get(cardId);
        }

        // -1 means there is no pin for this id, the same value Place uses for a pin that was never
        // set.
        return -1;
    }

    public static int getPinSelectedResId(long cardId){
        if(pinSelectedResIds.containsKey(cardId)){
            return (Integer) pinSelectedResIds.get(cardId);
        }

        return -1;
    }

    public long getId() {
        return id;
    }

    public void parseJson(JSONObject cardObj) throws JSONException {
        // "id" is required, and getLong throws JSONException when it is absent. The other keys are
        // optional; when one is missing, its field keeps its default of 0 or null.
        id = cardObj.getLong("id");
        if(cardObj.has("type"))
            type = cardObj.getInt("type");

        if(cardObj.has("name"))
            name = cardObj.getString("name");

        if(cardObj.has("services")){
            JSONArray servicesArray = cardObj.getJSONArray("services");
            // When "services" is absent the list stays null rather than empty, so getServices can
            // return null.
            services = new ArrayList(servicesArray.length());
            for(int i = 0; i < servicesArray.length(); i++){
                JSONObject serviceObj = servicesArray.getJSONObject(i);
                Place place = new Place();
                place.parseJson(serviceObj);
                services.add(place);
            }
        }
    }

    public String getName() {
        return name;
    }

    public List getServices() {
        return services;
    }
}
