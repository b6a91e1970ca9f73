/*
 * Mutable holder with no logic; every field is null until set.
 */
package com.prilania.parent.models;

import java.util.List;

/**
 * One uploaded document entry: name, category, description, date and time, and its file paths.
 */
public class DocListBean {

    private String name;
    private String category;
    private String desc;
    private String dateTime;
    /**
     * setFiles keeps the list passed in and getFiles returns that same list, so a change made
     * through either reference shows in the bean; it stays null until set.
     */
    private List<String> files;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }
}
