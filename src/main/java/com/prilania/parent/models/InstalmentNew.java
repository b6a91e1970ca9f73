/*
 * Groups one instalment's number, total, payment flags and component list; nothing here computes
 * any of these values.
 */
package com.prilania.parent.models;

import java.util.ArrayList;

/**
 * One fee instalment with its total, pay state and components.
 */
public class InstalmentNew {

    private String installNo;
    /**
     * totalAmt is set on its own and is not summed from componentList, so the two can disagree if
     * only one is updated.
     */
    private String totalAmt;
    private boolean paid = false;
    /**
     * canPay is a String, while paid is a boolean that defaults to false.
     */
    private String canPay;
    /**
     * The list passed to setComponentList is kept by reference and returned unchanged; it stays
     * null until set.
     */
    private ArrayList<Component> componentList;

    public String getInstallNo() {
        return installNo;
    }

    public void setInstallNo(String installNo) {
        this.installNo = installNo;
    }

    public String getTotalAmt() {
        return totalAmt;
    }

    public void setTotalAmt(String totalAmt) {
        this.totalAmt = totalAmt;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getCanPay() {
        return canPay;
    }

    public void setCanPay(String canPay) {
        this.canPay = canPay;
    }

    public ArrayList<Component> getComponentList() {
        return componentList;
    }

    public void setComponentList(ArrayList<Component> componentList) {
        this.componentList = componentList;
    }
}
