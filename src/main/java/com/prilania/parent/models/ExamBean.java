/*
 * Mutable holder of five String fields, each with a getter and setter; unset fields are null.
 */
package com.prilania.parent.models;

/**
 * One exam subject row: subject, type, time, date and portions.
 */
public class ExamBean {

    private String subject;
    private String type;
    /**
     * time and date are kept as text exactly as set; no parsing or ordering happens here.
     */
    private String time;
    private String date;
    private String portions;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPortions() {
        return portions;
    }

    public void setPortions(String portions) {
        this.portions = portions;
    }
}
