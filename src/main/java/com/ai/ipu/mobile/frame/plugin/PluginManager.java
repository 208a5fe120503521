/*
 * Keeps the plugins of one screen or of the whole application and runs actions triggered from
 * JavaScript. exec, exposed to the WebView, parses the parameter string and hands the action to a
 * PluginExecute on a background thread. Single-instance actions run in order on one HandlerThread,
 * and other actions run on a five-thread pool. Instances are cached per class and reflected
 * methods by class and name, and lifecycle events go by reflection to each cached instance. When
 * built from the application, the current IIpuMobile is re-read on each context access. A
 * successful execute is followed by a sampled license check.
 */
package com.ai.ipu.mobile.frame.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.IpuBasicApplication;
import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.frame.config.MobileActionConfig;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.ui.comp.dialog.HintDialog;
import com.ai.ipu.mobile.util.IpuCountUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.wade.mobile.util.CpuArchitecture;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

@SuppressWarnings("rawtypes")
public class PluginManager {
	protected final static String TAG = "PluginManager";
	/**
	 * 用来保存所有的插件映射表。格式为：Plugin:实例(单例模式)
	 */
	private final ConcurrentHashMap<Class, Object> plugins = new ConcurrentHashMap<Class, Object>();

	/**
	 * 用来保存所有的方法的映射表，类名+methodName作为key，缓存以提升性能
	 */
	private final HashMap<String, Method> methods = new HashMap<String, Method>();

	/** 每个插件是每个界面的插件 */
	private IIpuMobile ipumobile;
	
	/**
	 * Size of the pool that runs actions not marked single-instance.
	 */
	private final static int THREAD_POOL_SIZE = 5;
	
	
	/**
	 * Single thread for single-instance actions, so calls to a shared instance run one after
	 * another in posting order.
	 */
	private HandlerThread thread = new HandlerThread("PluginManager-Sub-HandlerThread");
	private Handler handler;
	//支撑作用，添加应用级插件以后，通过它快速获取当前界面的IIpuMobile实现类
	private IpuBasicApplication ipuApplication; 
	

	private  int threadMode;
	private  ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
	
	/**
	 * The thread is started before getLooper so the Handler binds to a running looper.
	 */
	public PluginManager(IIpuMobile ipumobile) {
		thread.start();
		handler = new Handler(thread.getLooper());
		this.ipumobile = ipumobile;
	}
	
	/**
	 * Application-level manager: ipumobile is filled in from the application's current screen by
	 * getContext and error.
	 */
	public PluginManager(IpuBasicApplication application) {
		thread.start();
		handler = new Handler(thread.getLooper());
		this.ipuApplication = application;
	}

	/**
	 * 获取Activity 如果ipuApplication 不为null 优先获取ipuApplication中的当前Activity
	 *
	 * @return Activity
	 */
	public Activity getContext() {
		// With an application, ipumobile is overwritten on every call so it follows the screen
		// currently in front.
		if(ipuApplication != null ) {
			ipumobile = ipuApplication.getCurrentIpuMobile();
		}
		return ipumobile.getActivity();
	}

	/**
	 * 插件执行
	 *
	 * @param action 行为
	 * @param callback 回调函数名
	 * @param params 参数
	 */
	@JavascriptInterface
	public void exec(final String action, final String callback, final String params) {
		//默认插件是短时间的,所以采用线程池
		postToBackThread(action, new Runnable() {
			// Kept outside the try so handlePluginException receives the parsed array, or null
			// when the parameter string was not valid JSON.
			JSONArray args = null;
			@Override
			public void run() {
				try {
					args = new JSONArray(params);
					execute(action, callback, args);
				} catch (Exception ex) {
					handlePluginException(ex, action, args, callback);
				}
			}
		});
		
	}

	
	/**
	 * Stops the loading indicator first, then offers the error to the current screen; the page
	 * callback gets the bottom message of the exception only when no screen handled it.
	 */
	void handlePluginException(Exception ex, final String action, JSONArray args, final String callback) {
		
		try {
			execute("loadingStop", null, null);
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(),e);
		}
		
