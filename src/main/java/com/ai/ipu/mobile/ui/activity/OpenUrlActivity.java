/*
 * Shows one web page full-screen. onCreate takes the address from the launching intent's "url"
 * extra, builds a title-less frame holding a UrlWebView, applies WebviewSetting styling, and then
 * loads the page. Back moves through the page history before it closes the activity.
 */
package com.ai.ipu.mobile.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.frame.webview.UrlWebView;

public class OpenUrlActivity extends Activity {
	protected UrlWebView webView;
	protected FrameLayout frameLayout;
	protected WebviewSetting webviewSetting;
	protected String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		// This runs first because it creates webView; without it, loadUrl on the next line would
		// use a null field.
		initWebView();
		webView.loadUrl(url);
	}

	/**
	 * 初始化
	 */
	protected void initWebView() {
		// This must run before setContentView below, because Android rejects window features
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		frameLayout = new FrameLayout(this);
		ViewGroup.LayoutParams fp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(fp);
		webView = new UrlWebView(this);
		ViewGroup.LayoutParams wp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(wp);
		frameLayout.addView(webView);
		setContentView(frameLayout);
		// 初始化参数
		webviewSetting = new WebviewSetting(this, null);
		webviewSetting.setWebViewStyle(webView);
	}

	@Override
	public void onBackPressed() {
		// The null check covers a Back press that arrives before initWebView has created the view.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
