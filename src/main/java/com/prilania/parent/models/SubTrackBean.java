/*
 * Holds one sub module row as three strings filled by setters, with no checks. PlannerBean and
 * TrackWorkBean each keep lists of these.
 */
package com.prilania.parent.models;

/**
 * One sub module and lesson of a module.
 */
public class SubTrackBean {

    private String subModule;
    private String lesson;
    private String level;

    public String getSubModule() {
        return subModule;
    }

    public void setSubModule(String subModule) {
        this.subModule = subModule;
    }

    public String getLesson() {
        return lesson;
    }

    public void setLesson(String lesson) {
        this.lesson = lesson;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
