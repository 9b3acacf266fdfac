package com.cyrotro.wxapi;

/**
 * The user info WeChat returns from sns/userinfo, parsed with Gson (field names as WeChat sends them).
 */
public class WXUserInfo {
    public String openid;
    public String nickname;
    public int sex;//1-男 2-女 0-未知
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public String unionid;
}
