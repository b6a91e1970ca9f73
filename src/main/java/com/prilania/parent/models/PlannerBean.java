/*
 * Holds one planner entry as text fields plus a list of SubTrackBean rows. It is a plain container
 * filled by setters, and a PlanGroupBean gathers several of these for one date.
 */
package com.prilania.parent.models;

import java.util.List;

/**
 * One planned activity: curriculum, module, level and its sub modules.
 */
public class PlannerBean {

    private String id;
    private String batch;
    private String curriculumName;
    private String moduleName;
    private String level;
    /**
     * Unlike TrackWorkBean's list, this one starts null, so callers must set it before they
     * iterate. The setter keeps the given list itself rather than a copy.
     */
    private List<SubTrackBean> mSubTrackBeanList;

    public void setId(String id) {
        this.id = id;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getCurriculumName() {
        return curriculumName;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public List<SubTrackBean> getmSubTrackBeanList() {
        return mSubTrackBeanList;
    }

    public void setmSubTrackBeanList(List<SubTrackBean> mSubTrackBeanList) {
        this.mSubTrackBeanList = mSubTrackBeanList;
    }
}
