/*
 * Custom-URL activity whose web view shows a locally built error page when loading fails.
 * createNetWebView installs a CustUrlWebViewClient whose event first runs the default loadingError
 * handling, then writes an HTML-escaped message with the failing URL, error code and description
 * into the same WebView. Timeouts are forwarded to that client's onReceivedError.
 */
package com.ai.ipu.mobile.ui.activity;

import android.text.TextUtils;
import android.webkit.WebView;

import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.event.impl.IpuWebViewEvent;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.NetWebView;
import com.ai.ipu.mobile.ui.CustUrlWebViewClient;

/**
 * 支持客户自定义的Url Activity
 */
public class IpuCustUrlActivity extends IpuUrlActivity {

	@Override
	protected void showBottomPicHint() {
		super.showBottomPicHint();
	}

	@Override
	protected NetWebView createNetWebView(){
		netWebView = new NetWebView(this) {
			
			// Kept so that onTimeOut can reach the client assigned in initialize.
			private IpuWebViewClient webViewClient;

			@Override
			protected void initialize() {
				setWebViewClient(webViewClient = new CustUrlWebViewClient(ipumobile, new IpuWebViewEvent(ipumobile){
					@Override
					public void loadingError(final WebView view, final int errorCode, final String description, final String failingUrl) {
						super.loadingError(view, errorCode, description, failingUrl);
						// The error page is loaded on the UI thread, where WebView calls belong.
						IpuCustUrlActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//转义后再拼入错误页面
								String safeUrl = failingUrl == null ? null : TextUtils.htmlEncode(failingUrl);
								String safeDescription = description == null ? null : TextUtils.htmlEncode(description);
								StringBuilder sb = new StringBuilder();
								sb.append("<h1>");
								sb.append(safeUrl).append(" \u6253\u5f00\u51fa\u9519");
								sb.append("</h1>");
								sb.append("<p>").append("errorCode:").append(errorCode).append("</p>");
								sb.append("<p>").append(safeDescription).append("</p>");
								String str = sb.toString();
								view.loadData(str, "text/html; charset=UTF-8", "UTF-8");
							}
						});
					}
				})
				);
			}
			@Override
			protected void onTimeOut(IpuWebView webView, int errorCode, String description, String failingUrl) {
				webViewClient.onReceivedError(webView, errorCode, description, failingUrl);
			}
		};
		return netWebView;
	}

}
