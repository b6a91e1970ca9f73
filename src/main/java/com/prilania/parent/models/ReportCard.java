/*
 * Holds one report card row as eight strings with plain accessors. No field is validated or
 * parsed, so ids and dates keep their text form, and any unset field returns null.
 */
package com.prilania.parent.models;

/**
 * One report card: exam, dates, acknowledgement and download path.
 */
public class ReportCard {

    private String id;
    private String name;
    private String date;
    private String aname;
    private String adate;
    private String viewId;
    private String reportCardId;
    /**
     * Kept as plain text and not parsed as a URI here, so any check of its form falls to whoever
     * uses it, for example before handing it to a downloader.
     */
    private String downloadPath;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAname() {
        return aname;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public String getAdate() {
        return adate;
    }

    public void setAdate(String adate) {
        this.adate = adate;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getReportCardId() {
        return reportCardId;
    }

    public void setReportCardId(String reportCardId) {
        this.reportCardId = reportCardId;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
