/*
 * Describes an exam together with one of its tests, plus a selected flag that a list can toggle;
 * the four start and end values have setters but no getters.
 */
package com.prilania.parent.models;

/**
 * One exam and test pair offered for selection.
 */
public class ExamListBean {

    private String examId;
    private String testId;
    private String examName;
    private String testName;
    private String examStart;
    private String examEnd;
    private String testStart;
    private String testEnd;
    /**
     * Starts false and changes only through setSelected; nothing here clears the flag on other
     * instances, so keeping a single selection across a list is left to the code that holds the
     * list.
     */
    private boolean selected = false;

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setExamStart(String examStart) {
        this.examStart = examStart;
    }

    public void setExamEnd(String examEnd) {
        this.examEnd = examEnd;
    }

    public void setTestStart(String testStart) {
        this.testStart = testStart;
    }

    public void setTestEnd(String testEnd) {
        this.testEnd = testEnd;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
