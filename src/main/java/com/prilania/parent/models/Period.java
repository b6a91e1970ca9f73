/*
 * Holds one period as text fields (times, type, subject, period and attendance totals) plus a list
 * of Attendance entries. All values are strings, so the totals must be parsed before they are
 * added or compared, and every field is null until it is set.
 */
package com.prilania.parent.models;

import java.util.List;

/**
 * One period of a school day with its attendance marks.
 */
public class Period {

    private String fromTime;
    private String toTime;
    private String type;
    private String subject;
    private String isAlloted;
    private String period;
    private String totalAtt;
    private String totalPresent;
    private String totalAbsent;
    /**
     * The list is stored and returned as the same reference, not copied, so a caller that changes
     * the list it passed in or got back changes this period's list too.
     */
    private List<Attendance> attList;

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

    public void setIsAlloted(String isAlloted) {
        this.isAlloted = isAlloted;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setTotalAtt(String totalAtt) {
        this.totalAtt = totalAtt;
    }

    public void setTotalPresent(String totalPresent) {
        this.totalPresent = totalPresent;
    }

    public void setTotalAbsent(String totalAbsent) {
        this.totalAbsent = totalAbsent;
    }

    public List<Attendance> getAttList() {
        return attList;
    }

    public void setAttList(List<Attendance> attList) {
        this.attList = attList;
    }
}
