/*
 * Returns the device brand, the model and the Android release version string straight from the
 * android.os.Build fields, without any processing.
 */
package com.cyrotro.ecp.utils.util;

import android.os.Build;

/**
 * 设备信息
 */
public class SystemUtil {

    //手机品牌
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    //手机型号
    public static String getSystemModel() {
        return Build.MODEL;
    }

    //系统版本
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
