/*
 * Static helpers shared across the app. The dialog methods all route through showDialog. The
 * database methods all go through getDb, which opens one xUtils database and reopens it when the
 * application object changes. Each database method logs and swallows DbException, so callers get
 * null or nothing on failure. Distances, sorting and the map intents combine Constants.Lat and
 * Constants.Lng with a Site's lat and lng. The remaining methods are independent lookups for
 * validation, screen size, app version, third-party apps and image upload.
 */
package com.cyrotro.ecp.utils.util;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cyrotro.ecp.fuctions.charge.model.Site;
import com.cyrotro.ecp.fuctions.login.entity.TokenBean;
import com.cyrotro.ecp.fuctions.login.entity.UserBean;
import com.cyrotro.ecp.fuctions.login.view.LEProtocolPopView;
import com.cyrotro.ecp.fuctions.personal_center.model.SettingBean;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.HttpUtil;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.listener.UploadImageListener;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：提示框、本地数据库（xUtils）、距离与导航、校验、屏幕与版本信息、图片上传等
 */
public class MyUtil {
    private static final String TAG = "MyUtil";

    //本地数据库：pp_token、pp_user、pp_setting、site（历史站点）
    private static final DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("cyrotro_ecp.db")
            .setDbVersion(1);
    /**
     * The application object the open handle belongs to; getDb compares it with x.app() to notice
     * a new application object.
     */
    private static Application dbApp;

    /**
     * Matches exactly eleven digits: a 1, then a digit from 3 to 9, then nine more digits. Spaces,
     * a plus sign or a country code make the match fail.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Requires a local part, an @, a domain name, then a dot and a final part of two or more
     * letters.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    //当前显示的协议弹窗
    private static AlertDialog protocolDialog;

    // ---------------------------------------------------------------- 提示框

    /**
     * 提示框（标题“提示”）：确定 + 可选的取消按钮（negText 为空时不显示）
     */
    public static void showAlert(Context context, String msg, DialogInterface.OnClickListener okListener, String negText) {
        // Only the OK button has a listener here, so the negative button, when shown, just closes
        // the dialog.
        showDialog(context, "提示", msg, okListener, null, null, negText);
    }

    public static void showAlert(Context context, String title, String msg, DialogInterface.OnClickListener okListener, String negText) {
        showDialog(context, title, msg, okListener, null, null, negText);
    }

    public static void showAlert(Context context, String title, String msg, DialogInterface.OnClickListener posListener, String posText,
                                 DialogInterface.OnClickListener negListener, String negText) {
        showDialog(context, title, msg, posListener, posText, negListener, negText);
    }

    /**
     * 自定义按钮文字的提示框
     */
    public static void showAlertDIY(Context context, String title, String msg, DialogInterface.OnClickListener posListener, String posText, String negText) {
        showDialog(context, title, msg, posListener, posText, null, negText);
    }

    public static void showAlertDIY(Context context, String title, String msg, DialogInterface.OnClickListener posListener, String posText,
                                    DialogInterface.OnClickListener negListener, String negText) {
        showDialog(context, title, msg, posListener, posText, negListener, negText);
    }

    private static void showDialog(Context context, String title, String msg, DialogInterface.OnClickListener posListener, String posText,
                                   DialogInterface.OnClickListener negListener, String negText) {
        // The dialog is not cancelable, so back presses and outside taps do nothing and the user
        // must press a button. An empty posText falls back to 确定.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(TextUtils.isEmpty(posText) ? "确定" : posText, posListener);
        // An empty title is left unset, so the dialog shows no title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // The negative button appears only when negText is non-empty, whatever negListener is.
        if (!TextUtils.isEmpty(negText)) {
            builder.setNegativeButton(negText, negListener);
        }
        builder.show();
    }

    /**
     * 本应用的系统设置详情页（去开启权限）
     */
    public static Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    // ---------------------------------------------------------------- 数据库

    private static DbManager getDb() throws DbException {
        DbManager db = x.getDb(daoConfig);
        // 应用对象换了（进程内重建应用）时，关闭旧连接按新应用重新打开
        if (dbApp != x.app()) {
            // On the first call dbApp is still null, so the handle is closed and reopened then as
            // well. A failure to close is only logged, and the reopen still runs.
            try {
                db.close();
            } catch (Throwable e) {
                Log.w(TAG, "close db", e);
            }
            db = x.getDb(daoConfig);
            // Recording the application after reopening makes later calls skip this block until
            // x.app() changes.
            dbApp = x.app();
        }
        return db;
    }

    /**
     * 保存或更新到本地库。登录信息（TokenBean、UserBean）只保留最新一份。
     */
    public static void saveObjectToDb(Object object) {
        try {
            DbManager db = getDb();
            // All rows of the login classes are deleted first, so findFirst later returns the one
            // just saved. Objects of other classes are saved or updated without any delete.
            if (object instanceof TokenBean || object instanceof UserBean) {
                db.delete(object.getClass());
            }
            db.saveOrUpdate(object);
        } catch (DbException e) {
            // Failures are only logged; the caller cannot tell that nothing was saved.
            Log.e(TAG, "saveObjectToDb", e);
        }
    }

