/*
 * Holds one sub-account list entry with cost totals as doubles, a string isConfirm and a boolean
 * selection flag.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public class SubAccountModel {
    public String customId;
    public String customName;
    public String username;
    public String carPlateCode;
    public double parkCost;
    public double chargeCost;
    public double totalCost;
    public String isConfirm;
    public String confimDateStr;
    public boolean isSelected;
}
