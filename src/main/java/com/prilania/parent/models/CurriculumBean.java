package com.prilania.parent.models;

/**
 * One Montessori curriculum: id, name and icon path. The icon path starts as "".
 */
public class CurriculumBean {

    private String id;
    private String curriculumName;
    private String iconPath = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurriculumName() {
        return curriculumName;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
