/*
 * Holds one timetable slot as seven strings with plain accessors. Times and the period number stay
 * as text, so sorting slots by time or period needs parsing, and every field is null until it is
 * set.
 */
package com.prilania.parent.models;

/**
 * One period of a time table day.
 */
public class TimeTable {

    private String id;
    private String fromTime;
    private String toTime;
    private String type;
    private String subject;
    /**
     * Holds text rather than a boolean, so any yes/no test on it is a string comparison made by
     * the caller.
     */
    private String isAlloted;
    private String period;

    public void setId(String id) {
        this.id = id;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIsAlloted() {
        return isAlloted;
    }

    public void setIsAlloted(String isAlloted) {
        this.isAlloted = isAlloted;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
