package com.cyrotro.ecp.fuctions.personal_center.model;

/**
 * Amounts are doubles and can carry rounding error. orderType is a String, while status and type
 * are ints.
 */
public class InvoiceModel {
    public int status;//发票状态，0待开票，1已开票
    public int type;//0有月票信息，1无月票信息
    public String orderNum;//订单号
    public String monthStr;//月份字符串
    public String orderStr;//订单信息 充电投资 或附带月票订单1500充电，1000月票 2500元
    public String orderType;//1：缴费订单，2月票订单，3充电订单
    public double number;//金额
    public double receivedMoney;//已开票金额
    public double payMoney;//待开票金额
    public double chargeAmount;//充电金额
    public int stayMins;//停车分钟数
    public String modifyAtStr;//开票日期
    public String payTimeStr;//缴费日期，无月票信息才没有此字段
}
