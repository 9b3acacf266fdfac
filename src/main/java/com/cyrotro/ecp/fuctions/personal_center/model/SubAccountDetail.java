/*
 * Holds one sub-account with its quota, park, charge and total costs as doubles and its
 * transaction list; startQuota is a boolean while isConfirm is a string.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

import java.util.List;

public class SubAccountDetail {

    public String customId;
    public String customName;
    public String username;
    public String carPlateCode;
    public double quota;
    public double parkCost;
    public double chargeCost;
    public double totalCost;
    public String isConfirm;
    public String confimDateStr;
    public boolean startQuota;

    public List<TxRecords> consumDetail;

}
