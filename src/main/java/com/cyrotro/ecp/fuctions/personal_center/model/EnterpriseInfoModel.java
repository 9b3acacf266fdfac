/*
 * Holds one customer's identity and company details as public fields, nearly all strings, filled
 * only by direct field assignment since there is no constructor with arguments.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public class EnterpriseInfoModel {
    public String creatorId;
    public String customId;
    public String customName;
    public String username;
    public String creditCode;
    public String legalPerson;
    public String linkMan;
    public String linkPhone;
    public String modifierId;
    public String modifyAt;
    public String authTime;
    public String homeAddress;
    /**
     * Unlike the fields around them, these two auth flags are ints, so an unset value reads as 0
     * rather than null.
     */
    public int isAuth;
    public int isAuthCom;
    public String linkManIdnumber;
    public String linkManSex;
    public String workCompany;
    public String customSex;
    public String idNumber;
    public String driverNumber;
    public String driverReciveDate;
    /**
     * These Str fields sit beside matching image fields below, for example idNumberImg01Str beside
     * idNumberImg01, so each image is held in two string forms.
     */
    public String idNumberImg01Str;
    public String idNumberImg02Str;
    public String businessLicenseImgIdStr;
    public String idNumberImg01;
    public String idNumberImg02;
    public String businessLicenseImgId;
    public String driverNumberImg;


}
