/*
 * Holds one completed module as text fields plus its sub module rows, filled by setters. The
 * completed date stays a string, so grouping or ordering by date needs the caller to parse it.
 */
package com.prilania.parent.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One completed module with its sub modules. The sub module list starts empty.
 */
public class TrackWorkBean {

    private String id;
    private String batch;
    private String completedDate;
    private String curriculumName;
    private String moduleName;
    private String level;
    /**
     * Starting with an empty list lets a caller add rows through the getter without a null check.
     * The setter swaps in the given list itself, which may be null, and later changes made to that
     * list show here.
     */
    private List<SubTrackBean> mSubTrackBeanList = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getCompletedDate() {
        return completedDate;
    }

    public void setCompletedDate(String completedDate) {
        this.completedDate = completedDate;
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
