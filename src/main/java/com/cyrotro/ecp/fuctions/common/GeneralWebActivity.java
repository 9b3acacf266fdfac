/*
 * Shows one web page in a WebView, taken either from the "url" intent extra or from an app asset
 * named by the "file" extra, with the "title" extra as the screen title. onCreate reads the
 * extras, configures the WebView settings and scroll bars, and attaches a chrome client and a view
 * client before calling load(). The two clients drive a shared progress bar: it is shown when a
 * page starts, filled as loading advances, and hidden when the page finishes.
 */
package com.cyrotro.ecp.fuctions.common;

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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_general_web)
public class GeneralWebActivity extends BaseActivity {

    @ViewInject(R.id.webview)
    private WebView    webview;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar;

    /**
     * Only one source is used: urlString when the url extra is present, otherwise fileName from
     * the file extra.
     */
    private String urlString;
    private String fileName;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initNavigationBar();
        urlString = getIntent().getStringExtra("url");
        // The file extra is read only when no url extra was given, so a url always takes
        // precedence over an asset file.
        if(urlString == null) {
            fileName = getIntent().getStringExtra("file");
        }
        title = getIntent().getStringExtra("title");
        this.setActivityTitle(title);

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);                                             //设置使用够执行JS脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true);                         //设置允许JS弹窗
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // With wide viewport and overview mode both off, pages are laid out at the WebView's own
        // width rather than zoomed out to fit a wider layout.
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setGeolocationEnabled(true);                                           //启用地理定位
        settings.setBuiltInZoomControls(false);                                         //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);                    //提高渲染的优先级
        
        webview.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webview.setVerticalScrollBarEnabled(false); //垂直不显示小方块

        //设置垂直滚动条为外层位置、隐藏
        webview.setVerticalScrollbarOverlay(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Progress arrives here as 0 to 100 and is copied straight into the progress bar, which
        // the view client below shows and hides.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            //多页面在同一个WebView中打开，就是不新建activity或者调用系统浏览器打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            //加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            //加载开始
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any main-frame load error reported through this callback shows a short failure
                // message; the progress bar stays as it was.
                showInfo("加载失败");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // Loading starts only after both clients are attached, so the first page's start, progress
        // and finish events reach the progress bar.
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webview = null;
    }

    private void load() {
        if (urlString != null) {
            webview.loadUrl(urlString);
        } else {
            webview.loadUrl("file:///android_asset/" + fileName);
        }
    }
}
