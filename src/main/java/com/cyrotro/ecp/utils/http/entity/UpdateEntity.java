package com.cyrotro.ecp.utils.http.entity;

/**
 * 新版本信息（about/getNewAppVersion 的 data）
 */
public class UpdateEntity {
    //安装包 MD5
    public String md5FileChkCode;
    //安装包地址
    public String packPath;
    //版本名称
    public String appVersion;
    //版本号
    public int versionNumber;
    //更新内容
    public String updateContent;
    //安装包大小（KB）
    public long packageSize;
    //是否强制更新，1 强制
    public int isForceUpdate;
}
