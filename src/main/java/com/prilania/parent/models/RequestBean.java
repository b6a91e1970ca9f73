/*
 * Holds one support ticket's details as seven strings with plain getters and setters. Ids, dates,
 * status and priority are all text, so ordering or comparing tickets needs parsing by the caller,
 * and nothing is checked when a value is set.
 */
package com.prilania.parent.models;

/**
 * One support ticket.
 */
public class RequestBean {

    private String ticketid;
    private String raisedon;
    private String issuewith;
    private String comment;
    private String status;
    private String priority;
    /**
     * Like every field, this stays null until its setter runs, so readers must allow for a missing
     * value.
     */
    private String closedon;

    public String getTicketid() {
        return ticketid;
    }

    public void setTicketid(String ticketid) {
        this.ticketid = ticketid;
    }

    public String getRaisedon() {
        return raisedon;
    }

    public void setRaisedon(String raisedon) {
        this.raisedon = raisedon;
    }

    public String getIssuewith() {
        return issuewith;
    }

    public void setIssuewith(String issuewith) {
        this.issuewith = issuewith;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getClosedon() {
        return closedon;
    }

    public void setClosedon(String closedon) {
        this.closedon = closedon;
    }
}