    /**
     * 本地保存的登录 token，未登录时为 null
     */
    public static TokenBean getTokenBeanInDb() {
        try {
            // Null covers both cases: no stored token, or a database error.
            return getDb().findFirst(TokenBean.class);
        } catch (DbException e) {
            Log.e(TAG, "getTokenBeanInDb", e);
            return null;
        }
    }

    /**
     * 退出登录：删除本地的 token 和用户
     */
    public static void clearLoginInDb() {
        try {
            DbManager db = getDb();
            // If this first delete throws, the user rows are not deleted either.
            db.delete(TokenBean.class);
            db.delete(UserBean.class);
        } catch (DbException e) {
            Log.e(TAG, "clearLoginInDb", e);
        }
    }

    public static UserBean getUserBeanInDb() {
        try {
            return getDb().findFirst(UserBean.class);
        } catch (DbException e) {
            Log.e(TAG, "getUserBeanInDb", e);
            return null;
        }
    }

    /**
     * 更新本地用户（按用户名）的用户类型
     */
    public static void updateUserBeanByUserID(String username, String userType) {
        try {
            DbManager db = getDb();
            List<UserBean> users = db.findAll(UserBean.class);
            if (users == null) {
                return;
            }
            for (UserBean user : users) {
                // TextUtils.equals treats two nulls as equal, so a null username matches users
                // whose username is null. Every matching row is updated, and only its userType
                // column is written.
                if (TextUtils.equals(user.username, username)) {
                    user.userType = userType;
                    db.update(user, "userType");
                }
            }
        } catch (DbException e) {
            Log.e(TAG, "updateUserBeanByUserID", e);
        }
    }

    public static SettingBean getSettingBeanInDb() {
        try {
            return getDb().findFirst(SettingBean.class);
        } catch (DbException e) {
            Log.e(TAG, "getSettingBeanInDb", e);
            return null;
        }
    }

    public static void updateSettingBeanInDb(SettingBean settingBean) {
        try {
            getDb().saveOrUpdate(settingBean);
        } catch (DbException e) {
            Log.e(TAG, "updateSettingBeanInDb", e);
        }
    }

    /**
     * 历史站点（看过详情的站点），名称或地址包含 filter 的；filter 为空时全部
     */
    public static List<Site> getSearchHistoryInDb(String filter) {
        try {
            List<Site> sites = getDb().findAll(Site.class);
            // A null or empty filter returns the stored list unfiltered, and that list may itself
            // be null. Matching is a case-sensitive substring test on stationName or address.
            if (sites == null || TextUtils.isEmpty(filter)) {
                return sites;
            }
            List<Site> result = new ArrayList<>();
            for (Site site : sites) {
                if ((site.stationName != null && site.stationName.contains(filter))
                        || (site.address != null && site.address.contains(filter))) {
                    result.add(site);
                }
            }
            return result;
        } catch (DbException e) {
            Log.e(TAG, "getSearchHistoryInDb", e);
            return null;
        }
    }

    // ---------------------------------------------------------------- 距离与导航

    /**
     * 按与用户位置（Constants.Lat/Lng）的距离由近到远排序
     */
    public static List<Site> sortSiteByDistance(List<Site> sites) {
        if (sites == null) {
            return null;
        }
        // Sorts the given list in place, so the caller's own list is reordered and that same
        // object is returned.
        Collections.sort(sites, new Comparator<Site>() {
            @Override
            public int compare(Site a, Site b) {
                if (a == null || b == null) {
                    // Null sites go last: a null a returns 1, and a null b returns -1.
                    return a == null ? (b == null ? 0 : 1) : -1;
                }
                // Each comparison works out both distances again from the current Constants
                // position.
                return Double.compare(distanceMeters(a), distanceMeters(b));
            }
        });
        return sites;
    }

    /**
     * 与用户位置的距离文字，如 “850m”、“1.2km”
     */
    public static String getDistance(Site site) {
        double meters = distanceMeters(site);
        // Below 1000 the metres are rounded to a whole number, so 849.6 gives "850m". From 1000
        // on, kilometres are shown to one decimal, so 1234 gives "1.2km".
        if (meters < 1000) {
            return Math.round(meters) + "m";
        }
        return String.format(Locale.CHINA, "%.1fkm", meters / 1000);
    }

