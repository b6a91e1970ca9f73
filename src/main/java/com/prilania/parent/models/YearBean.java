/*
 * Holds one year's id and name as strings with plain accessors; both are null until set.
 */
package com.prilania.parent.models;

/**
 * One academic year: id and name.
 */
public class YearBean {

    private String id;
    private String name;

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
}
