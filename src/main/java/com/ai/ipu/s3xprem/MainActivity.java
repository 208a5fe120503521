/*
 * Main screen built on TemplateMainActivity. onCreate picks a theme, runs the template setup, adds
 * a circular path menu, copies shared assets and starts the plugin manager. Menu clicks open a
 * page through the MobileUI plugin, and failures go to error(), which alerts on connection errors
 * and logs the rest. The back key steps back through the flipper layout until the configured index
 * page, then asks to close the app. initialize swaps in web view settings that enable geolocation
 * and DOM storage and attach MyWebChromClient.
 */
package com.ai.ipu.s3xprem;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.pluginmgr.PluginManager;

import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.activity.TemplateMainActivity;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.plugin.MobileUI;
import com.ai.ipu.mobile.res.assets.AssetsUtil;
import com.ai.ipu.mobile.ui.comp.menu.PathMenu;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.util.Constant;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.Messages;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONArray;

/**
 * 启动程序主界面
 * 
 */
public class MainActivity extends TemplateMainActivity {

	// 圆形菜单
	private PathMenu pathMenu;

	// 所使用图片
	private int[] drawables = new int[] { R.drawable.composer_sleep,
			R.drawable.composer_thought, R.drawable.composer_music,
			R.drawable.composer_place, R.drawable.composer_with,
			R.drawable.composer_camera };

	/**
	 * Drawable for the menu's central button, passed to PathMenu alongside the item drawables.
	 */
	private int menuDrawable = R.drawable.friends_delete;

	/**
	 * Both stay 0 until the first window focus change; that zero state is what triggers the
	 * one-time menu placement.
	 */
	int screenWidth, screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ApplicationManager.initApplication(getApplication());
		// The theme is chosen before super.onCreate, because a theme must be set before any views
		// are inflated.
		if (AppInfoUtil.getOsVersionNumber() > 8) {
			this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		} else {
			this.setTheme(android.R.style.Theme_Light);
		}
		super.onCreate(savedInstanceState);
		
		// Runs after super.onCreate so the menu is added to mainLayout once the template has set
		// it up.
		mainLayout.addView(createMenu());
		initShareFile();
		
