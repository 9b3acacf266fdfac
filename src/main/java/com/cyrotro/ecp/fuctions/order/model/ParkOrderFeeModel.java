/*
 * Holds a parking fee rule: a base price, a price beyond that, and a reduction of eachSubtract per
 * subtractTime minutes.
 */
package com.cyrotro.ecp.fuctions.order.model;

import java.io.Serializable;

public class ParkOrderFeeModel implements Serializable {
    public int setmealType;
    public String setmealTypeStr;
    public double eachSubtract;//每减少,
    public int subtractTime;//减少的分钟数
    public double baseFeePrice;//基础费用
    //是否可以顺延
    public int satisfy;
    public double exceedFeePrice;//超时部分费用
}
