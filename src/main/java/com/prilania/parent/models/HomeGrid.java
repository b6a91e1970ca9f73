/*
 * Holds the data one dashboard tile needs; startColor and endColor can be set but cannot be read
 * back through this class.
 */
package com.prilania.parent.models;

/**
 * One dashboard tile: text, icon resource and new-item count. The count starts as "".
 */
public class HomeGrid {

    private String text;
    /**
     * image is an int resource id rather than a path, and it is 0 when never set.
     */
    private int image;
    /**
     * newCnt stays text, so a caller that compares it with a number has to parse it first.
     */
    private String newCnt = "";
    private String startColor;
    private String endColor;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getNewCnt() {
        return newCnt;
    }

    public void setNewCnt(String newCnt) {
        this.newCnt = newCnt;
    }

    public void setStartColor(String startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }
}
