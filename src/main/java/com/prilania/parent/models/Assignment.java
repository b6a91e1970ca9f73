/*
 * Plain mutable holder with a getter and setter for each of its seven String fields and no logic;
 * each field is null until its setter runs and keeps the value exactly as passed.
 */
package com.prilania.parent.models;

/**
 * One assignment row: date, teacher, content, title or curriculum, and the file and flash audio URLs.
 */
public class Assignment {

    private String date;
    private String teacher;
    private String content;
    /**
     * title and curriculum are separate fields, and setting one leaves the other unchanged, so a
     * reader has to check which one was filled.
     */
    private String title;
    private String curriculum;
    /**
     * url and flashAudio are kept as raw strings, with no parsing or validation.
     */
    private String url;
    private String flashAudio;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCurriculum() {
        return curriculum;
    }

    public void setCurriculum(String curriculum) {
        this.curriculum = curriculum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFlashAudio() {
        return flashAudio;
    }

    public void setFlashAudio(String flashAudio) {
        this.flashAudio = flashAudio;
    }
}
