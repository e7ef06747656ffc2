/*
 * Holds one day's opening hours: a day number read from "n", where 0 is Monday as findForToday
 * computes it, and a period string read from "t". Static tables map day numbers 0 to 6 to an icon
 * drawable and a text view id. findForToday picks today's entry from a list, and clone lets
 * callers renumber a copy without touching the original.
 */
package com.privatix.socialcard.model;

import com.privatix.socialcard.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class WorkTime implements Serializable, Cloneable {

    private int numberOfDay;
    private String period;

    static final private int[] dayIconResIds;
    static {
        dayIconResIds = new int[7];
        dayIconResIds[0] = R.drawable.workday_01;
        dayIconResIds[1] = R.drawable.workday_02;
        dayIconResIds[2] = R.drawable.workday_03;
        dayIconResIds[3] = R.drawable.workday_04;
        dayIconResIds[4] = R.drawable.workday_05;
        dayIconResIds[5] = R.drawable.workday_06;
        dayIconResIds[6] = R.drawable.workday_07;
    }

    static final private int[] dayTextResIds;
    static {
        dayTextResIds = new int[7];
        dayTextResIds[0] = R.id.work_time_1;
        dayTextResIds[1] = R.id.work_time_2;
        dayTextResIds[2] = R.id.work_time_3;
        dayTextResIds[3] = R.id.work_time_4;
        dayTextResIds[4] = R.id.work_time_5;
        dayTextResIds[5] = R.id.work_time_6;
        dayTextResIds[6] = R.id.work_time_7;
    }

    public WorkTime(){

    }

    public static int getIconResId(WorkTime workTime){
        // Only the upper bound is checked: day 7 and above throw IllegalStateException, while a
        // negative day reaches the array index and throws ArrayIndexOutOfBoundsException.
        if(workTime.numberOfDay >= dayIconResIds.length){
            throw new IllegalStateException("No such resId for this number of day");
        }
        return dayIconResIds[workTime.numberOfDay];
    }

    public static WorkTime findForToday(List workTimes){
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 2 maps Monday to 0 and
        // Saturday to 5, and leaves Sunday at -1, which the next step wraps to 6.
        int dayOfWeek = Calendar.getInstance(Locale.ENGLISH).get(Calendar.DAY_OF_WEEK) - 2;
        if(dayOfWeek < 0){
            dayOfWeek = 7 + dayOfWeek;
        }

        // When no entry matches today, result is left holding the last entry in the list, which is
        // cloned and renumbered. For entries for days 0 to 4 on a Sunday, this returns a copy of
        // day 4's period numbered 6. An empty list leaves result null, so clone throws
        // NullPointerException.
        WorkTime result = null;
        for(Iterator iterator = workTimes.iterator(); iterator.hasNext();) {
            result = (WorkTime) iterator.next();
            if(result.numberOfDay == dayOfWeek)
                return result;
        }

        result = result.clone();
        result.numberOfDay = dayOfWeek;

        return result;
    }

    public static int getTextResId(WorkTime workTime){
        // The same bounds rule applies as in getIconResId.
        if(workTime.numberOfDay >= dayTextResIds.length){
            throw new IllegalStateException("No such resId for this number of day");
        }
        return dayTextResIds[workTime.numberOfDay];
    }

    public int getNumberOfDay() {
        return numberOfDay;
    }

    public void setNumberOfDay(int numberOfDay) {
        this.numberOfDay = numberOfDay;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void parseJson(JSONObject workTimeObj) throws JSONException {
        // "n" is required and throws JSONException when absent; a missing "t" leaves period null.
        numberOfDay = workTimeObj.getInt("n");
        if(workTimeObj.has("t"))
            period = workTimeObj.getString("t");
    }

    public String getPeriod() {
        return period;
    }

    @Override
    public WorkTime clone(){
        WorkTime workTime = new WorkTime();
        workTime.numberOfDay = this.numberOfDay;
        workTime.period = this.period;

        return workTime;
    }

    @Override
    public String toString(){
        return "WorkTime{numberOfDay=" + numberOfDay +
                ", period='" + period + "'}";
    }
}
