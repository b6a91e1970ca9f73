package com.prilania.parent.models;

/**
 * One notification: message and date. The message starts as "".
 */
public class NotificationBean {

    private String message = "";
    private String date;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
