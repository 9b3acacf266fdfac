/*
 * Shows a remote help page in a WebView, chosen by the "type" intent extra. A type of 1 opens the
 * user manual under Constants.URL_H5_GLOBAL and 2 opens the FAQ page, each with its own title. The
 * WebView setup and the start/finish progress bar handling match the other about screens, and
 * onDestroy drops the view reference.
 */
package com.cyrotro.ecp.fuctions.personal_center.about;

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
import com.cyrotro.ecp.utils.util.Constants;

@ContentView(R.layout.activity_usual_problem)
public class UsualProblemActivity extends BaseActivity {

	@ViewInject(R.id.webview)
	private WebView webview;
	
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	
	private int type;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNavigationBar();
		
		// A missing extra means 1, which is how AboutActivity opens this screen.
		type = getIntent().getIntExtra("type", 1);
		
		// JavaScript and DOM storage are enabled so the remote pages' scripts can run; zoom
		// controls and scrollbars are hidden.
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
		this.webview.setWebChromeClient(new WebChromeClient() {
			// The bar tracks the 0 to 100 load progress reported by the view.
			public void onProgressChanged(WebView view, int newProgress) {
				UsualProblemActivity.this.progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}   
		});
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Default handling keeps link navigation inside this WebView.
				return super.shouldOverrideUrlLoading(view, request);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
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
				showInfo("加载失败");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		// Any type other than 1 or 2 leaves url empty and sets no title.
		String url = "";
		switch (type) {
		case 1:
			setActivityTitle("操作指南");
			url = Constants.URL_H5_GLOBAL + "/user_manual/h5.html";
			break;
		// Case 2 has no break but falls only into default, which breaks at once.
		case 2:
			setActivityTitle("常见问题");
			url = "http://help.example/faq/FAQ.html";
		default:
			break;
		}
		
		webview.loadUrl(url);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view reference is released once the activity is destroyed.
		webview = null;
	}
}
