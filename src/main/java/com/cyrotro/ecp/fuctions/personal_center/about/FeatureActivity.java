/*
 * Shows the feature notes of the installed app version in a WebView. onCreate configures the view
 * and its progress bar. getFeature then sends the version name and a fixed platform value to
 * /about/getVersionFeatures, wraps the versionFeatures field in a small HTML page and loads it.
 * onDestroy sets webview to null, so a reply that arrives afterwards is dropped instead of loaded.
 */
package com.cyrotro.ecp.fuctions.personal_center.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

@ContentView(R.layout.activity_feature)
public class FeatureActivity extends BaseActivity{

	@ViewInject(R.id.webview)
	private WebView webview;
	
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNavigationBar();
		setActivityTitle("版本特性");
		
		// JavaScript and DOM storage are on so scripts in the returned HTML can run; wide viewport
		// and overview mode are off so content lays out at the view's own width.
		WebSettings localWebSettings = this.webview.getSettings();
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		localWebSettings.setDomStorageEnabled(true);
		localWebSettings.setUseWideViewPort(false);
		localWebSettings.setLoadWithOverviewMode(false);
		localWebSettings.setGeolocationEnabled(true);
		localWebSettings.setBuiltInZoomControls(false);
		localWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		this.webview.setHorizontalScrollBarEnabled(false);
		this.webview.setVerticalScrollBarEnabled(false);
		this.webview.setVerticalScrollbarOverlay(true);
		this.webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// The bar follows the load percentage, from 0 to 100, that the WebView reports.
		this.webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				FeatureActivity.this.progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}   
		});
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Defers to the default client, which lets the WebView follow links itself rather
				// than handing them to another app.
				return super.shouldOverrideUrlLoading(view, request);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The bar is shown at each page start and hidden when the page finishes, so it is
				// visible only during a load.
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Shows a short notice for the reported error and leaves the rest of the handling
				// to the default client.
				showInfo("加载失败");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		getFeature();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview = null;
	}
	
	private void getFeature() {
		Map<String, Object> params = new HashMap<>();
		// If the version lookup fails, the fallback string resource is sent as appVersion.
		params.put("appVersion", getVersion());
		params.put("appPlatform", "27_000001");
		mHttpUtil.get("/about/getVersionFeatures", params, new MyHttpListener(mContext, false) {
			@Override
			public void onRes(ResultBean res) {
				if (res.success) {
					// data is expected to arrive as a JSON object map; with no data, the page
					// shows the 暂无信息 placeholder.
					Map<String, Object> data = (Map<String, Object>) res.data;
					String html = "<html style='font-size:12px !important'><body>" 
									+ ((data != null) ? (data.get("versionFeatures")+"") : "暂无信息") 
									+ "</body></html>";
					// Loaded as it is, in UTF-8 (a '#' or '%' is not read as part of a URL). The screen may have
					// been left (onDestroy drops the webview) before the reply came.
					if (webview != null)
						webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				}else {
					showError(res.msg);
				}
			}
		});
	}
	
	/**
	 * Same lookup as AboutActivity.getVersion: it returns the version name, or the
	 * can_not_find_version_name string when the package lookup throws.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return this.getString(R.string.can_not_find_version_name);
		}
	}
}
