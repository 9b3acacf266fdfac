/*
 * Holds a float soc together with amount, money, duration, status and message, all kept as
 * strings.
 */
package com.cyrotro.ecp.fuctions.order.model;

public class SocModel {
    public float soc;
    public String chargeAmount;
    public String money;
    public String chargeLongTime;
    public String status;
    public String message;
}
