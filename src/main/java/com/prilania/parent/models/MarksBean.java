/*
 * Holds one subject's row as four strings with plain accessors. Marks and total are text, not
 * numbers, so any sum or comparison must parse them first, and unset fields stay null.
 */
package com.prilania.parent.models;

/**
 * One subject's marks in a result.
 */
public class MarksBean {

    private String subject;
    private String marks;
    private String total;
    private String result;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
