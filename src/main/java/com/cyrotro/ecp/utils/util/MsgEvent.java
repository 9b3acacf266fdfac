/*
 * An event object that carries a payload, a string tag that tells event kinds apart, and an
 * optional view. Receivers branch on the tag and cast the payload; getOrder does the cast for
 * orders.
 */
package com.cyrotro.ecp.utils.util;

import android.view.View;

import com.cyrotro.ecp.fuctions.order.model.OrderChargeModel;

/**
 * EventBus 消息：tag 区分类型（PAYMENT、OPEN_CITY_PICKER、SET_BRADGE_VIEW_TRUE/FALSE 等），
 * msg 为内容（订单或文字），view 为触发的控件（可无）
 */
public class MsgEvent {
    private Object msg;
    private String tag;
    private View view;

    /**
     * With this constructor the view stays null.
     */
    public MsgEvent(Object msg, String tag) {
        this.msg = msg;
        this.tag = tag;
    }

    public MsgEvent(Object msg, String tag, View view) {
        this.msg = msg;
        this.tag = tag;
        this.view = view;
    }

    public String getTag() {
        return tag;
    }

    public Object getMsg() {
        return msg;
    }

    /**
     * msg 是订单时返回该订单，否则为 null
     */
    public OrderChargeModel getOrder() {
        // Returns null both for other payload types and for a null payload.
        return msg instanceof OrderChargeModel ? (OrderChargeModel) msg : null;
    }

    public View getView() {
        return view;
    }
}
