/*
 * Holds one selectable amount as a string; new instances start unselected.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public class MoneyChooseModel {

    public String value;
    public boolean isSelected;

    public MoneyChooseModel() {}

    public MoneyChooseModel(String value) {
        this.value = value;
    }
}
