/*
 * Shows one remote web page inside an activity that is configured from intent extras: url,
 * isShowTopBar, title, topbarbg, textcolor and moreButtons. onCreate reads the extras with
 * initParam before calling super.onCreate. It then applies them with setParam, which needs the
 * views and the more-menu dialog that initView creates. A WebChromeClient drives the loading bar
 * and the fallback title. A web view event keeps the back button in step with the page history.
 * Leaving through the back key or closeUrl sets a result code and, when given, a "result" extra
 * before finishing.
 */
package com.ai.ipu.mobile.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.mobile.extend.R;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.event.impl.IpuWebViewEvent;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.frame.webview.NetWebView;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.layout.ConstantParams;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.ui.view.FloatButton;
import com.ai.ipu.mobile.ui.view.MoreDialog;

public class IpuNewUrlActivity extends NetMobileActivity implements android.view.View.OnClickListener {
	/** 成功编码 */
	public static final int SUCCESS_CODE = 1;

	/** 失败编码 */
	public static final int ERROR_CODE = -1;

	/** 结果 */
	public static final String KEY_RESULT = "result";

	/** 结果数据 */
	public static final String KEY_DATA = "data";
	
	/**
	 * Resource type names passed to getR; only COLOR is used, when parseColor falls back to a
	 * named color resource.
	 */
	private static final String STRING = "string";
	private static final String DRAWABLE = "drawable";
	private static final String COLOR = "color"; 

	protected ImageView btnMore;
	protected ImageView btnBack;
	protected ImageView btnClose;
	protected TextView tvTitle;
	protected View topbar;
	protected ProgressBar loadingBar;
	protected View moreAndClose;
	protected MoreDialog moreDialog;
	private Intent intent = null;
	private FlipperLayout flipperLayout;

