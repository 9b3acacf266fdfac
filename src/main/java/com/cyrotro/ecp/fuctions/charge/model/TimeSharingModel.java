/*
 * Serializable price slot: fee id, start and end time strings and a price string.
 */
package com.cyrotro.ecp.fuctions.charge.model;

import java.io.Serializable;

public class TimeSharingModel implements Serializable{
    public int feeId;
    public String startTime;
    public String endTime;
    public String price;
}