    //球面距离（haversine），单位米
    private static double distanceMeters(Site site) {
        // Latitudes and the longitude difference are converted to radians, since Math's
        // trigonometric functions take radians.
        double lat1 = Math.toRadians(Constants.Lat);
        double lat2 = Math.toRadians(site.lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(site.lng - Constants.Lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The min keeps rounding error from pushing asin's argument above 1, which would give NaN.
        // Multiplying by 6371000, the Earth's radius in metres, turns the angle into metres.
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * 百度地图驾车导航到站点（百度坐标）
     */
    public static void toBaidu(Context context, Site site) {
        // A missing station name is replaced by 终点, so the destination always has a label.
        String name = TextUtils.isEmpty(site.stationName) ? "终点" : site.stationName;
        // The name is URL-encoded because the query uses | and & as separators. coord_type=bd09ll
        // declares the coordinates as Baidu ones, which is the form the Site values are stored in.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=latlng:"
                + site.lat + "," + site.lng + "|name:" + Uri.encode(name)
                + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName()));
        // Pinning the package means only that app can handle the intent; if it is not installed,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage("com.baidu.BaiduMap");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 高德地图导航到站点（百度坐标转为高德使用的国测局坐标）
     */
    public static void toGaodeNavi(Context context, Site site) {
        // Shifts the point and converts it to a radius and an angle, each with a small
        // position-dependent correction, then converts back to longitude and latitude. These
        // converted values, not the site's own, go into the Gaode URI.
        double x = site.lng - 0.0065;
        double y = site.lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        double lng = z * Math.cos(theta);
        double lat = z * Math.sin(theta);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication="
                + context.getPackageName() + "&lat=" + lat + "&lon=" + lng + "&dev=0&style=2"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // As in toBaidu, the intent is tied to one package, so startActivity throws
        // ActivityNotFoundException when that app is missing.
        intent.setPackage("com.autonavi.minimap");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 图片文件名转完整地址（已是完整地址的原样返回）
     */
    public static String getImageUrlString(String url) {
        // Null, empty and absolute http or https URLs pass through unchanged; a bare name such as
        // "a.jpg" becomes Constants.URL_IMAGE_GLOBAL + "a.jpg".
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return Constants.URL_IMAGE_GLOBAL + url;
    }

    // ---------------------------------------------------------------- 协议、第三方应用

    /**
     * 未同意过服务协议与隐私政策时弹出协议窗（同意后 LEProtocolPopView 写入 prefs protocolPop=1）
     */
    public static void showProtocolPopView(Context context) {
        // The preferences file and the key inside it share the name Constants.protocolPop. Any
        // value other than 1, including the default 0, counts as not yet agreed.
        int agreed = context.getSharedPreferences(Constants.protocolPop, Context.MODE_PRIVATE).getInt(Constants.protocolPop, 0);
        if (agreed == 1) {
            return;
        }
        // No second dialog is created while the last one is still showing for this same activity;
        // for any other context a new dialog is created.
        if (protocolDialog != null && protocolDialog.isShowing() && protocolDialog.getOwnerActivity() == context) {
            return;
        }
        LEProtocolPopView popView = new LEProtocolPopView(context);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(popView)
                .setCancelable(false)
                .create();
        // The view is handed its dialog before it is shown. The dialog has no buttons and cannot
        // be cancelled, so it can only be dismissed through code that holds it.
        popView.setPopDialog(dialog);
        dialog.show();
        // Kept in a static field so the next call can tell whether a protocol dialog is already on
        // screen.
        protocolDialog = dialog;
    }

    /**
     * 是否安装了支付宝
     */
    public static boolean checkAliPayInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // case maps to false.
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 是否安装了微信且版本支持支付/登录
     */
    public static boolean isWXAppInstalledAndSupported() {
        IWXAPI api = MyApplication.getInstance().api;
        // Returns false when the API object is null, when the app is missing, or when its
        // supported API level is below the level needed for payment.
        return api != null && api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    // ---------------------------------------------------------------- 校验

    public static boolean isValidMobilePhoneNumber(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    // ---------------------------------------------------------------- 屏幕、版本

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and then the height is
        // reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 本应用的版本信息，取不到时为 null
     */
    public static PackageInfo getAppVersionInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 退款状态：0 审核中，1 已退款，2 审核未通过，3 已取消
     */
    public static String getRefundStatusString(int status) {
        switch (status) {
            case 0:
                return "审核中";
            case 1:
                return "已退款";
            case 2:
                return "审核未通过";
            case 3:
                return "已取消";
            // Any other code, such as 4 or -1, maps to 未知状态.
            default:
                return "未知状态";
        }
    }

    // ---------------------------------------------------------------- 上传

    /**
     * 上传图片文件（file/upload），结果交给 listener
     */
    public static void uploadImage(Context context, String filePath, final UploadImageListener listener) {
        // onStart is always called first, even when the file turns out to be missing and onError
        // follows at once.
        listener.onStart();
        // A null or nonexistent path fails before any request is made.
        if (filePath == null || !new File(filePath).exists()) {
            listener.onError(new FileNotFoundException("图片文件不存在：" + filePath));
            return;
        }
        HttpUtil.getInstance(context).postFile(new File(filePath), new MyHttpListener(context) {
            @Override
            public void onRes(ResultBean resultBean) {
                // The server's success flag decides the outcome; on failure, its msg becomes the
                // exception message. Only onRes is overridden here, so any other outcome is
                // handled by MyHttpListener itself.
                if (resultBean.success) {
                    listener.onSuccess(resultBean);
                } else {
                    listener.onError(new Exception(resultBean.msg));
                }
            }
        });
    }
}
