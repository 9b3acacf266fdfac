/*
 * Holds one charge order as public fields, filled elsewhere and read directly.
 * OrderListChargeAdapter reads it for both charging and parking rows. feeList supplies the rows of
 * OrderTimeSharingAdapter. Its nested types also implement Serializable.
 */
package com.cyrotro.ecp.fuctions.order.model;

import java.io.Serializable;
import java.util.List;

public class OrderChargeModel implements Serializable {
    /**
     * Status codes as the list adapter reads them: 1 completed, 2 awaiting payment, 3 charging, 4
     * reserved, 5 reservation expired. Parking rows only handle 1 and 2.
     */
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
    /**
     * Shown with two decimals and the unit 度.
     */
    public double chargeAmount;
    public String chargeModeStr;
    public String carPlateCode;
    public String chargeTimeStr;
    public String payTimeStr;
    public String finshTimeStr;
    public String payTime;
    public String couponId;
    public double chargeDiscount;
    /**
     * Kept as text and displayed with 分钟 appended unchanged, so it must already be a minute count.
     */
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
    public String customName;
    public int chargeMode;
    /**
     * Parking duration in whole minutes, shown with 分钟 appended.
     */
    public int stayMins;
    public ParkOrderFeeModel parkFee;
    /**
     * Each element becomes one row in OrderTimeSharingAdapter.
     */
    public List<OrderTimeShareModel>feeList;//分时计算规则，
    public String deviceId;
    public boolean charge;
    public String appointmentTimeStr;
}
