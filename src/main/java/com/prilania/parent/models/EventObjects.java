/*
 * Mutable holder shared by calendar events (message, fromDate, toDate, categ, classes) and
 * attendance days (date and the present, late, early, special, competition and holiday fields). A
 * bean filled for one use leaves the other use's fields at their defaults.
 */
package com.prilania.parent.models;

import java.util.Date;

/**
 * One calendar event or one attendance day. Every String field starts as "".
 */
public class EventObjects {

    /**
     * Because of these defaults, a getter returns an empty string rather than null for a field
     * never set, so isEmpty works without a null check unless a setter was passed null.
     */
    private String message = "";
    /**
     * The Date fields have no default and stay null until set; each Date is stored by reference,
     * so mutating it afterwards also changes this object.
     */
    private Date fromDate;
    private Date toDate;
    private String categ = "";
    private String classes = "";
    private Date date;
    private String present = "";
    private String late = "";
    /**
     * lateTime, earlyTime, specialTime and holidayName have setters but no getters, so their
     * values cannot be read back through this class.
     */
    private String lateTime = "";
    private String early = "";
    private String earlyTime = "";
    private String special = "";
    private String specialTime = "";
    private String compName = "";
    private String holiday = "";
    private String holidayName = "";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public String getCateg() {
        return categ;
    }

    public void setCateg(String categ) {
        this.categ = categ;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getPresent() {
        return present;
    }

    public void setPresent(String present) {
        this.present = present;
    }

    public String getLate() {
        return late;
    }

    public void setLate(String late) {
        this.late = late;
    }

    public void setLateTime(String lateTime) {
        this.lateTime = lateTime;
    }

    public String getEarly() {
        return early;
    }

    public void setEarly(String early) {
        this.early = early;
    }

    public void setEarlyTime(String earlyTime) {
        this.earlyTime = earlyTime;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public void setSpecialTime(String specialTime) {
        this.specialTime = specialTime;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public void setHolidayName(String holidayName) {
        this.holidayName = holidayName;
    }
}
