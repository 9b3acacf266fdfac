/*
 * Holds one labelled row: a name, a value, an isEditText flag and an optional hint text.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

public class IssueDetailModel {

    public String name;
    public String value;
    public boolean isEditText;
    public String hintText;
    public IssueDetailModel() {}

    public IssueDetailModel(String name, String value, boolean isEditText) {
        this.name = name;
        this.value = value;
        this.isEditText = isEditText;
    }

    /**
     * Only this constructor sets hintText; the three-argument and empty ones leave it null.
     */
    public IssueDetailModel(String name, String value,String hintText, boolean isEditText) {
        this.name = name;
        this.value = value;
        this.hintText = hintText;
        this.isEditText = isEditText;
    }
}
