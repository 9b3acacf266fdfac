/*
 * Holds one coupon with its value, condition, range, validity and status fields, most as strings
 * and a few as int codes; it is Serializable. The no-argument constructor leaves every field at
 * its default, while the two-argument one builds an entry from a text and a selection flag and
 * blanks most other fields.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

import java.io.Serializable;

public class MyCoupon implements Serializable{

    public String userMode;

    public String id;
    public String couponId;//优惠券模版ID
    public String couponCode;//优惠券编号
    public String couponName;//优惠券名称
    public String couponValue;//优惠券面值，1-100
    public int couponContent;//优惠内容，1-抵扣金额，2-减免时间
    public String fullContent;//优惠内容，优惠券内容，满减
    public String minusAmount1;//满X元数量
    public String minusAmount2;//满Y元减Z元，X< Y
    public String satisfyAmount;//缴费总额，大于多少钱
    public int appliedRange;//优惠券使用范围：1-增城全区 2-省内跨城市
    public String appliedRangeStr;//优惠券使用范围
    public String provinceCodeStr;//优惠券使用范围：1-增城全区 2-跨城市，省
    public String cityCodeStr;//优惠券使用范围，跨城市，城市
    public String countyCodeStr;//优惠券使用范围，跨城市，县区
    public String useTimeStartStr;//有效期开始时间
    public String useTimeEndStr;//有效期结束时间
    public String effectiveDays;//有效期天数==卡券有限期*N天
    public String status;//卡券状态： 1-待生效（不在卡券使用期间） 0 待领取 2-生效中  3-已核销 4-已用完 5-已过期
    public String needAccumulatePoints;//需要积分
    public String instruction;//使用说明
    public String drawcoup;//是否领取了
    public int useStatus;//2已使用 3:已核销 4:已经使用
    public boolean isValid;//可使用
    public int isGotten;
    public boolean isSelected;

    public MyCoupon() {
    }

    /**
     * Most string fields become empty rather than null, so reads like couponName.length() do not
     * throw; provinceCodeStr, cityCodeStr, countyCodeStr, effectiveDays, needAccumulatePoints and
     * instruction are skipped and stay null, as do appliedRange and isGotten at 0.
     */
    public MyCoupon(String fullContent, boolean isSelected) {
        this.fullContent = fullContent;
        this.isSelected = isSelected;
        id = "";
        couponId = "";
        couponCode = "";
        couponName = "";
        couponValue = "";
        // Set to 1, which the field's note reads as a deduction amount.
        couponContent = 1;
        appliedRangeStr = "";
        useTimeStartStr = "";
        useTimeEndStr = "";
        status = "";
        satisfyAmount = "";
        minusAmount1 = "";
        minusAmount2 = "";
        drawcoup = "";
        useStatus = 0;
        userMode = "";
        // Set true, so this entry counts as usable, unlike the no-argument constructor where
        // isValid stays false.
        isValid = true;

    }
}
