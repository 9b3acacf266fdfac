package com.cyrotro.ecp.utils.http.entity;

/**
 * 接口返回结果：{"success":bool,"msg":String,"data":any,"pageNum":int,"totalPages":int}
 * 由 HttpUtil 用 fastjson 解析；网络或解析失败时 success=false，msg 为提示信息。
 */
public class ResultBean {
    //是否成功
    public boolean success;
    //提示信息
    public String msg;
    //数据
    public Object data;
    //当前页（分页接口）
    public int pageNum;
    //总页数（分页接口）
    public int totalPages;
}
