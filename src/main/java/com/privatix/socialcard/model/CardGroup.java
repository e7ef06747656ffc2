/*
 * Parses a card group from JSON, with a required id and a required "cards" array turned into Card
 * objects through Card.parseJson. A static table maps group ids 1 and 2 to icon drawables.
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

public final class CardGroup implements Serializable {

    private long id;
    private List cards;

    private static HashMap iconResIds;

    static {
        iconResIds = new HashMap();
        iconResIds.put(1L, R.drawable.extreme_icon);
        iconResIds.put(2L, R.drawable.home_icon);
    }

    public CardGroup(){

    }

    public static int getIconResId(long id){
        Integer r = (Integer)iconResIds.get(id);
        // Unknown ids return 0, the null resource id: an ImageView given it shows no icon.
        if(r == null)
            return 0;

        return r;
    }

    public long getId() {
        return id;
    }

    public void parseJson(JSONObject cardGroupObj) throws JSONException {
        id = cardGroupObj.getLong("id");
        JSONArray cardsArray = cardGroupObj.getJSONArray("cards");
        // The list is assigned before the loop, so a JSONException from any card leaves it holding
        // only the cards parsed up to that point.
        cards = new ArrayList(cardsArray.length());
        for(int i = 0; i < cardsArray.length(); i++){
            JSONObject cardObj = cardsArray.getJSONObject(i);
            Card card = new Card();
            card.parseJson(cardObj);
            cards.add(card);
        }
    }

    public List getCards() {
        return cards;
    }
}
