/*
 * Parses a service location from JSON. The string id is required, while name and address are
 * optional. An optional "loc" object becomes a GeoLocation, "category" becomes a Category, and the
 * "workTime" and "records" arrays become lists of WorkTime and ContactRecord; each nested value
 * goes through its own parseJson. The favorite flag and pin resource id are not read from JSON, so
 * callers set them after parsing. getPrimaryRecord chooses which of the parsed contacts to show
 * first.
 */
package com.privatix.socialcard.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Place implements Serializable {

    private String id;
    private String name;
    private boolean favorite;
    private GeoLocation location;
    private String address;
    private Category category;
    private ArrayList workTimes;
    private ArrayList records;
    /**
     * The pin's drawable resource id; -1 means none has been set yet.
     */
    private int pinResId = -1;

    public Category getCategory() {
        return category;
    }

    public Place(){

    }

    public void setPinResId(int pinResId){
        this.pinResId = pinResId;
    }

    public void parseJson(JSONObject placeObj) throws JSONException {
        // "id" is the only required key; getString throws JSONException when it is missing.
        id = placeObj.getString("id");

        if(placeObj.has("name"))
            name = placeObj.getString("name");

        if(placeObj.has("loc")){
            location = new GeoLocation();
            location.parseJson(placeObj.getJSONObject("loc"));
        }

        if(placeObj.has("address"))
            address = placeObj.getString("address");

        if(placeObj.has("category")){
            JSONObject categoryObj = placeObj.getJSONObject("category");
            category = new Category();
            category.parseJson(categoryObj);
        }

        // A missing "workTime" leaves workTimes null. WeekSchedule and WorkTime.findForToday both
        // iterate the list they receive, so they need a non-null list.
        if (placeObj.has("workTime")){
            JSONArray workTimesArray = placeObj.getJSONArray("workTime");
            workTimes = new ArrayList(workTimesArray.length());
            for(int j = 0; j < workTimesArray.length(); j++){
                JSONObject workTimeObj = workTimesArray.getJSONObject(j);
                WorkTime workTime = new WorkTime();
                workTime.parseJson(workTimeObj);
                workTimes.add(workTime);
            }
        }

        if (placeObj.has("records")){
            JSONArray recordsArray = placeObj.getJSONArray("records");
            // As with work times, a missing "records" leaves this list null, not empty.
            records = new ArrayList(recordsArray.length());
            for(int j = 0; j < recordsArray.length(); j++){
                JSONObject recordObj = recordsArray.getJSONObject(j);
                ContactRecord record = new ContactRecord();
                record.parseJson(recordObj);
                records.add(record);
            }
        }
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Returns the first record whose type is 1, otherwise the first record of any type, otherwise
     * null. For record types [2, 1, 1] it returns the second record, and for [2, 3] the first.
     */
    public ContactRecord getPrimaryRecord(){
        if(records != null){
            for(Iterator iterator = records.iterator(); iterator.hasNext();) {
                ContactRecord record = (ContactRecord) iterator.next();
                if(record.getType() == 1){
                    return record;
                }
            }

            if(records.size() > 0){
                return (ContactRecord)records.get(0);
            }
        }

        return null;
    }

    public GeoLocation getLocation() {
        return location;
    }

    public int getPinResId() {
        return pinResId;
    }

    public List getWorkTimes() {
        return workTimes;
    }

    public List getRecords() {
        return records;
    }

    public String getAddress() {
        return address;
    }
}