		//PluginManager初始化
		PluginManager.init(getApplicationContext());
		webviewSetting = getWebviewSetting();
	}
	
	/**
	 * 获取Loading窗风格样式
	 *
	 */
	@Override
	protected Constant.LoadingDialogStyle getLoadingDialogStyle() {
		return Constant.LoadingDialogStyle.HORIZONTAL;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 手机返回键处理
	 * 
	 */
	@Override
	public void onBackPressed() {
		// Any exception here, such as a null tag or a missing indexPage value, falls through to
		// the close confirmation.
		try {
			FlipperLayout flipperLayout = getFlipperLayout();
			if (flipperLayout != null) {
				// 不能返回或已在首页时，退出应用
				String indexPage = ServerConfig.getInstance().getValue("indexPage");
				View view = flipperLayout.getCurrView();
				// Goes back only if the flipper can go back, a current view exists and its tag is
				// not the index page; for example, with the tag equal to indexPage the user is
				// asked to close instead.
				if (flipperLayout.isCanBack() && view != null && !indexPage.equals(view.getTag().toString())) {
					flipperLayout.back();
				} else {
					getIpuMobileClient().shutdownByConfirm(Messages.CONFIRM_CLOSE);
				}
			}
		} catch (Exception e) {
			getIpuMobileClient().shutdownByConfirm(Messages.CONFIRM_CLOSE);
		}

	}

	/**
	 * 创建无线菜单
	 * 
	 * @return 菜单类
	 */
	private View createMenu() {
		// The six drawables become the menu items.
		pathMenu = new PathMenu(this.getWindow(), this, drawables, menuDrawable, true);
		pathMenu.setCircle(0.5F);
		pathMenu.setPosition(PathMenu.Position.BOTTOM_CENTER);
		// 按钮监听事件
		setPathMenuItemOnClickListener();
		return pathMenu;
	}

	// 设置点击事件
	private void setPathMenuItemOnClickListener() {
		pathMenu.setOnButtonClickListener(new PathMenu.OnButtonClickListener() {
			@Override
			public void onButtonClick(View view, final int itemId) {
				try {
					// A failure to open a page is passed to error() rather than thrown out of the
					// click handler.
					openPageByPath(itemId);
				} catch (Exception e) {
					error(e);
				}
			}
		});
	}

	// 根据itemId,转到相应的页面
	private void openPageByPath(int itemId) throws Exception {
		MobileUI mobileUI = getPluginManager().getPlugin(MobileUI.class);
		// Every id from 0 to 5 opens the page "Basic" with no parameters; any other id does
		// nothing.
		switch (itemId) {
		case 0:
			mobileUI.openPage("Basic", null);
			break;
		case 1:
			mobileUI.openPage("Basic", null);
			break;
		case 2:
			mobileUI.openPage("Basic", null);
			break;
		case 3:
			mobileUI.openPage("Basic", null);
			break;
		case 4:
			mobileUI.openPage("Basic", null);
			break;
		case 5:
			mobileUI.openPage("Basic", null);
			break;
		}
	}

	// 获取当前activity的宽高
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect r = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Only the first focus change measures the screen and places the menu; for example, on a
		// 1080x1920 display the menu sits at (540, 1920).
		if (screenWidth == 0 && screenHeight == 0) {
			screenWidth = metric.widthPixels;
			screenHeight = metric.heightPixels;
			pathMenu.setPosition(screenWidth / 2, screenHeight);
		}
	}

	/****************************************** 处理异常 *****************************************************/
	
	/**
	 * 监控js
	 * 
	 * @param e   Throwable
	 * @param name String
	 * @param args JSONArray
	 * @return boolean
	 */
	@Override
	public boolean pluginError(Throwable e, String name, JSONArray args) {
		return super.pluginError(e, name, args);
	}

	/**
	 * 启动错误触发事件
	 * 
	 * @param e Exception
	 */
	@Override
	protected void error(Exception e) {
		// rxObserver测试
		Observable.create(new ObservableOnSubscribe<Integer>() {
			// Emits 3 to rxObserver on every call, before the exception is classified.
			@Override
			public void subscribe(ObservableEmitter<Integer> e) throws Exception {
				e.onNext(3);
			}
		}).subscribe(rxObserver);

		// Connection and timeout failures each show an alert with a "close" action; any other
		// exception is only logged.
		if (e instanceof ConnectException) {
			String msg = "\u542f\u52a8\u5931\u8d25\uff1a\u7f51\u7edc\u8fde\u63a5\u9519\u8bef";
			getIpuMobileClient().alert(msg, "close", new Object[] { false });
		} else if (e instanceof SocketTimeoutException) {
			String msg = Messages.CONN_SERVER_FAILED;
			getIpuMobileClient().alert(msg, "close", new Object[] { false });
		} else {
			IpuMobileLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 初始化共享文件夹
	 * 
	 * 
	 */
	private void initShareFile() {
		// Copies the assets folder "share" to share under the SD card path; a failure is logged so
		// startup continues.
		try {
			// 初始化共享文件夹
			AssetsUtil.copyAssetsDir("share", AppInfoUtil.getSdcardPath() + "/share");
		} catch (Exception e) {
			IpuMobileLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 设置WEB页属性
	 * 
	 *
	 */
	@Override
	protected void initialize() {
		super.initialize();
		// Anonymous subclass that keeps the base settings and then adds geolocation, DOM storage
		// and unblocked network loads and images.
		webviewSetting = new WebviewSetting(this) {
			@Override
			protected void setWebViewCommon(WebSettings webSettings) {
				super.setWebViewCommon(webSettings);
				webSettings.setGeolocationEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setBlockNetworkImage(false);
				webSettings.setBlockNetworkLoads(false);
			}

			@Override
			protected void setWebViewClient(WebView web) {
				super.setWebViewClient(web);
				// Attaches MyWebChromClient so that geolocation prompts from pages are answered.
				web.setWebChromeClient(new MyWebChromClient(MainActivity.this));
			}
		};
	}
	
	/**
	 * 是否使用系统下载
	 */
	@Override
	protected boolean isSystemDownload() {
		return false;
	}

}
