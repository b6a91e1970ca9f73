/*
 * Mutable holder of seven String fields, each null until set; receiptno has a setter but no
 * getter.
 */
package com.prilania.parent.models;

/**
 * One fee receipt: year, class, date, number, amount and its view and download URLs.
 */
public class FeeHistory {

    private String year;
    private String classname;
    private String paydate;
    private String receiptno;
    /**
     * amount is text, so it must be parsed before receipts can be summed.
     */
    private String amount;
    /**
     * viewUrl and downloadUrl are separate fields stored as given; neither is derived from the
     * other.
     */
    private String viewUrl;
    private String downloadUrl;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getPaydate() {
        return paydate;
    }

    public void setPaydate(String paydate) {
        this.paydate = paydate;
    }

    public void setReceiptno(String receiptno) {
        this.receiptno = receiptno;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
