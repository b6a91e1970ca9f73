/*
 * Mutable holder of nine String fields, each with a getter and setter and no logic; unset fields
 * are null.
 */
package com.prilania.parent.models;

/**
 * One child of the parent: ids, name, photo, class and section.
 */
public class Child {

    /**
     * Ids are kept as Strings, so compare them with equals rather than ==.
     */
    private String studentId;
    private String name;
    private String image;
    /**
     * sclass and section are independent of classId and sectionId; setting one does not fill in
     * the other, so code that changes a child's class has to set both.
     */
    private String sclass;
    private String section;
    private String classId;
    private String sectionId;
    /**
     * branchId and classGroup are stored as given, with no link to the class fields.
     */
    private String branchId;
    private String classGroup;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSclass() {
        return sclass;
    }

    public void setSclass(String sclass) {
        this.sclass = sclass;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getClassGroup() {
        return classGroup;
    }

    public void setClassGroup(String classGroup) {
        this.classGroup = classGroup;
    }
}
