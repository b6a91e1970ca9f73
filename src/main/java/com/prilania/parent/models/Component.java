/*
 * Holds a fee name and an amount, both Strings that are null until set.
 */
package com.prilania.parent.models;

/**
 * One fee component: name and amount.
 */
public class Component {

    private String feeName;
    /**
     * amount is text, so it must be parsed before totals can be computed.
     */
    private String amount;

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
