/*
 * Holds one transaction: order number and time as strings, cost as a double, codes as ints.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public class TxRecords {
    public String orderNum;
    public int userType;
    public double cost;
    public int costType;
    public String orderTime;
    public int orderStatus;
}
