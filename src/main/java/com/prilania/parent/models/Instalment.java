/*
 * amount, paid, due and editedAmt are null until set, and paid and editedAmt have setters but no
 * getters.
 */
package com.prilania.parent.models;

/**
 * A selectable item with id and name, also used for fee instalments (amount, date, paid, due). Name and date start as "".
 */
public class Instalment {

    private String id;
    private String name = "";
    private String amount;
    private String date = "";
    private String paid;
    private String due;
    private String editedAmt;
    /**
     * Changes only through setSelected; coordinating the flag across several instalments is up to
     * the code that holds them.
     */
    private boolean selected = false;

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getDue() {
        return due;
    }

    public void setDue(String due) {
        this.due = due;
    }

    public void setEditedAmt(String editedAmt) {
        this.editedAmt = editedAmt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
