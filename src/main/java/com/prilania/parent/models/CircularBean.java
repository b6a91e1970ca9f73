/*
 * Mutable holder of eight String fields, each with a getter and setter and null until set.
 */
package com.prilania.parent.models;

/**
 * One circular: id, title, category, description, date, PDF path and acknowledgement state.
 */
public class CircularBean {

    private String id;
    private String title;
    private String categ;
    private String desc;
    /**
     * date is kept as text and is not parsed here.
     */
    private String date;
    /**
     * pdf holds the path exactly as given; nothing here turns it into a full URL.
     */
    private String pdf;
    /**
     * ack and ackdate are set separately, and nothing here keeps them consistent, so code that
     * records an acknowledgement has to set both.
     */
    private String ack;
    private String ackdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCateg() {
        return categ;
    }

    public void setCateg(String categ) {
        this.categ = categ;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getAck() {
        return ack;
    }

    public void setAck(String ack) {
        this.ack = ack;
    }

    public String getAckdate() {
        return ackdate;
    }

    public void setAckdate(String ackdate) {
        this.ackdate = ackdate;
    }
}
