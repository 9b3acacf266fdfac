package com.cyrotro.ecp.fuctions.common.model;

import com.cyrotro.ecp.fuctions.personal_center.model.MyCoupon;

import java.io.Serializable;
import java.util.List;

/**
 * One promotion activity as the server sends it (activity list and activity detail).
 */
public class ActivityModel implements Serializable {
    public String id;
    public String title;//活动标题
    public String headImg;//头图，相对上传目录的路径
    public String backgroundColor;//详情页背景色，如 #FF6A3D
    public String rule;//活动规则 html
    public int activityStatus;//1-进行中
    public String endTimeStr;//结束时间 yyyy-MM-dd HH:mm:ss
    public List<MyCoupon> coupons;//活动可领取的优惠券
}
