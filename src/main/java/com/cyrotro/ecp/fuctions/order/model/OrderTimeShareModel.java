/*
 * Holds one time-of-use billing slot; OrderTimeSharingAdapter shows slottime1, slottime2,
 * timeprice, producefee and chargeamount.
 */
package com.cyrotro.ecp.fuctions.order.model;

import java.io.Serializable;

public class OrderTimeShareModel implements Serializable {
    public String id;
    public String ordernum;
    public String feeid;
    public String slottime1;//开始时间
    public String slottime2;//结束时间
    public double timeprice;//电费
    public double producefee;//服务费
    public double chargeamount;//充电电量
    public String timename;
}
