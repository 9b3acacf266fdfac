/*
 * Holds a parking order as public fields. Most field names and types match OrderChargeModel. The
 * differences are that feeList here is a single ParkOrderFeeModel rather than a list of time
 * slots, and that customName, charge and parkFee are absent. Both ParkOrderFeeModel and this class
 * implement Serializable.
 */
package com.cyrotro.ecp.fuctions.order.model;

import java.io.Serializable;

public class OrderParkModel implements Serializable {
    public int orderStatus;
    public String orderNum;
    public String stasoc;
    public String stopsoc;
    public String userId;
    public String cityCode;
    public String provinceCode;
    public String countyCode;
    public String devicePortTypeStr;
    public String chargeQuantityStr;
    public double serviceFee;
    public double chargeMoney;
    public String startTimeStr;
    public double shouldPayMoney;
    public double payMoney;
    public double totalServiceFee;
    public double chargeAmount;
    public String chargeModeStr;
    public String carPlateCode;
    public String chargeTimeStr;
    public String payTimeStr;
    public String finshTimeStr;
    public String payTime;
    public String couponId;
    public double chargeDiscount;
    public String chargeTime;
    public String cancalReason;
    public String cancalTypeStr;
    public String cancalTimeStr;
    public String cancalappointmentTimeStr;
    public int cancalType;
    public String chargePort;
    public String devname;
    public String devcode;
    public String stationId;
    public String streetCode;
    public String staname;
    public String streetCodeStr;
    public String countyCodeStr;
    public String provinceCodeStr;
    public String cityCodeStr;
    public int chargeMode;
    public int stayMins;
    /**
     * A single fee-rule object, unlike OrderChargeModel.feeList, which is a list of
     * OrderTimeShareModel.
     */
    public ParkOrderFeeModel feeList;//计费规则
    public String deviceId;
    public String appointmentTimeStr;
}
