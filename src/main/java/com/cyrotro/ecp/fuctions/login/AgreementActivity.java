/*
 * Shows the charging terms of use in a WebView. onCreate sets up the WebView and its two clients,
 * then getAgreement fetches the terms as an HTML fragment from "/platoperator/getMess", wraps it
 * in a small page and loads it. The progress bar shared by both clients is shown when a page
 * starts, follows the load progress and is hidden when the page finishes. onDestroy drops the
 * WebView reference, and the reply handler checks that reference before loading.
 */
package com.cyrotro.ecp.fuctions.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_agreement)
public class AgreementActivity extends BaseActivity {

    @ViewInject(R.id.webview)
    private WebView webview;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initNavigationBar();
        this.setActivityTitle("充电使用条款");

        // JavaScript and DOM storage are turned on so scripts in the returned terms can run; zoom
        // controls stay off.
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许js自动打开窗口
        webSettings.setDomStorageEnabled(true);

        webSettings.setUseWideViewPort(false);// 自适应不会大于屏幕
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级

        webview.setHorizontalScrollBarEnabled(false);//水平不显示
        webview.setVerticalScrollBarEnabled(false); //垂直不显示
        webview.setVerticalScrollbarOverlay(true); // 滚动条覆盖，不占宽度位

        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); //滚动条风格
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs 0 to 100, which matches the bar's default maximum, so the value is
                // passed through unchanged.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Deferring to the default client returns false, so a tapped link loads inside
                // this same WebView instead of leaving the app.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden on finish and shown again on the next start, so the bar is only visible
                // while a page is loading.
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The message is shown first, and the default error handling still runs
                // afterwards.
                showInfo("加载失败");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // Runs once per creation of the screen; the WebView stays blank until the reply arrives.
        getAgreement();// 获取协议
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after the base teardown has run.
        webview = null;
    }

    private void getAgreement() {
        Map<String, Object> params = new HashMap<String, Object>();
        mHttpUtil.get("/platoperator/getMess", params, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success) {
                    // The reply data is read as a map; a missing "protocol" key still yields a
                    // string, the text "null", which would then be shown as the body.
                    Map map = (Map) result.data;
                    String protocol = "" + map.get("protocol");
                    // Each fragment is wrapped in a full page whose root font size is forced to
                    // 12px, whatever sizes the fragment itself sets.
                    String html = "<html style='font-size:12px !important'>" +
                            "<body>" + protocol + "</body></html>";
                    // Loaded as it is, in UTF-8: a '#' or '%' in the terms is not read as part of a URL.
                    // The screen may have been left (and its webview dropped) before the reply came.
                    if (webview != null) {
                        webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    }
                } else {
                    // On failure only the server message is shown and nothing is loaded.
                    showError(result.msg);
                }
            }
        });
    }

}
