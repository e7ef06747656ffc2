/*
 * Indexes a list of WorkTime entries by their day number and iterates them as a full seven-day
 * week through WeekIterator, which reads byDay in place.
 */
package com.privatix.socialcard.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class WeekSchedule implements Serializable, Iterable {

    HashMap byDay;

    public WeekSchedule(List workTimes) {
        fillByDay(workTimes);
    }

    private void fillByDay(List workTimes){
        // A null list throws NullPointerException here. When two entries share a day, the later
        // one in the list replaces the earlier.
        byDay = new HashMap(workTimes.size());
        for(Iterator workTimesIterator = workTimes.iterator(); workTimesIterator.hasNext();) {
            WorkTime workTime = (WorkTime)workTimesIterator.next();
            byDay.put(workTime.getNumberOfDay(), workTime);
        }
    }

    @Override
    public Iterator iterator() {
        return new WeekIterator(this);
    }
}