	private FloatButton floatButton;
	/**
	 * Used only when the top bar is hidden: the floating back button asks for confirmation and
	 * finishes the activity only when the user confirms.
	 */
	private View.OnClickListener onFloatClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ConfirmDialog dialog = new ConfirmDialog(getActivity(), "返回主应用", null) {
				protected void okEvent() {
					IpuNewUrlActivity.this.finish();
				}
			};
			dialog.show();
		}
	};

	public FlipperLayout getFlipperLayout() {
		return flipperLayout;
	}

	protected void initListner() {
		btnBack.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnClose.setOnClickListener(this);
	}

	/**
	 * Values filled by initParam from the launching intent; all except url and moreButtons get
	 * defaults there, so later null checks on them mostly pass.
	 */
	private String url;
	private boolean isShowTopBar;
	private String title;
	private String topbarbg;
	private String textColor;
	private String moreButtons;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so fields such as url are already set when the
		// base class starts.
		initParam();
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		initListner();
		// setParam touches topbar, tvTitle and moreDialog, so it must run after the content view
		// exists.
		setParam();
		if (!isShowTopBar) {
			//添加浮动的返回按钮
			netWebView.post(new Runnable() {
				public void run() {
					addContentView(createFloatButton(), new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
				}
			});
		}
	}

	protected ViewGroup createContentView() {
		initView();
		return mainLayout;
	}

	protected void loadHomePage() {
		getCurrentWebView().loadRemoteUrl(url);
	}

	protected void initParam() {
		intent = getIntent();
		url = intent.getStringExtra("url");
		isShowTopBar = intent.getBooleanExtra("isShowTopBar", true);
		// A missing title becomes the empty string, which isNull still treats as absent;
		// onReceivedTitle then shows the page's own title instead.
		title = isNull(intent.getStringExtra("title"))?"":intent.getStringExtra("title");
		topbarbg = intent.getStringExtra("topbarbg");
		textColor = intent.getStringExtra("textcolor");
		if(isNull(topbarbg)){
			topbarbg="#FFFFFF";
		}
		if(isNull(textColor)) {
			textColor="#000000";
		}
		moreButtons = intent.getStringExtra("moreButtons");
		
	}

	private void setParam() {
		if (!isShowTopBar) {
			topbar.setVisibility(View.GONE);
		}
		//设置字体颜色
		if (!isNull(textColor)) {
			// textColor is never empty here because initParam defaults it to "#000000", so this
			// check only guards against later changes to that default.
			int colorback = parseColor(textColor, Color.BLACK);
			tvTitle.setTextColor(colorback);
		}
		tvTitle.setText(title);
		//设置背景颜色
		if (!isNull(topbarbg)) {
			int colorback = parseColor(topbarbg, Color.WHITE);
			topbar.setBackgroundColor(colorback);
		}
		// moreButtons is passed to the dialog unparsed; if it yields no visible items, the more
		// button is hidden and its container background is cleared.
		moreDialog.initItems(moreButtons);
		if(moreDialog.getVisableItemCount() == 0){
			btnMore.setVisibility(View.GONE);
			moreAndClose.setBackgroundColor(Color.TRANSPARENT);
		}
		// The back button starts hidden, and loadingFinished shows it once the web view has
		// history to go back to.
		btnBack.setVisibility(View.GONE);
	}

	/**
	 * 解析字符串颜色值
	 */
	private int parseColor(String colorstr, int defaultColor) {
		int colorback;
		try{
			// Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named colour. Any other string
			// is looked up as a color resource name in this package. If no such resource exists,
			// getIdentifier returns 0 and the default colour is used.
			colorback = Color.parseColor(colorstr);
		}catch(IllegalArgumentException badcolor){
			//bad color may be is only a string
			int id = getR(colorstr, COLOR);
			// For example, "accent" fails Color.parseColor, so it resolves to R.color.accent when
			// that resource exists; otherwise the caller's default (black for text, white for the
			// bar) is used.
			colorback = id == 0 ? defaultColor : getResources().getColor(id);
		}
		return colorback;
	}

	/**
	 * 初始化布局
	 */
	protected void initView() {
		mainLayout = (ViewGroup )View.inflate(this, R.layout.activity_ipuurl_new, null);
		moreAndClose = mainLayout.findViewById(R.id.more_and_close);
		btnBack = (ImageView) mainLayout.findViewById(R.id.btn_url_back);
		btnMore = (ImageView) mainLayout.findViewById(R.id.btn_url_more);
		btnClose = (ImageView) mainLayout.findViewById(R.id.btn_close);
		tvTitle = (TextView) mainLayout.findViewById(R.id.tv_url_title);
		topbar = mainLayout.findViewById(R.id.topbar_url);
		loadingBar = (ProgressBar) mainLayout
				.findViewById(R.id.url_webload_bar);
		// The web view is hosted in a FlipperLayout added below the top bar inside mainLayout, and
		// the first added view is shown at once.
		flipperLayout = new FlipperLayout(this);
		flipperLayout.setLayoutParams(ConstantParams
				.getFillParams(LinearLayout.LayoutParams.class, true));
		mainLayout.addView(flipperLayout);

		netWebView = new NetWebView(this) {
			protected void initialize() {
				setWebViewClient(new IpuWebViewClient(ipumobile,
						new IpuWebViewEvent(ipumobile) {
							// Runs after each page load so the top-bar back button appears only
							// when the web view can step back in its history.
							public void loadingFinished(WebView view, String url) {
								super.loadingFinished(view, url);
								if (view.canGoBack()) {
									btnBack.setVisibility(View.VISIBLE);
								} else {
									btnBack.setVisibility(View.GONE);
								}
							}
						}));
			}
		};
		netWebView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		flipperLayout.addNextView(netWebView);
		flipperLayout.showNextView();
		initMoreDialog();
	}

	private View createFloatButton() {
		floatButton = new FloatButton(getWindow(), this, R.drawable.button_back);
		floatButton.setOnClickListener(onFloatClickListener);
		return floatButton;
	}

	protected void setWebViewClient() {
		netWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value makes it visible and sets its
				// progress, e.g. 40 shows a bar at 40.
				if (newProgress == 100) {
					loadingBar
							.setVisibility(android.webkit.WebView.GONE);
				} else {
					loadingBar
							.setVisibility(android.webkit.WebView.VISIBLE);
					loadingBar.setProgress(newProgress);
				}
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {  
		         super.onReceivedTitle(view, title);  
		         // The page title is used only when no usable title came in the intent, so a
		         // caller-given title is never overwritten; a null page title is ignored.
		         if(isNull(IpuNewUrlActivity.this.title)&&title!=null){
			         tvTitle.setText(title);  
		         }
			}
		});
	}

	public void onClick(View view) {
		// The back button first walks web history and finishes the activity only when no earlier
		// page exists.
		if(view.getId() == R.id.btn_url_back) {
			if (netWebView.canGoBack()) {
				netWebView.goBack();

			} else {
				finish();
			}
		} else if (view.getId() == R.id.btn_url_more) {
			showMoreDialog();
		} else if (view.getId() == R.id.btn_close) {
			finish();
		}
	}

	// ==================================================================
	protected void initMoreDialog() {

		// The dialog is built once and reused; showMoreDialog calls this again so the dialog also
		// exists if initView has not created it yet.
		if (moreDialog == null) {
			moreDialog = new MoreDialog(this);
			moreDialog.setListener(new MoreDialog.ListenerItem() {

				public void share() {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain"); // 纯文本
					// Shares and copies use the web view's current URL, which may differ from the
					// starting url after navigation.
					intent.putExtra(Intent.EXTRA_TEXT, netWebView.getUrl());
					startActivity(Intent.createChooser(intent, "分享到："));
					moreDialog.dismiss();
				}
				public void refresh() {
					netWebView.reload();
					moreDialog.dismiss();
				}

				public void copyLink() {
					ClipboardManager clip = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("url", netWebView.getUrl());
					clip.setPrimaryClip(clipData);
					toastCenter("已复制网址");
					moreDialog.dismiss();
				}

				public void close() {
					finish();
					moreDialog.dismiss();
				}

				public void search() {
					toastCenter("暂未实现");
					moreDialog.dismiss();
				}
			});
		}
	}

	protected void showMoreDialog() {
		initMoreDialog();
		moreDialog.show();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	/**
	 * 获取解析包名 package中的 R 文件下的资源索引值 ,如：int id =
	 * getR("icon","drawable"); 与 int id = R.drawable.icon; 等同效果
	 * 
	 * @param name
	 *            名称
	 * @param defType
	 *            不同的资源文件的路径，如：drawable、string、menu
	 * @return 资源索引值 id
	 */
	private int getR(String name, String defType) {
		Resources res = getResources();
		String pkgName = getPackageName();
		int id = res.getIdentifier(name, defType, pkgName);

		return id;
	}

	/**
	 * Treats null, "" and the literal text "null" in any letter case as missing, e.g. "NULL"
	 * counts as missing.
	 */
	private boolean isNull(String value) {
		return TextUtils.isEmpty(value)||"null".equalsIgnoreCase(value);
	}

	private void onResultCallback(){
		
	}

	/**
	 * The back key steps back through web history first; on the first page it finishes through
	 * closeUrl(null), which sets SUCCESS_CODE with no result data.
	 */
	public void onBackPressed(){
		if(getCurrentWebView().canGoBack()) {
			getCurrentWebView().goBack();
		} else {
			onResultCallback();
			closeUrl(null);
		}
	}

	/**
	 * Replaces the web view settings object so that each configured web view also accepts
	 * third-party cookies, enables DOM storage and gets this activity's chrome client.
	 */
	protected void initialize() {
		super.initialize();
		webviewSetting = new WebviewSetting(this) {
			public void setWebViewStyle(WebView webView) {
				super.setWebViewStyle(webView);
				IpuNewUrlActivity.this.setAcceptThirdPartCookies(webView);
			}

			@Override
			protected void setWebViewCommon(
					WebSettings webSettings) {
				super.setWebViewCommon(webSettings);
				webSettings.setDomStorageEnabled(true);
			}
			
			protected void setWebViewClient(WebView webView) {
				super.setWebViewClient(webView);
				IpuNewUrlActivity.this.setWebViewClient();
			}
		};
	}

	private void setAcceptThirdPartCookies(WebView webView) {
		// CookieManager.setAcceptThirdPartyCookies exists only from API 21, so older devices skip
		// it.
		if (Build.VERSION.SDK_INT>=21) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
	}

	private void toastCenter(CharSequence text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 用于回传结果前的处理
	 * 默认成功
	 */
	public void closeUrl(String result){
		closeUrl(result, SUCCESS_CODE);
	}
	/**
	 * 用于回传结果前的处理
	 */
	public void closeUrl(String result, int resultCode){
		Intent intent = null;
		// With a null result no Intent is passed, so the caller receives only the result code;
		// otherwise the text is under the "result" key, the same value as KEY_RESULT.
		if(result != null){
			intent = new Intent();
			intent.putExtra("result", result);
		}
		
		setResult(resultCode, intent);
		finish();
	}
}
