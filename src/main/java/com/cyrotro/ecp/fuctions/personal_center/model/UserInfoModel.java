package com.cyrotro.ecp.fuctions.personal_center.model;

/**
 * 用户基本消息
 */
public class UserInfoModel {

    public String customId;
    public String customName;
    /**
     * customSex is an int here, but EnterpriseInfoModel holds it as a String.
     */
    public int customSex;
    public String username;

    public String resource;
    public String userType;

    /**
     * 对私认证
     */
    public String idNumber;//证件号码
    public String driverNumber;//驾驶证号码
    public String driverReciveDate;//领证日期
    public String idNumberImg01;//身份证正面图片文件id
    public String idNumberImg01Str;//身份证正面图片地址
    public String idNumberImg02;//身份证反面图片文件id
    public String idNumberImg02Str;//身份证反面图片地址
    public String driverNumberImg;//驾驶证正面图片文件id

    /**
     * 对公认证
     */
    public String creditCode;//统一社会信用编码
    public String legalPerson;//法人姓名
    public String linkMan;//联系人姓名
    public String linkPhone;//联系人电话号码
    /**
     * This id is an int, while the matching Str field and the EnterpriseInfoModel copy are
     * Strings.
     */
    public int businessLicenseImgId;//营业执照图片文件id
    public String businessLicenseImgIdStr;//营业执照图片
    public String linkManIdnumber;//联系人对公身份证
    /**
     * linkManSex is an int here but a String in EnterpriseInfoModel.
     */
    public int linkManSex;//联系对公性别
    public String homeAddress;//家庭详细住址
    public String workCompany;//联系人对公公司

    public int isAuth;//是否个人认证 0否 1是
    public int isAuthCom;//是否公司认证 0否 1是
    public String chkOpinion;//个人审批意见
    public String authTime;//个人认证时间
    public String modifierId;//修改人
    public String modifyAt;//修改时间
    public String creatorId;//创建人
    public String createdAt;//创建时间
    public double acountQuota;//对公虚拟账户额度
    public double quotaBalance;//额度消费合计
    public double acountBalance;//对公虚拟账户可用额度
    public int couponNum;//优惠券数目

    /**
     * accumulatePoints is a String, unlike the numeric balances above.
     */
    public String accumulatePoints;//账户积分

}
