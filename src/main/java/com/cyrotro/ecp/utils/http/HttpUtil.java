/*
 * Sends the app's HTTP calls through xUtils and turns every outcome into a ResultBean for a
 * MyHttpListener. Each public method builds RequestParams with newParams, which prefixes
 * Constants.URL_GLOBAL, adds caller headers and, except for login, the stored bearer token. It
 * then calls listener.beginRequest and hands the request to x.http() with a ResultCallback. That
 * callback maps success, error and cancellation to a ResultBean and posts it to the main looper,
 * where listener.endRequest closes any loading dialog and calls onRes.
 */
package com.cyrotro.ecp.utils.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.fuctions.login.entity.TokenBean;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.Constants;
import com.cyrotro.ecp.utils.util.MyUtil;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 网络请求（xUtils x.http()）。地址 = Constants.URL_GLOBAL + url；
 * 已登录（库中存有 TokenBean）时除登录外都带 Authorization: Bearer token；
 * 返回解析为 ResultBean，失败时 success=false 并带提示信息，结果在主线程交给 MyHttpListener.onRes。
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static final String JSON_TYPE = "application/json;charset=UTF-8";

    private static HttpUtil mHttpUtil;

    private HttpUtil() {
    }

    /**
     * The context argument is not used; every call returns the same lazily created instance.
     */
    public static HttpUtil getInstance(Context context) {
        if (mHttpUtil == null) {
            synchronized (HttpUtil.class) {
                if (mHttpUtil == null) {
                    mHttpUtil = new HttpUtil();
                }
            }
        }
        return mHttpUtil;
    }

    /**
     * GET，参数拼在地址后（params 可为 null）
     */
    public void get(String url, Map<String, ?> params, MyHttpListener listener) {
        get(url, null, params, listener);
    }

    /**
     * GET，带额外请求头
     */
    public void get(String url, Map<String, String> headers, Map<String, ?> params, MyHttpListener listener) {
        RequestParams requestParams = newParams(url, headers, true);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Entries with a null value are left out, so a map such as {page=1, name=null}
                // sends only page=1.
                if (entry.getValue() != null) {
                    requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        // beginRequest runs on the caller's thread before the request leaves, so a listener that
        // shows loading needs this call to come from the main thread.
        listener.beginRequest();
        x.http().get(requestParams, new ResultCallback(listener));
    }

    /**
     * POST，参数以 JSON 对象作为请求体
     */
    public void post(String url, Map<String, ?> params, MyHttpListener listener) {
        post(url, null, params, listener);
    }

    /**
     * POST，id 列表以 JSON 数组作为请求体
     */
    public void post(String url, List<Integer> ids, MyHttpListener listener) {
        // The list is sent as a bare JSON array; for example, ids 1, 2 and 3 become the body
        // [1,2,3].
        postJson(newParams(url, null, true), JSON.toJSONString(ids), listener);
    }

    /**
     * POST，带额外请求头，参数以 JSON 对象作为请求体
     */
    public void post(String url, Map<String, String> headers, Map<String, ?> params, MyHttpListener listener) {
        postJson(newParams(url, headers, true), JSON.toJSONString(params), listener);
    }

    /**
     * 登录：表单提交，不带 token
     */
    public void login(String url, Map<String, ?> params, MyHttpListener listener) {
        // Passing withToken false means the login request goes out without an Authorization header
        // even when a token is stored.
        RequestParams requestParams = newParams(url, null, false);
        // params must not be null here, and String.valueOf sends a null value as the text null.
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        listener.beginRequest();
        x.http().post(requestParams, new ResultCallback(listener));
    }

    /**
     * 上传图片：multipart，文件字段名 file
     */
    public void postFile(File file, MyHttpListener listener) {
        RequestParams requestParams = newParams("file/upload", null, true);
        requestParams.setMultipart(true);
        // The part is always declared as image/jpeg, whatever the file holds.
        requestParams.addBodyParameter("file", file, "image/jpeg");
        listener.beginRequest();
        x.http().post(requestParams, new ResultCallback(listener));
    }

    private void postJson(RequestParams requestParams, String body, MyHttpListener listener) {
        requestParams.setBodyContent(body);
        requestParams.setBodyContentType(JSON_TYPE);
        listener.beginRequest();
        x.http().post(requestParams, new ResultCallback(listener));
    }

    private RequestParams newParams(String url, Map<String, String> headers, boolean withToken) {
        // url is appended as is, so callers pass only the part that follows Constants.URL_GLOBAL.
        RequestParams requestParams = new RequestParams(Constants.URL_GLOBAL + url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestParams.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (withToken) {
            TokenBean tokenBean = MyUtil.getTokenBeanInDb();
            // With no stored token, or a token without access_token, the request is sent without
            // authorization rather than failing.
            if (tokenBean != null && tokenBean.access_token != null) {
                requestParams.addHeader("Authorization", "Bearer " + tokenBean.access_token);
            }
        }
        return requestParams;
    }

    /**
     * Only success and msg are set; data stays null, and pageNum and totalPages stay 0.
     */
    private static ResultBean failure(String msg) {
        ResultBean resultBean = new ResultBean();
        resultBean.success = false;
        resultBean.msg = msg;
        return resultBean;
    }

    /**
     * 把 xUtils 的回调转成 ResultBean。结果另行投递到主线程，
     * 这样 onRes 里抛出的异常不会被 xUtils 当成请求失败再回调一次。
     */
    private class ResultCallback implements Callback.CommonCallback<String> {
        private final MyHttpListener listener;

        ResultCallback(MyHttpListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(String result) {
            ResultBean resultBean = null;
            try {
                // A thrown exception and a null parse result both lead to the parse-failure bean
                // below, so onRes is never handed null.
                resultBean = JSON.parseObject(result, ResultBean.class);
            } catch (Exception e) {
                Log.e(TAG, "parse error: " + result, e);
            }
            deliver(resultBean != null ? resultBean : failure("数据解析失败，请稍后重试"));
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.e(TAG, "request error", ex);
            if (ex instanceof HttpException) {
                // HTTP status errors carry their code in the message; for example, status 500
                // gives 服务器异常(500)，请稍后重试. Any other throwable counts as a connection failure.
                deliver(failure("服务器异常(" + ((HttpException) ex).getCode() + ")，请稍后重试"));
            } else {
                deliver(failure("网络连接失败，请稍后重试"));
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // Cancellation also goes through deliver, so the loading dialog closes and onRes sees
            // it as success=false.
            deliver(failure("请求已取消"));
        }

        @Override
        public void onFinished() {
        }

        private void deliver(final ResultBean resultBean) {
            // endRequest is posted rather than onRes, so the HUD is dismissed before the caller
            // sees the result.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.endRequest(resultBean);
                }
            });
        }
    }
}
