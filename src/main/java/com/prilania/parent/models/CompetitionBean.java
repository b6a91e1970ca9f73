/*
 * Mutable holder of six String fields with getters and setters and no logic; each is null until
 * set.
 */
package com.prilania.parent.models;

/**
 * One competition: name, description, last date and the parent's answer.
 */
public class CompetitionBean {

    private String id;
    private String name;
    private String desc;
    /**
     * accepted, acceptedDateTime and lastDate are stored as text; nothing here parses the dates or
     * checks acceptance against lastDate.
     */
    private String accepted;
    private String acceptedDateTime;
    private String lastDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAccepted() {
        return accepted;
    }

    public void setAccepted(String accepted) {
        this.accepted = accepted;
    }

    public String getAcceptedDateTime() {
        return acceptedDateTime;
    }

    public void setAcceptedDateTime(String acceptedDateTime) {
        this.acceptedDateTime = acceptedDateTime;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }
}