		// 错误信息
		final String error = IpuMobileUtility.getBottomMessage(ex);
		IIpuMobile current = ipuApplication != null ? ipuApplication.getCurrentIpuMobile() : ipumobile;
		// The page is not called back when there is no current screen, or when an
		// IpuMobileActivity's pluginError returns true.
		if (current != null && !(current instanceof IpuMobileActivity && ((IpuMobileActivity) current).pluginError(ex, action, args))) {
			// 回调页面异常信息
			getContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					error(callback, error);
				}
			});
		}
		
	}

	void postToBackThread(String action,Runnable runnable){
		// Single-instance actions go to the serial handler thread; all others go to the thread
		// pool.
		if(isCacheActoin(action)){
			handler.post(runnable);
		} else {
			threadPool.execute(runnable);
		}
	}

	private boolean isCacheActoin(String action){
		if(MobileActionConfig.isActionSingleInstance(action.toUpperCase())){
			return true;
		}
		return false;
	}


	/**
	 * 执行插件
	 *
	 * @param action 行为
	 * @param params 参数
	 */
	public void execute(String action, JSONArray params) {
		// Variant without a callback: errors reach only pluginError of an IpuMobileActivity, using
		// the stored ipumobile without refreshing it from the application.
		try {
			execute(action, null, params);
		} catch (Exception ex) {
			try {
				execute("loadingStop", null, null);
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(),e);
			}
			
			// 错误信息
			if (ipumobile instanceof IpuMobileActivity) {
				((IpuMobileActivity) ipumobile).pluginError(ex, action, params);
			}
		}
	}

	/**
	 * 执行插件
	 *
	 * @param action 行为
	 * @param callback 回调函数名
	 * @param params 参数
	 */
	private void execute(String action, String callback, JSONArray params) throws Exception {
		PluginExecute pluginExecute = null;
		
		// With counting enabled, the executor is built through IpuCountUtil from the constructor
		// arguments plus the current Activity; otherwise it is constructed directly.
		if (IpuCountUtil.isCount()) {
			pluginExecute = (PluginExecute) IpuCountUtil.getCountInstance(
					PluginExecute.class, 
					new Object[]{this}, 
					new Class<?>[]{PluginManager.class}, 
					new Object[]{getContext()}, 
					new Class<?>[]{Activity.class},
					false);
		} else {
			pluginExecute = new PluginExecute(this);
		}
		// The license check that follows runs only if this call returns without throwing.
		pluginExecute.execute(action, callback, params);
		
		// 授权码校验，按当前时间戳抽查进行
		verify(getContext());
	}

	/**
	 * 获取某插件
	 *
	 * @param <Type> 泛型
	 * @param clazz Plugin类
	 * @return 某插件
	 * @throws Exception
	 */
	public <Type> Type getPlugin(Class<Type> clazz) throws Exception {
		return getPlugin(clazz, true);
	}

	/**
	 * 获取某插件
	 *
	 * @param <Type> 泛型
	 * @param clazz Plugin类
	 * @param bFresh 是否缓存复用插件实例
	 * @return 某插件
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public <Type> Type getPlugin(Class<Type> clazz, boolean bFresh) throws Exception {
		// Classes that do not extend Plugin are rejected through IpuMobileUtility.error.
		if (!Plugin.class.isAssignableFrom(clazz)) {
			IpuMobileUtility.error(clazz.getSimpleName() + " is need to inherit Plugin");
		}

		Object plugin = null;
		// bFresh true means reuse: the cache is read and written; with false a new instance is
		// built every time and never stored.
		if (bFresh)
			plugin = plugins.get(clazz);
		if (null != plugin) {
			//如果ipuApplication 为null，则表示未实现该方法，可以不处理获取之前的
			if(ipuApplication != null){
				// A cached instance is re-pointed at the screen now in front, since one instance
				// can outlive the screen it was built for.
				ReflectUtil.invokeMethod(plugin, "setIpuMobile",new Object[]{ipuApplication.getCurrentIpuMobile()},new Class<?>[] { IIpuMobile.class });
			}
		}
		else {
			if (IpuCountUtil.isCount()) {
				synchronized (plugins) {
					// 利用代理进行包装
					plugin = IpuCountUtil.getCountInstance(
							clazz, 
							new Object[]{getContext()}, 
							new Class<?>[]{IIpuMobile.class}, 
							new Object[]{getContext()}, 
							new Class<?>[]{Activity.class},
							false);
				}
			}
			else {
				// The plugin class needs a public constructor taking one IIpuMobile.
				plugin = clazz.getConstructor(IIpuMobile.class)
						.newInstance(getContext());
			}
			
			if (bFresh) {
				// 并发创建时以先放入的实例为准
				Object cached = plugins.putIfAbsent(clazz, plugin);
				if (null != cached) {
					plugin = cached;
				}
			}
		}
		return (Type) plugin;
	}

	/**
	 * 获取method
	 *
	 * @param clazz
	 * @param methodName methodName
	 * @return 某方法
	 */
	public Method getMethod(Class clazz, String methodName) throws Exception {
		// Key such as "com.x.ScanPlugin.scan"; only a method taking one JSONArray is looked up, so
		// overloads with other parameters are never chosen.
		String methodKey = clazz.getName() + "." + methodName;

		// 先从缓存里面取
		Method method;
		synchronized (methods) {
			method = methods.get(methodKey);
		}
		if (null != method) { return method; }

		//重载怎么办？？？？？
		synchronized (methods) {
			method = ReflectUtil.getMethod(clazz, methodName, new Class[] { JSONArray.class });
			methods.put(methodKey, method);
		}
		return method;
	}

	/**
	 * 当Activity被暂停时触发
	 */
	public void onPause() throws Exception {
		// Only cached instances are notified; instances created with bFresh false are not.
		for (Map.Entry<Class, Object> it : plugins.entrySet()) {
			ReflectUtil.invokeMethod(it.getValue(), "onPause");
		}
	}

	/**
	 * 当Activity恢复时触发
	 */
	public void onResume() throws Exception {
		for (Map.Entry<Class, Object> it : plugins.entrySet()) {
			ReflectUtil.invokeMethod(it.getValue(), "onResume");
		}
	}

	/**
	 * 当Activity停止时触发
	 */
	public void onStop() throws Exception {
		for (Map.Entry<Class, Object> it : plugins.entrySet()) {
			ReflectUtil.invokeMethod(it.getValue(), "onStop");
		}
	}

	/**
	 * 当Activity销毁时触发
	 */
	public void onDestroy() throws Exception {
		try {
			for (Map.Entry<Class, Object> it : plugins.entrySet()) {
				ReflectUtil.invokeMethod(it.getValue(), "onDestroy");
			}
		} finally {
			// 界面级管理器随界面销毁释放后台线程
			if (ipuApplication == null) {
				thread.quit();
				threadPool.shutdown();
			}
		}
	}

	/**
	 * 页面错误回调调用<br>
	 * 使用示例：页面错误回调函数。
	 *
	 * @param callback 返回/回调函数名
	 * @param errorcode 错误信息
	 */
	public void error(String callback, String errorcode) {
		// Both values are escaped so quotes, backslashes or line breaks cannot end the JS string,
		// e.g. it's becomes it\'s; a null value is concatenated as the text null.
		String js = "IpuMobile.callback.error('" + escapeJs(callback) + "', '" + escapeJs(errorcode) + "');";
		if(ipuApplication != null){
			ipumobile = ipuApplication.getCurrentIpuMobile();
		}
		// Nothing is sent when the screen has no WebView.
		if (ipumobile.getCurrentWebView() != null) {
			ipumobile.getCurrentWebView().executeJs(js);
		}
	}

	/** 转义放入JS单引号字符串中的内容 */
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	private static Class<?> clazz; 

	private static void verify(Activity context) {
		try {
			// Runs only when the millisecond clock is divisible by 19, so about one execute in
			// nineteen performs the check.
			if (System.currentTimeMillis() % 19 == 0) {
				File libs = new File(context.getFilesDir(), "libs");
				File libenv = new File(libs, "libenv.so.jar");
				
				IpuMobileLog.d("yb", "4");
				
				// The loaded class is cached in the static field, so copying and digest checks run
				// only on the first check per process; the second test under the lock stops two
				// threads from loading it twice.
				if (clazz == null) {
					synchronized (Object.class) {
						if (clazz == null) {
							CpuArchitecture.copyAssetsLib(context, "libenv.so", "libenv.so.jar");
							// 校验libenv是否合法
							if (!"691b7f3d6b524266f64b977cef9d07bd".equals(MD5.hexDigestByFile(libenv))) {
								throw new RuntimeException("libenv");
							}
							String libFileName = "4" + File.separator + "libDataSafe.so";
							File libFile = new File(libs, libFileName);
							String fileLibPath = libs.getAbsolutePath();
							// 解压DataSafe
							CpuArchitecture.copyAssetsLib(context, "libDataSafe.so", libFileName);
							String[] md5s = new String[] { "5308ef683659a8f48fe0e692370db275", "da7591fa8932825b047125119915617b", "8009436a0b42d4ea5b931e7e27ea1f5f", "e6c738fb00d9af4adfeb150f52851693", "e2d38c1784a2dedc85b65daf026dc412", "0a90a1b5deeb9b9e260221eb80e9e314",
									"fffbb32d7d915845182b875b9c61935b" };
							// 校验libFile是否合法
							String fileMd5 = MD5.hexDigestByFile(libFile);
							// The extracted library must match one of the seven listed digests.
							if (!(md5s[0].equals(fileMd5) || md5s[1].equals(fileMd5) || md5s[2].equals(fileMd5) || md5s[3].equals(fileMd5) || md5s[4].equals(fileMd5) || md5s[5].equals(fileMd5) || md5s[6].equals(fileMd5))) {
								throw new RuntimeException("libFile");
							}
							// Loads the class from the checked archive, with the libs directory as
							// the optimized output directory and the library's folder as the
							// native path.
							clazz = new DexClassLoader(libenv.getAbsolutePath(), fileLibPath, libFile.getParent(), context.getClassLoader()).loadClass("com.wade.mobile.safe.DataSafe");
						}
					}
				}
				
				Object decode = clazz.newInstance();
				Method m = clazz.getMethod("decodeLicense", String.class, String.class);
				String license = MobileConfig.getInstance().getConfigValue("license");
				// The license value must hold two parts joined by "@@", and the decoded result
				// three: application label, package name and expiry date as yyyyMMdd; fewer parts
				// throw and end in the error dialog.
				String[] licenses = license.split("@@");
				String result = m.invoke(decode, licenses[0], licenses[1]).toString();
				String[] results = result.split("@@");
				String rApplicationNmae = results[0];
				String rPackageNmae = results[1];
				String rDate = results[2];
				
				Date pDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(rDate);
				String aName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
				String App = context.getPackageName();
				final Date nDate = new Date();
				
				// The parsed date is midnight at the start of the expiry day, so the check already
				// fails on that day.
				boolean date = nDate.before(pDate);
				if (!rApplicationNmae.equals(aName) || !rPackageNmae.equals(App) || !date) {
					IpuMobileLog.e("LicenseVerifyError", "Permissions overtime, please re-authorization! ! ! !");
					showLicenseDialog(context, "License已过期! ! ! !");
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing license value or a failed decode, ends in the error
			// dialog.
			IpuMobileLog.e("LicenseVerifyError", "LicenseVerifyErrorException! ! ! !");
			Log.w("LicenseVerifyError", e.getMessage(),e);
			showLicenseDialog(context, "License错误! ! ! !");
		}
	}

	/** 插件在后台线程执行后校验，对话框须在UI线程显示 */
	private static void showLicenseDialog(final Activity context, final String msg) {
		// verify runs on a background thread, so the dialog is posted to the UI thread; clicking
		// it finishes the activity.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new HintDialog(context, msg, "LicenseVerifyError") {
					@Override
					protected void clickEvent() {
						context.finish();
					}
				}.show();
			}
		});
	}
}
