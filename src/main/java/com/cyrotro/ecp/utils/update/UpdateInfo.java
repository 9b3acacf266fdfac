package com.cyrotro.ecp.utils.update;

/**
 * A parsed version record: whether it is newer, what it brings, where the package is and its MD5.
 */
public class UpdateInfo {
    public boolean hasUpdate;
    public boolean isForce;//强制更新，提示框不可取消
    public boolean isIgnorable;
    public boolean isSilent;
    public String updateContent;
    public String versionName;
    public String url;//安装包地址
    public String md5;//安装包MD5
    public int versionCode;
    public long size;//安装包大小，字节
}
