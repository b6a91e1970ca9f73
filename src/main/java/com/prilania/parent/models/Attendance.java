/*
 * id and type have setters but no getters, while date and attText can be read back; all four are
 * null until set.
 */
package com.prilania.parent.models;

/**
 * One attendance mark of an online-class period.
 */
public class Attendance {

    private String id;
    private String type;
    private String date;
    private String attText;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAttText() {
        return attText;
    }

    public void setAttText(String attText) {
        this.attText = attText;
    }
}
