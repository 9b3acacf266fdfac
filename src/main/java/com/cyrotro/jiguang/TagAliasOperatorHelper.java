/*
 * Passes alias requests to JPush: action 2 sets the bean's alias and action 3 deletes the alias,
 * each under the sequence number given. A null context or bean, a bean not marked as an alias
 * action, and any other action code are logged and dropped. One instance is created lazily and
 * shared.
 */
package com.cyrotro.jiguang;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets or deletes the JPush alias of this device, so pushes can be addressed to the logged-in
 * account. Each request carries the caller's sequence number.
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "JIGUANG-TagAliasHelper";
    /** 设置别名 */
    private static final int ACTION_SET = 2;
    /** 删除别名 */
    private static final int ACTION_DELETE = 3;

    public static int sequence = 1;

    private static TagAliasOperatorHelper mInstance;

    private TagAliasOperatorHelper() {
    }

    /**
     * Synchronized so threads that call at once cannot each create an instance.
     */
    public static synchronized TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (context == null || tagAliasBean == null) {
            Log.w(TAG, "tagAliasBean was null");
            return;
        }
        if (!tagAliasBean.isAliasAction) {
            Log.w(TAG, "unsupported tag action:" + tagAliasBean.action);
            return;
        }
        switch (tagAliasBean.action) {
            case ACTION_SET:
                // JPush gets the application context, not the caller's, which may be an activity.
                JPushInterface.setAlias(context.getApplicationContext(), sequence, tagAliasBean.alias);
                break;
            case ACTION_DELETE:
                JPushInterface.deleteAlias(context.getApplicationContext(), sequence);
                break;
            default:
                Log.w(TAG, "unsupported alias action:" + tagAliasBean.action);
                break;
        }
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }
}
