/*
 * Holds app-wide constants and mutable static state: string keys, server base URLs, user role
 * codes, tip and push flags, location state, a site map, a paging size, network class codes and
 * default gauge drawing settings. Several fields are plain mutable statics that any class may read
 * or change.
 */
package com.cyrotro.ecp.utils.util;

import com.cyrotro.ecp.fuctions.charge.model.Site;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量
 *
 */
public class Constants {
    public static final String LOGIN_INFO = "newenergy_login_fin";
    public static final String SAVE_USER_KEY = "newenergy_user";
    public static final String protocolPop = "protocolPop";
    public static final String logTag="gj_app";
    /**
     * Mutable global flag starting false; any class may change it.
     */
    public static boolean IS_LOGIN = false;
    public static final String URL_GLOBAL= System.getProperty("ecp.server", "http://203.0.113.10:8081/") + "nepwap/";
    public static final String URL_H5_GLOBAL= System.getProperty("ecp.server", "http://203.0.113.10:8081/");
    /**
     * All three URLs share the same base, so one property changes them together.
     */
    public static final String URL_IMAGE_GLOBAL= System.getProperty("ecp.server", "http://203.0.113.10:8081/") + "uploadfiles/";



    /**
     * 用户角色类型
     */

    public final static String USER_TYPE_USER_ENTERPRISE_MAIN="26_000001";//企业主账号
    /**
     * Role codes are strings, so comparisons need equals rather than ==.
     */
    public final static String USER_TYPE_USER_ENTERPRISE_SUB="26_000003";//企业主账号下 其他用户
    public final static String USER_TYPE_USER_NORMAL="26_000002";//普通个人用户
    public final static String USER_TYPE_USER_OAM="26_000004";//OAM用户
    /**
     * Tip flags start true and, as mutable statics, stay as last set for the rest of the process.
     */
    public static boolean showBalanceTip = true;
    public static boolean showRealnameCertifyTip = true;

    /**
     * 地图点位信息Map，键为siteID
     */
    public static Map<String, Site> SITE_MAP = new HashMap<>();

    /**
     * 用户的经纬度和所在城市
     */
    public static double Lat = 31.649353;
    /**
     * Lat and Lng start at fixed coordinates and may be overwritten; currentCityName starts empty
     * rather than null.
     */
    public static double Lng = 118.512069;
    public static String currentCityName = "";

    /**
     * 用户的地图移动后的经纬度和所在城市
     */
    public static double pickedLat;
    /**
     * Unlike the current location, the picked values start at 0.0 and null until assigned, so
     * readers must handle an unset city.
     */
    public static double pickedLng;
    public static String pickedCityName;

    /**
     * 消息推送开关
     */
    public static boolean switchBtnMsg = true;
    public static boolean switchBtnNet = true;

    /**
     * 分页
     */
    public static int pageSize=10;

    /**
     * 无网络
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    /**
     * 网络类型2G
     */
    public static final int NETWORK_CLASS_2_G = 2;
    /**
     * 网络类型3G
     */
    public static final int NETWORK_CLASS_3_G = 3;
    /**
     * 网络类型4G
     */
    public static final int NETWORK_CLASS_4_G = 4;
    /**
     * 网络类型wifi
     */
    public static final int NETWORK_WIFI = 1;

    public static final boolean ANTI_ALIAS = true; // 抗锯齿

    /**
     * 仪表盘百分比
     */
    public static final int DEFAULT_MAX_VALUE = 100;
    public static final int DEFAULT_VALUE = 0;
    public static final int DEFAULT_SIZE = 150;// 画布大小
    /**
     * A 360-degree sweep draws a full circle beginning at the start angle below.
     */
    public static final int DEFAULT_SWEEP_ANGLE = 360;// 弧形所在的圆的扫过的角度
    /**
     * 以Y轴的负半轴为标准0度的话，如果想从左边开始绘制弧形的话，就是从180度开始
     */
    public static final int DEFAULT_START_ANGLE = 270;
    /**
     * 变化动画时间
     */
    public static final int DEFAULT_ANIM_TIME = 2000;
    /**
     * 画单位的文字大小
     */
    public static final int DEFAULT_UNIT_SIZE = 30;
    /**
     * 圆弧宽度
     */
    public static final int DEFAULT_ARC_WIDTH = 5;
    /**
     * 画值的文字大小
     */
    public static final int DEFAULT_VALUE_SIZE = 14;
    /**
     * 画提示语文字大小
     */
    public static final int DEFAULT_HINT_SIZE = 15;
    /**
     * 水波的高度
     */
    public static final int DEFAULT_WAVE_HEIGHT = 40;
}
