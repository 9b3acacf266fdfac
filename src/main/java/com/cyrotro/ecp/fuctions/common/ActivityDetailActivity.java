/*
 * Detail screen for one activity, opened with an "id" extra. onCreate starts the request, builds
 * the coupon adapter and configures the WebView; when the response arrives, getActivityDetail
 * fills the header image, the page background, the coupon list and the WebView from one
 * ActivityModel. The WebView only renders the activity's rule text wrapped in generated HTML, with
 * a progress bar shown while it loads.
 */
package com.cyrotro.ecp.fuctions.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.common.adapter.CouponCenterAdapter;
import com.cyrotro.ecp.fuctions.common.model.ActivityModel;
import com.cyrotro.ecp.fuctions.personal_center.model.MyCoupon;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import com.cyrotro.ecp.utils.util.Constants;

@ContentView(R.layout.activity_detail)
public class ActivityDetailActivity extends BaseActivity {
    @ViewInject(R.id.head_back_img)
    private ImageView head_back_img;
    @ViewInject(R.id.coupon_list)
    private MyListView couponList;
    @ViewInject(R.id.webview)
    private WebView webview;
    private CouponCenterAdapter adapter;
    /**
     * Text form of the "id" extra; stays null when the screen is opened without extras.
     */
    private String mId;
    private List<MyCoupon> coupList = new ArrayList<>();
    private ActivityModel data;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar;
    @ViewInject(R.id.root_layout)
    private ScrollView root_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("活动详情");
        // Without extras no request is made and the screen stays empty.
        if (getIntent().getExtras() != null) {
            // String concatenation turns any extra type into text: an int 12 becomes "12", and a
            // missing "id" key becomes "null".
            mId = getIntent().getExtras().get("id")+"";
            getActivityDetail();
        }
        adapter = new CouponCenterAdapter(mContext);
        adapter.mList = coupList;
        // The coupon adapter receives the same id, or null when none was given.
        adapter.activityId = mId;
        couponList.setAdapter(adapter);
        initWebView();
    }

    /**
     * JavaScript, DOM storage and geolocation are turned on for the rendered rule HTML; zoom
     * controls and scroll bars are hidden.
     */
    private void initWebView(){
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //使用localStorage则必须打开
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setGeolocationEnabled(true);
        //隐藏本地缩放按钮
        webSettings.setBuiltInZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //隐藏水平滚动条
        webview.setHorizontalScrollBarEnabled(false);
        //隐藏垂直滚动条
        webview.setVerticalScrollBarEnabled(false);
        //把滚动条叠加到WebView
        webview.setVerticalScrollbarOverlay(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Mirrors load progress from 0 to 100 on the bar.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        webview.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Keeps the default result, so links open inside this WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //设置加载完成后，加载的进度条隐藏掉
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //设置WebView开始加载，进度条开始显示
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //加载失败时提示
                showInfo("加载失败");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Fetches the activity by mId; on success with data every view is filled from the parsed
     * model, null data leaves the screen unchanged, and failure shows the server message.
     */
    private void getActivityDetail(){
        Map<String,Object> map = new HashMap<>();
        map.put("id",mId);
        mHttpUtil.get("/app/activity/getActivity", map, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean response) {
                if (response.success) {
                    if (response.data != null) {
                        data = JSON.parseObject(JSON.toJSONString(response.data), ActivityModel.class);
                        // The image path is relative, so the global image base from Constants is
                        // prepended.
                        Glide.with(mContext).load(Constants.URL_IMAGE_GLOBAL + data.headImg).into(head_back_img);
                        try {
                            // Accepts forms such as "#RRGGBB" and "#AARRGGBB" or a colour name.
                            root_layout.setBackgroundColor(Color.parseColor(data.backgroundColor));
                        } catch (RuntimeException e) {
                            // no or malformed colour: the page keeps its own background
                        }
                        // The server list replaces the local one, so the adapter is pointed at the
                        // new object before refreshing.
                        coupList = data.coupons;
                        adapter.mList = coupList;
                        adapter.notifyDataSetChanged();
                        // The same colour string styles the HTML background so the web content
                        // matches the page: "#FFEECC" gives "<html
                        // style='background:#FFEECC'><body>".
                        String pre = "<html style='background:" + data.backgroundColor +"'><body>";
                        String contentStr = pre + data.rule + "</body></html>";
                        // No base URL is given, so the HTML is rendered from the string alone as
                        // text/html in UTF-8.
                        webview.loadDataWithBaseURL(null, contentStr, "text/html", "UTF-8", null);
                    }
                } else {
                    showError(response.msg);
                }
            }
        });
    }
}
