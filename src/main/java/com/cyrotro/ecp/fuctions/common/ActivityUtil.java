/*
 * Process-wide singleton that tracks activities so they can be finished together, checks login
 * state, and reads the app version name. Activities register through addActivity and are dropped
 * through removeActivity, and the two finish methods walk that list. The context passed to the
 * first getInstance call is kept for the singleton's whole life.
 */
package com.cyrotro.ecp.fuctions.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.HttpUtil;
import com.cyrotro.ecp.utils.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityUtil {

    private static ActivityUtil mActivityUtil;
    /**
     * Filled by addActivity and pruned by removeActivity; the same activity can be added twice.
     */
    private List<Activity> activityList = new ArrayList<>();
    private Context mContext;
    private HttpUtil mHttpUtil;

    private ActivityUtil(Context context) {
        this.mContext = context;
        mHttpUtil = HttpUtil.getInstance(mContext);
    }

    public void finish() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    /**
     * Finishes every tracked activity except the one given, compared with equals.
     */
    public void finish(Activity activity) {
        for (Activity a : activityList) {
            if (!activity.equals(a)) {
                a.finish();
            }
        }
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /** Called as any activity is destroyed, so the list keeps no destroyed activity. */
    public static void removeActivity(Activity activity) {
        // Does nothing before getInstance has created the singleton.
        if (mActivityUtil != null) {
            mActivityUtil.activityList.remove(activity);
        }
    }

    public static ActivityUtil getInstance(Context context) {

        // Later calls return the existing instance and ignore their context argument.
        if (mActivityUtil == null) {

            synchronized (ActivityUtil.class) {
                if (mActivityUtil == null) {
                    mActivityUtil = new ActivityUtil(context);
                }
            }

        }
        return mActivityUtil;
    }

    private void isNeedLogin(final Activity activity) {

        Map<String, Object> params = new HashMap<>();
        params.put("city", "泸州市");
        params.put("lat", Constants.Lat);
        params.put("lng", Constants.Lng);

    }

    /**
     * Starts login only when not logged in and returns true so the caller can stop; the calling
     * screen is not closed here.
     */
    public boolean needLogin() {

        if (!MyApplication.getInstance().isLogin) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }



    private void removeShared() {

        SharedPreferences sp = mContext.getSharedPreferences("newenergy_login_fin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // commit writes synchronously, and only this key is removed from that preferences file.
        editor.remove("newenergy_user");
        editor.commit();

    }

    /**
     * 获取应用版本名称
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // Null or empty names and any lookup failure all give "".
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
