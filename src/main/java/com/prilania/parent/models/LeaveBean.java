/*
 * Holds one leave record as four text fields with plain getters and setters. Nothing is parsed or
 * checked, so the dates and status keep whatever string form the caller sets, and every field is
 * null until it is set.
 */
package com.prilania.parent.models;

/**
 * One leave application: dates and status.
 */
public class LeaveBean {

    private String fromDate;
    private String toDate;
    private String addedDate;
    private String status;

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
