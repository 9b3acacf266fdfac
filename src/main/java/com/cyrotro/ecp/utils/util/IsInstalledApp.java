/*
 * Reports which of two map apps, looked up by package name, are installed on the device.
 */
package com.cyrotro.ecp.utils.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装的地图应用
 */
public class IsInstalledApp {
    private static final String[] MAP_PACKAGES = {"com.baidu.BaiduMap", "com.autonavi.minimap"};

    /**
     * 已安装的地图应用包名（百度地图 com.baidu.BaiduMap、高德地图 com.autonavi.minimap）
     */
    public static List<String> hasMap(Context context) {
        List<String> installed = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so only
        // packages that are found get added. The list keeps MAP_PACKAGES order and is empty when
        // neither app is present.
        for (String pkg : MAP_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                installed.add(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        return installed;
    }
}
