/*
 * Walks a WeekSchedule through days 0 to 6, yielding exactly seven WorkTime objects by reading the
 * schedule's byDay map directly.
 */
package com.privatix.socialcard.model;

import java.util.Iterator;

final class WeekIterator implements Iterator {

    private WorkTime lastWorkTime;
    private WeekSchedule schedule;
    private int day;

    WeekIterator(WeekSchedule schedule) {
        this.schedule = schedule;
        // next increments before the lookup, so starting at -1 makes the first call read day 0,
        // and hasNext stops after day 6.
        this.day = -1;
    }

    @Override
    public boolean hasNext(){
        return day < 6;
    }

    @Override
    public Object next() {
        day++;
        // day boxes to an Integer, which matches the Integer keys WeekSchedule stores from
        // getNumberOfDay.
        WorkTime workTime = (WorkTime) schedule.byDay.get(day);
        if(workTime != null){
            lastWorkTime = workTime;
        }
        else {
            if(lastWorkTime != null){
                // A missing day copies the most recent earlier entry; cloning keeps the stored
                // entry's day number intact. With entries for days 0 and 3 only, the results are
                // day 0, copies of day 0 for days 1 and 2, day 3, then copies of day 3 for days 4
                // to 6.
                workTime = lastWorkTime.clone();
                workTime.setNumberOfDay(day);
            }
            else {
                workTime = new WorkTime();
                workTime.setNumberOfDay(day);
                // Days before the first entry get a "--" period placeholder.
                workTime.setPeriod("--");
            }
        }

        return workTime;
    }

    @Override
    public void remove() {
        throw new IllegalStateException("Not implemented");
    }
}
