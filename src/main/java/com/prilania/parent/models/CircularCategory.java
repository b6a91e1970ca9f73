/*
 * Holds id, name and ackCount as Strings, each null until set.
 */
package com.prilania.parent.models;

/**
 * One circular category with its acknowledgement count.
 */
public class CircularCategory {

    private String id;
    private String name;
    /**
     * ackCount is text and must be parsed before any arithmetic; Integer.parseInt throws on a null
     * or non-numeric value.
     */
    private String ackCount;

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

    public String getAckCount() {
        return ackCount;
    }

    public void setAckCount(String ackCount) {
        this.ackCount = ackCount;
    }
}
