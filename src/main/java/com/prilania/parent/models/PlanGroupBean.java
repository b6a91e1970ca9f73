/*
 * Groups one date's PlannerBean entries. The date stays as text, and the list is kept as given by
 * reference, so it is null until set and is shared with whoever passed it.
 */
package com.prilania.parent.models;

import java.util.List;

/**
 * The planned activities of one date.
 */
public class PlanGroupBean {

    private String completedDate;
    private List<PlannerBean> mPlannerBeanList;

    public String getCompletedDate() {
        return completedDate;
    }

    public void setCompletedDate(String completedDate) {
        this.completedDate = completedDate;
    }

    public List<PlannerBean> getmPlannerBeanList() {
        return mPlannerBeanList;
    }

    public void setmPlannerBeanList(List<PlannerBean> mPlannerBeanList) {
        this.mPlannerBeanList = mPlannerBeanList;
    }
}
