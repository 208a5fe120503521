/*
 * Base activity that hosts an IpuWebView. On first creation it builds helper objects and styles
 * the window. Every onCreate then applies the stored font scale, installs the subclass's content
 * view, styles its WebView, runs a license check, calls the ActivityOverload and reports app start
 * on a background thread. Lifecycle, key and menu events go to ActivityOverload or
 * KeyListenerEvent, and exceptions from the overload go to the subclass's error method. Activity
 * and permission results go to the Plugin that asked for them, and WebView camera or file-chooser
 * results go to the stored ValueCallback. While a DLPluginPackage is set, its assets, resources
 * and class loader replace the activity's own.
 */
package com.ai.ipu.mobile.frame.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.pluginmgr.environment.PlugInfo;

import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IActivityOverload;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.IIpuMobileClient;
import com.ai.ipu.mobile.frame.IWebviewSetting;
import com.ai.ipu.mobile.frame.IpuBasicApplication;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.event.IKeyListenerEvent;
import com.ai.ipu.mobile.frame.event.impl.KeyListenerEvent;
import com.ai.ipu.mobile.frame.impl.ActivityOverload;
import com.ai.ipu.mobile.frame.impl.IpuMobileClient;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.permission.PermissionExecutor;
import com.ai.ipu.mobile.permission.PluginPermissionManager;
import com.ai.ipu.mobile.ui.comp.dialog.HintDialog;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.util.IpuCountUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.wade.mobile.util.CpuArchitecture;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public abstract class IpuMobileActivity extends Activity implements IIpuMobile {

    public static final String FILECHOOSER_NOT_FOUND = "无法选择文件";
    /**
     * 我们的TAG，用来打Log
     */

    protected final String TAG = getClass().getSimpleName();

    /**
     * When this is non-null, getAssets, getResources and getClassLoader return this package's
     * objects. This class never assigns it itself.
     */
    protected DLPluginPackage dlPluginPackage;

    protected ViewGroup mainLayout; // 界面元素容器


    /**
     * Plugin waiting for the next onActivityResult; it is cleared once it has received a result.
     */
    protected Plugin pluginCallback;
    /**
     * Plugin waiting for onRequestPermissionsResult; it is cleared once it has been called.
     */
    protected Plugin permissionPlugin;

    protected IIpuMobileClient ipuMobileClient;
    protected IActivityOverload activityOverload;
    protected IWebviewSetting webviewSetting;
    protected IKeyListenerEvent keyListenerEvent;
    protected boolean isKeepRunning; // 是否保持运行

    protected PlugInfo pluginfo;// 该activity载体插件信息

    protected PluginManager pluginManager;

    protected IpuBasicApplication ipuBasicApplication;

    /**
     * Makes initialize and window styling run only on the first of onCreate or onSuperCreate for
     * this instance.
     */
    private boolean isFirst=true;
    /**
     * Non-null only while registered. It is registered in onResume and unregistered in onDestroy.
     */
    private HomeKeyReceiver homeKeyReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize must come before settingWindowStyle, because window styling uses the
        // ipuMobileClient that initialize creates.
        if(isFirst){
	        this.initialize();
	        // 设置窗口风格
			this.settingWindowStyle(getWindow());
			isFirst=false;
        }
		// 设置字体缩放比例
		this.setFontScale();
		// 创建内容界面
        this.mainLayout = this.createContentView();
		// The font scale is set before createContentView, so views are created with the stored
		// scale. The WebView is styled afterwards and skipped when getCurrentWebView returns null.
		super.setContentView(this.mainLayout);
		//设置webview的风格
		setWebViewStyle(getCurrentWebView());
		// 校验License
		this.verify();
		// 你自己的一些事情
		try {
			// The subclass hook runs after the license check. An exception is passed to error
			// instead of aborting onCreate.
			activityOverload.onCreate();
		} catch (Exception e) {
			this.error(e);
		}
		// Statistics run off the main thread. The ApplicationManager flag lets only an activity
		// that finds it unset send the device and start reports.
		new IpuThread("Ipucount.init"){
			protected void execute() throws Exception{
				IpuCountUtil.init(IpuMobileActivity.this.getApplication());
				if(! ApplicationManager.isHasSendStartInfo()){
					try{
						IpuCountUtil.sendDevice("startAppInfo");
						// Status 1 reports a successful send. On failure, status 0 is sent
						// together with the exception.
						IpuCountUtil.sendOper("start", "启动应用", 1, null);
					}catch (Exception e) {
						IpuCountUtil.sendOper("start", "启动应用", 0, e);
						IpuMobileLog.e(e.getMessage(), e.getMessage());
					}
					// The flag is set even when sending failed, so a failed start report is not
					// retried by later activities.
					ApplicationManager.setHasSendStartInfo(true);
				}
			}
		}.start();
    }

	/**
	 * 设置字体缩放比例
	 */
	private void setFontScale(){
		// The scale is stored as a string with default "1". A non-numeric value makes
		// Float.valueOf throw NumberFormatException out of onCreate.
		String fontScale = SharedPrefUtil.get("IPU_MOBILE_STORAGE", "IPU_FONT_SCALE","1");
		float floatVal = Float.valueOf(fontScale);
		// 设置到configuration
		Resources resources = getResources();

		// Only fontScale is set on the new Configuration. For example, a stored "1.3" makes scaled
		// text 30% larger than at "1".
		Configuration configuration = new Configuration();
		configuration.fontScale = floatVal;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

    // 只调用父类的onCreate并完成初始化，不创建内容界面
    protected void onSuperCreate(Bundle savedInstanceState) {
        // For subclasses that build their UI themselves. It skips the font scale, content view,
        // WebView style, license check, overload onCreate and statistics.
        super.onCreate(savedInstanceState);
        if(isFirst){
        	this.initialize();
			this.settingWindowStyle(getWindow());
			isFirst=false;
		}
    }

    /**
     * 初始化，准备工作
     */
    protected void initialize() {
		// If the application is not an IpuBasicApplication, ipuBasicApplication stays null and
		// this activity creates its own PluginManager instead of sharing the application's.
		if(getApplication() instanceof IpuBasicApplication){
			this.ipuBasicApplication=(IpuBasicApplication)this.getApplication();
		}
		try{
			if (getIpuBasicApplication() != null) {
				pluginManager = getIpuBasicApplication().getPluginManager();
			}else{
				pluginManager=new PluginManager(this);
			}
		}catch (Exception e) {
			// A failure is passed to error and leaves pluginManager null. The helpers below are
			// still created.
			this.error(e);
		}
		
		// Each helper is created per activity instance and receives this activity.
		activityOverload=new ActivityOverload(this);
		webviewSetting=new WebviewSetting(this);
		ipuMobileClient=new IpuMobileClient(this);
		keyListenerEvent=new KeyListenerEvent(this);
	}

	/**
	 * 设置窗口风格，自己实现
	 */
	protected void settingWindowStyle(Window window) {
		// Uses ipuMobileClient, so initialize must already have run.
		this.ipuMobileClient.settingWindowStyle(window);
	}

	/**
	 * 设置webview的风格
	 */
	protected void setWebViewStyle(WebView webview) {
		if(webview!=null){
			webviewSetting.setWebViewStyle(webview);
		}
	}

    /**
     * 获取PluginManager
     *
     * @return
     */
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
	 * 获取屏幕布局
	 * 
	 * @return
	 */
	public ViewGroup getMainLayout() {
		return this.mainLayout;
	}

	@Override
	public IIpuMobileClient getIpuMobileClient() {
		return ipuMobileClient;
	}

	@Override
	public IKeyListenerEvent getKeyListenerEvent() {
		return keyListenerEvent;
	}

	@Override
	public boolean isKeepRunning() {
		return this.isKeepRunning;

	}

	@Override
	public IpuBasicApplication getIpuBasicApplication() {
		return ipuBasicApplication;
	}
	@Override
	public IWebviewSetting getWebviewSetting() {
		return webviewSetting;
	}

    /**
     * 创建View，内容区域
     *
     * @return view
     */
    protected abstract ViewGroup createContentView();

    /**
     * 出现异常干预类
     *
     * @param e 异常
     */
    protected abstract void error(Exception e);


	/**
	 * The loaded class is shared by all instances. volatile together with the double check below
	 * lets only one thread copy the libraries and load it.
	 */
	private static volatile Class<?> clazz;
    /**
     * 校验License
     */
    private void verify() {
    	try{
            Context context=this.getApplicationContext();
            File tDiffDir =  new File(context.getFilesDir(),"libs");
    		File tDiffFile=new File(tDiffDir,"libenv.so.jar");
			// The check runs whenever the copied jar is missing; otherwise it runs only when the
			// current millisecond count is divisible by 19. In every other call verify does
			// nothing.
			if(System.currentTimeMillis()%19 == 0 || !tDiffFile.exists()){
				IpuMobileLog.d("yb", "6");
				if(clazz==null){
					synchronized(Object.class){
						if(clazz==null){
							// Copies the asset into files/libs as libenv.so.jar and stops with an
							// exception unless its MD5 equals the expected digest.
							CpuArchitecture.copyAssetsLib(context, "libenv.so", "libenv.so.jar");
							if(!"691b7f3d6b524266f64b977cef9d07bd".equals(MD5.hexDigestByFile(tDiffFile))){
								throw(new RuntimeException("libenv"));
							}

							// The second library goes to libs/6/libDataSafe.so, and its digest
							// must equal one of the seven listed values.
							String path="6"+File.separator+"libDataSafe.so";
							String dataSafe = new File(tDiffDir,path).getAbsolutePath();
							File                 libDataSafe=new File(tDiffDir,path);
							String libPath=tDiffDir.getAbsolutePath();
							CpuArchitecture.copyAssetsLib(context, "libDataSafe.so",path);
							String[] safe=new String[]{"5308ef683659a8f48fe0e692370db275","da7591fa8932825b047125119915617b",
								"8009436a0b42d4ea5b931e7e27ea1f5f","e6c738fb00d9af4adfeb150f52851693" ,
								"e2d38c1784a2dedc85b65daf026dc412", "0a90a1b5deeb9b9e260221eb80e9e314",
								"fffbb32d7d915845182b875b9c61935b"};
							String md5 = MD5.hexDigestByFile(libDataSafe);
							if(safe[0].equals(md5) ||
								safe[1].equals(md5) ||
								safe[2].equals(md5) ||
								safe[3].equals(md5) ||
								safe[4].equals(md5) ||
								safe[5].equals(md5) ||
								safe[6].equals(md5)){
							}else{
								throw(new RuntimeException("libFile"));
							}

   				            // Loads the class from the jar, using libs as the optimized-dex
   				            // directory and libs/6 as the native library path so the copied
   				            // libDataSafe.so can be found.
   				            clazz = new DexClassLoader(tDiffFile.getAbsolutePath(),libPath,new File(dataSafe).getParent(),context.getClassLoader()).loadClass("com.wade.mobile.safe.DataSafe");
						}
					}
				}
				// When clazz was already loaded, even by another instance, the copying and digest
				// checks are skipped and only the license is decoded.
				Object     inst=clazz.newInstance();
				Method decodeLicense=clazz.getMethod("decodeLicense", String.class,String.class);
                // The "license" config value must hold two parts joined by "@@". The decoded text
                // is split the same way into app label, package name and a yyyyMMdd limit; a
                // missing part or a missing config value throws and ends in the catch below.
                String[]   file = MobileConfig.getInstance().getConfigValue("license").split("@@");
				String str=decodeLicense.invoke(inst,file[0],file[1]).toString();
				String[] desInfo=str.split("@@");
				String apptName=desInfo[0];
				String pkgName=desInfo[1];
				String timeLimit=desInfo[2];
				Date limitDate=new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(timeLimit);
				String nowAppName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
				String nowPkgName = context.getPackageName();
				Date nowDate=new Date();
				// Fails if the label or package differs from this app, or if now is not before the
				// limit. The limit parses to midnight starting that day, so a limit day is already
				// invalid.
				if(!apptName.equals(nowAppName) || !pkgName.equals(nowPkgName) || !nowDate.before(limitDate)){
					IpuMobileLog.e("LicenseVerifyError", "Permissions overtime, please re-authorization! ! ! !");
					// Clicking the dialog button finishes this activity. onCreate itself carries
					// on after the dialog is shown.
					new HintDialog(this, "License已过期! ! ! !", "LicenseVerifyError") {
						
						@Override
						protected void clickEvent() {
							IpuMobileActivity.this.finish();
						}
					}.show();
				}
			}
    	}catch (Exception e) {
    		// Any exception from copying, digest checks, class loading or decoding ends here. It
    		// shows a dialog whose button finishes the activity.
    		IpuMobileLog.e("LicenseVerifyError", "LicenseVerifyErrorException! ! ! !");
			Log.w("LicenseVerifyError", e.getMessage(),e);
    		new HintDialog(this, "License错误! ! ! !", "LicenseVerifyError") {
				
				@Override
				protected void clickEvent() {
					IpuMobileActivity.this.finish();
				}
			}.show();
		}
    }

    /**
     * 插件调用程序处理抛出异常，最后返回状态
     *
     * @param e           异常
     * @param backMethod  回调JS函数
     * @param jsonMessage 虽然抛出异常了，但有可能js需要这个json中包含的信息执行后继工作
     */
    public boolean pluginError(Throwable e, String backMethod, JSONArray jsonMessage) {
    	// Returns false for every error. Subclasses may override this to handle plugin failures.
    	return false;
    }


    /**
     * 获取当前的WebView
     * 
     * @return 当前的WebView
     */
    public abstract IpuWebView getCurrentWebView();

    public abstract FlipperLayout getFlipperLayout();

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
        // The plugin is remembered so that onActivityResult can hand it the result.
        this.pluginCallback = plugin;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void requestPermissions(Plugin plugin, String[] permissions, int requestCode) {
        this.permissionPlugin = plugin;
		// android 6.0及以上的系统才使用运行时权限请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            super.requestPermissions(permissions, requestCode);
        }
    }

	/**
	 * Request codes for WebView camera capture and file choice; they are recognised in
	 * handleWebChromeClientResult.
	 */
	public static final int CAMERA_REQUEST_CODE = 197975297;
    public static final int FILE_REQUEST_CODE = 197975298;
	/**
	 * Camera output location, set by the caller before launching the camera and returned as the
	 * capture result.
	 */
	private Uri imgUri;
	/**
	 * Pending WebView file-chooser callbacks, one single-Uri and one array form. At most one is
	 * answered per result, and it is then cleared.
	 */
	private ValueCallback<Uri> mValueCallback;
	private ValueCallback<Uri[]> mValueCallbackAboveL;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		// A pending plugin receives the result whatever the request code. Before that, this
		// activity becomes the application's current IIpuMobile and is attached to the plugin.
		if (this.pluginCallback != null) {
	        if(getIpuBasicApplication() != null){
	    		getIpuBasicApplication().setCurrentIpuMobile(this);
				pluginCallback.setIpuMobile(getIpuBasicApplication().getCurrentIpuMobile());
	    	}
			// 扔出去
	        this.pluginCallback.onActivityResult(requestCode, resultCode, arg2);
	        this.pluginCallback = null;
		}
		// When a permission executor is active, results for code 58293 go to it and stop here.
		// Without an executor, they fall through to the WebView handler.
		if(requestCode == 58293){
			PermissionExecutor permissionExecutor = PluginPermissionManager.getCurrentpermissionExecutor();
			if(permissionExecutor!=null){
				// 该权限申请是来自插件系统的
				boolean isGoSetting = permissionExecutor.goSettingWhenPermanentDenied();// 永久拒绝之后再去设置
				// If goSettingWhenPermanentDenied returns true, the stored permissions are
				// requested again. Otherwise the executor is told that settings returned, and it
				// is cleared.
				if(isGoSetting){
					// 再次申请，重新申请
					permissionExecutor.execute(PluginPermissionManager.getCurrentPermissions());
				}else {
					permissionExecutor.onSettingsBack();
					PluginPermissionManager.setCurrentpermissionExecutor(null);
				}
				return;
			}
		}
		// 处理webview拍照、选择文件的返回结果
		handleWebChromeClientResult(requestCode,resultCode,arg2);
	}

	public void setValueCallback(ValueCallback<Uri> valueCallback) {
		mValueCallback = valueCallback;
	}

	public void setValueCallbackAboveL(ValueCallback<Uri[]> valueCallbackAboveL) {
		mValueCallbackAboveL = valueCallbackAboveL;
	}

	public void setImgUri(Uri uri){
		imgUri = uri;
	}

	private void handleWebChromeClientResult(int requestCode, int resultCode, Intent intent){

		// Camera success passes imgUri in whichever callback is pending. Otherwise the array
		// callback gets parseResult of the failed result, or the single callback gets null.
		if (requestCode == CAMERA_REQUEST_CODE) {
			// 拍照完成，回传图片
			if (resultCode == RESULT_OK) {
				if (mValueCallbackAboveL != null) {
					mValueCallbackAboveL.onReceiveValue(new Uri[]{imgUri});
					mValueCallbackAboveL = null;
				} else if (mValueCallback != null) {
					mValueCallback.onReceiveValue(imgUri);
					mValueCallback = null;
				}
			} else {
				//返回,或者其他原因,都算作未拍照
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mValueCallbackAboveL != null) {
					mValueCallbackAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
					mValueCallbackAboveL = null;
				} else if (mValueCallback != null) {
					mValueCallback.onReceiveValue(null);
					mValueCallback = null;
				}
			}

		}else if (requestCode == FILE_REQUEST_CODE){
			if (resultCode == RESULT_OK) {
				// On success the intent is expected to carry the chosen file in getData. The array
				// callback instead gets FileChooserParams.parseResult of the whole result.
				Uri result = intent.getData();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mValueCallbackAboveL != null) {
					mValueCallbackAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
					mValueCallbackAboveL = null;
				} else if (mValueCallback != null) {
					mValueCallback.onReceiveValue(result);
					mValueCallback = null;
				}
			} else {
				// On cancel, the pending callback receives null, so WebView is answered and can
				// open a chooser again.
				if (mValueCallbackAboveL != null) {
					mValueCallbackAboveL.onReceiveValue(null);
					mValueCallbackAboveL = null;
				} else if (mValueCallback != null) {
					mValueCallback.onReceiveValue(null);
					mValueCallback = null;
				}
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the plugin that called requestPermissions receives the result, and it gets it only
		// once.
		if ( permissionPlugin != null) {
			// 扔出去
			permissionPlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
			permissionPlugin = null;
		}
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// ActivityOverload sees the key first. If it returns true, the key is consumed and neither
    	// default handling nor onKeyListener runs.
    	boolean flag=false;
		try {
			flag = activityOverload.onKeyDown(keyCode, event);
		} catch (Exception e) {
			this.error(e);
		}
		if(flag){
			// 扔出去不处理
			return true;
		}
		boolean consumed = true;
		// 是否允许键盘监听事件
		if(keyCode==KeyEvent.KEYCODE_BACK && this.keyListenerEvent.getOverloadFlag(IKeyListenerEvent.Action.back)){
			// 不让你返回
		}else if(keyCode==KeyEvent.KEYCODE_MENU && this.keyListenerEvent.getOverloadFlag(IKeyListenerEvent.Action.menu)){
			// 不让你看菜单
		}else{
			consumed = super.onKeyDown(keyCode, event);
		}
        // Runs after default handling for every key the overload did not take.
        this.onKeyListener(keyCode, event);
		return consumed;
	}

	private void onKeyListener(int keyCode, KeyEvent event){
		// Back is reported only for the first press, where the repeat count is 0. Back and menu
		// are reported only while a current WebView exists.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(this.getCurrentWebView()!=null){
				keyListenerEvent.back();
			}
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if(this.getCurrentWebView()!=null){
				keyListenerEvent.menu();
			}
		}
	}

	/**
	 * The guard prevents double registration on repeated onResume. The receiver stays registered
	 * through pause and stop until onDestroy.
	 */
	private void registerHomeKeyReceiver() {
		if(homeKeyReceiver!=null){
            return;
        }
        homeKeyReceiver = new HomeKeyReceiver();
        // Home presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);
	}
	private void unregisterHomeKeyReceiver() {
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver=null;
        }
	}

	class HomeKeyReceiver extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
		final String SYSTEM_DIALOG_REASON_LOCK = "lock";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

				if (reason != null) {
					// Only the "homekey" reason triggers keyListenerEvent.home, and only while a
					// current WebView exists.
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						// 短按Home键
						if(getCurrentWebView()!=null){
							keyListenerEvent.home();
						}
					}
				}
			}
		}
	}
    @Override
	public void onBackPressed() {
		// The Activity's default back handling runs first, then the overload.
		super.onBackPressed();
		try {
			activityOverload.onBackPressed();
		}catch (Exception e) {
			this.error(e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			activityOverload.onStart();
		} catch (Exception e) {
			this.error(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			activityOverload.onResume();
		} catch (Exception e) {
			this.error(e);
		}
		registerHomeKeyReceiver();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			activityOverload.onRestart();
		} catch (Exception e) {
			this.error(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			activityOverload.onPause();
		} catch (Exception e) {
			this.error(e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			activityOverload.onStop();
		} catch (Exception e) {
			this.error(e);
		}
	}

	private JsResult mJsResult;
	public void setJsResult(JsResult jsResult){
		this.mJsResult = jsResult;
	}

	@Override
	public void finish(){
		// A pending JavaScript dialog result is cancelled before finishing, so the page stops
		// waiting on it.
		if(mJsResult != null){
			mJsResult.cancel();
			Log.e(TAG,"finish:a JsResult need cancel");
			mJsResult = null;
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			activityOverload.onDestroy();
		} catch (Exception e) {
			this.error(e);
		}
		// Matches the registration in onResume. The null check inside makes a second call
		// harmless.
		unregisterHomeKeyReceiver();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The overload's return value is ignored, and the base Activity's result decides whether
		// the menu shows.
		activityOverload.onCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The overload is notified, but the returned value comes from the base Activity, not the
		// overload.
		activityOverload.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}



	@Override
	public AssetManager getAssets() {
		// Returns the plugin package's AssetManager when one is set, so asset loading resolves
		// inside the plugin.
		return dlPluginPackage == null ? super.getAssets() : dlPluginPackage.assetManager;
	}

	@Override
	public Resources getResources() {
		return dlPluginPackage == null ? super.getResources() : dlPluginPackage.resources;
	}
	@Override
	public ClassLoader getClassLoader() {
		return dlPluginPackage == null ? super.getClassLoader() : dlPluginPackage.classLoader;
	}

	public DLPluginPackage getDLPluginPackage(){
		return dlPluginPackage;
	}

	/**
	 * Sets the plugin that receives the next onActivityResult, for activities started without
	 * going through startActivityForResult(Plugin, ...).
	 */
	public void setCallbackPlugin(Plugin plugin) {
		this.pluginCallback=plugin;
	}

	public PlugInfo getPluginInfo() {
		return pluginfo;
	}

}
