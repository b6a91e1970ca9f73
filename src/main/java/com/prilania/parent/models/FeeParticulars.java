/*
 * Holds one fee line: its id, name and amounts, its stage, the chosen instalment, the pickAmount,
 * dropAmount and pickDropAmount values, an edited amount, a percent, a blocking amount and its
 * Instalment list. Every numeric value is stored as a String exactly as given, so callers parse
 * before any arithmetic, and unset strings stay null. The expanded flag is view state kept
 * alongside the data.
 */
package com.prilania.parent.models;

import java.util.List;

public class FeeParticulars {

    private String feeid;
    private String feename;
    private String feeamount;
    private String totalpaid;
    private String totalbalance;
    private String stageid;
    private String stagename;
    private String opted;
    /**
     * Nothing here checks this value against instalmentList, so keeping it in range is up to the
     * caller.
     */
    private String selectedInst;
    private String pickAmount;
    private String dropAmount;
    private String pickDropAmount;
    /**
     * Independent of feeamount and totalbalance; setting it changes no other field.
     */
    private String editedAmt;
    private String percent;
    private String blockingAmt;
    /**
     * Starts false until setExpanded(true) is called, and no other field derives it.
     */
    private boolean expanded = false;
    /**
     * Holds Instalment items, unlike FeeList, which uses InstalmentNew; it is null until
     * setInstalmentList is called, and the getter returns this same list reference, so changes are
     * shared.
     */
    private List<Instalment> instalmentList;

    public String getFeeid() {
        return feeid;
    }

    public void setFeeid(String feeid) {
        this.feeid = feeid;
    }

    public String getFeename() {
        return feename;
    }

    public void setFeename(String feename) {
        this.feename = feename;
    }

    public String getFeeamount() {
        return feeamount;
    }

    public void setFeeamount(String feeamount) {
        this.feeamount = feeamount;
    }

    public String getTotalpaid() {
        return totalpaid;
    }

    public void setTotalpaid(String totalpaid) {
        this.totalpaid = totalpaid;
    }

    public String getTotalbalance() {
        return totalbalance;
    }

    public void setTotalbalance(String totalbalance) {
        this.totalbalance = totalbalance;
    }

    public String getSelectedInst() {
        return selectedInst;
    }

    public void setSelectedInst(String selectedInst) {
        this.selectedInst = selectedInst;
    }

    public String getStageid() {
        return stageid;
    }

    public void setStageid(String stageid) {
        this.stageid = stageid;
    }

    public String getStagename() {
        return stagename;
    }

    public void setStagename(String stagename) {
        this.stagename = stagename;
    }

    public String getOpted() {
        return opted;
    }

    public void setOpted(String opted) {
        this.opted = opted;
    }

    public String getPickAmount() {
        return pickAmount;
    }

    public void setPickAmount(String pickAmount) {
        this.pickAmount = pickAmount;
    }

    public String getDropAmount() {
        return dropAmount;
    }

    public void setDropAmount(String dropAmount) {
        this.dropAmount = dropAmount;
    }

    public String getPickDropAmount() {
        return pickDropAmount;
    }

    public void setPickDropAmount(String pickDropAmount) {
        this.pickDropAmount = pickDropAmount;
    }

    public String getEditedAmt() {
        return editedAmt;
    }

    public void setEditedAmt(String editedAmt) {
        this.editedAmt = editedAmt;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getBlockingAmt() {
        return blockingAmt;
    }

    public void setBlockingAmt(String blockingAmt) {
        this.blockingAmt = blockingAmt;
    }

    public List<Instalment> getInstalmentList() {
        return instalmentList;
    }

    public void setInstalmentList(List<Instalment> instalmentList) {
        this.instalmentList = instalmentList;
    }
}
