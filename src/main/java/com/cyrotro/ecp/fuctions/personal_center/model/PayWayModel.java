/*
 * Holds one payment way: a name, an optional account, an int icon and a selection flag.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public class PayWayModel {

    public String wayName;
    public String account;
    public int icon;
    public boolean isSelected;

    public PayWayModel() {}

    /**
     * Each non-empty constructor sets name and icon; account stays null and isSelected false
     * unless the chosen constructor takes them.
     */
    public PayWayModel(String wayName, int icon) {
        this.wayName = wayName;
        this.icon = icon;
    }

    public PayWayModel(String wayName, int icon, boolean isSelected) {
        this.wayName = wayName;
        this.icon = icon;
        this.isSelected = isSelected;
    }

    public PayWayModel(String wayName, int icon, String account) {
        this.wayName = wayName;
        this.icon = icon;
        this.account = account;
    }

    public PayWayModel(String wayName, int icon, String account, boolean isSelected) {
        this.wayName = wayName;
        this.icon = icon;
        this.account = account;
        this.isSelected = isSelected;
    }
}
