/*
 * Holds app-wide state: it sets up xUtils and the WeChat API when the process starts, reads the
 * login state from the stored token, and tracks every created Activity until it is destroyed so
 * that exit() can finish them all. Other code reaches it through the static getInstance().
 */
package com.cyrotro.ecp.utils.baseactivity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyrotro.ecp.fuctions.common.ActivityUtil;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化 xUtils、注册微信，启动时库中存有 TokenBean 即恢复登录状态，
 * 并记录打开着的 Activity 以便 exit() 全部关闭。
 */
public class MyApplication extends Application {
    //微信 AppId（与 WXEntryActivity 中一致）
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Set in onCreate; getInstance() returns null before the application has been created.
     */
    private static MyApplication instance;

    //是否已登录
    public boolean isLogin;
    //未读消息数
    public int msgCount;
    //首页当前 tab
    public int currentFragment;
    //微信 api
    public IWXAPI api;

    /**
     * Filled and emptied by the lifecycle callbacks registered in onCreate.
     */
    private final List<Activity> activityList = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // xUtils must be initialised before any of its helpers are used.
        x.Ext.init(this);

        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);

        // 库中存有登录 token 即视为已登录
        isLogin = MyUtil.getTokenBeanInDb() != null;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // ActivityUtil keeps its own Activity list; it is updated here too, so neither
                // list holds a destroyed Activity.
                activityList.remove(activity);
                ActivityUtil.removeActivity(activity);
            }
        });
    }

    /**
     * 设置登录状态；退出登录时删除本地保存的 token 和用户
     */
    public void setLogin(boolean login) {
        isLogin = login;
        if (!login) {
            // Logging out also removes the stored token, so the next start does not restore the
            // login.
            MyUtil.clearLoginInDb();
        }
    }

    /**
     * 退出程序：关闭所有打开的 Activity
     */
    public void exit() {
        // Iterates over a copy, because the destroy callback removes entries from activityList.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
    }
}
