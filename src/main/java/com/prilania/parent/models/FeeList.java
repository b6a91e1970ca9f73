/*
 * Holds one fee summary: amounts, dates and names are kept as strings exactly as set, along with a
 * boolean paid flag and an optional list of InstalmentNew entries. It does no parsing, arithmetic
 * or validation, so callers convert amount strings to numbers themselves and keep grandTotal,
 * totalPaid and totalBalance consistent.
 */
package com.prilania.parent.models;

import java.util.ArrayList;

public class FeeList {

    private String grandTotal;
    private String feeAmt;
    private String totalPaid;
    private String totalBalance;
    private String stage;
    private String  opted;
    private String  canPay;
    private String  feesPaid;
    private String  lastDate;
    private String  className;
    private String  yearName;
    /**
     * Unlike the string fields, which start null, this flag starts false.
     */
    private boolean isPaid;
    /**
     * Null until setInstalments is called, so callers must check for null before iterating.
     */
    private ArrayList<InstalmentNew> instalments = null;

    public String getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getFeeAmt() {
        return feeAmt;
    }

    public void setFeeAmt(String feeAmt) {
        this.feeAmt = feeAmt;
    }

    public String getTotalPaid() {
        return totalPaid;
    }

    public void setTotalPaid(String totalPaid) {
        this.totalPaid = totalPaid;
    }

    public String getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getOpted() {
        return opted;
    }

    public void setOpted(String opted) {
        this.opted = opted;
    }

    public String getCanPay() {
        return canPay;
    }

    public void setCanPay(String canPay) {
        this.canPay = canPay;
    }

    public String getFeesPaid() {
        return feesPaid;
    }

    public void setFeesPaid(String feesPaid) {
        this.feesPaid = feesPaid;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getYearName() {
        return yearName;
    }

    public void setYearName(String yearName) {
        this.yearName = yearName;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by every holder of this
     * FeeList.
     */
    public ArrayList<InstalmentNew> getInstalments() {
        return instalments;
    }

    public void setInstalments(ArrayList<InstalmentNew> instalments) {
        this.instalments = instalments;
    }
}
