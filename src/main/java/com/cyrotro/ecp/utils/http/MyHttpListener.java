/*
 * Holds a request's result callback and its optional spinning progress HUD. HttpUtil calls
 * beginRequest before sending and endRequest on the main thread afterwards. The httpHud field
 * links these two calls, so a second beginRequest on the same instance would replace the first
 * HUD's reference.
 */
package com.cyrotro.ecp.utils.http;

import android.app.Activity;
import android.content.Context;

import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * HttpUtil 请求回调。showLoading 为 true 时请求期间显示加载框，结束后在主线程回调 onRes。
 * 子类都是调用处的匿名类，会直接调用外部类的方法和字段，所以这里除 onRes 外不对子类公开任何成员
 * （beginRequest/endRequest 只在本包内由 HttpUtil 调用，其他包的子类看不到）。
 */
public abstract class MyHttpListener {

    private final Context httpContext;
    private final boolean httpShowLoading;
    private KProgressHUD httpHud;

    public MyHttpListener(Context context) {
        this(context, false);
    }

    public MyHttpListener(Context context, boolean showLoading) {
        this.httpContext = context;
        this.httpShowLoading = showLoading;
    }

    /**
     * 请求结果（主线程）
     */
    public abstract void onRes(ResultBean resultBean);

    /**
     * 请求发出前（主线程）：需要时显示加载框
     */
    void beginRequest() {
        // The HUD needs a live Activity, so the request runs without one when showLoading is
        // false, the context is not an Activity, or the Activity is finishing.
        if (!httpShowLoading || !(httpContext instanceof Activity) || ((Activity) httpContext).isFinishing()) {
            return;
        }
        httpHud = KProgressHUD.create(httpContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true);
        httpHud.show();
    }

    /**
     * 请求结束（主线程）：关闭加载框后回调 onRes
     */
    void endRequest(ResultBean resultBean) {
        if (httpHud != null) {
            // httpHud is set only when beginRequest saw an Activity, so this cast holds. The HUD
            // of a destroyed Activity is dropped without being dismissed.
            if (httpHud.isShowing() && !((Activity) httpContext).isDestroyed()) {
                httpHud.dismiss();
            }
            httpHud = null;
        }
        onRes(resultBean);
    }
}
