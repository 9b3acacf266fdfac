/*
 * Contract through which messages a Handler receives are passed to one implementing method.
 */
package com.cyrotro.ecp.utils.util;

import android.os.Message;

public interface BaseHandlerCallBack {
    //所有Handler发的消息会交给该方法处理
    void callBack(Message msg);
}
