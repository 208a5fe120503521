/*
 * Abstract base for plugin functions that routes results, errors and activity launches to
 * whichever host it was built with: a Plugin, or otherwise an object reached through reflection. A
 * non-null plugin always takes precedence, and if both are null the three calls do nothing.
 * Subclasses implement callbackActivityResult to receive results for the request code they passed
 * to startActivityForResult.
 */
package com.ai.ipu.mobile.frame.plugin;

import android.app.Activity;
import android.content.Intent;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;

/**
 * 插件功能基类
 */
public abstract class ComFunc {

	private static final String TAG = ComFunc.class.getName();
	protected Activity context;
	public Plugin plugin;
	protected Object rnPlugin;

	public ComFunc(Activity ctx, Plugin p, Object r) {
		context = ctx;
		plugin = p;
		rnPlugin = r;
	}

	/**
	 * 回调结果
	 *
	 * @param str 字符串
	 */
	public void callback(String str) {
		if (plugin != null) {
			plugin.callback(str);
		} else if (rnPlugin != null) {
			try {
				// The successCallback property is read reflectively, and its invoke method is
				// called with Object[] as the parameter type. The argument is a one-element
				// String[] holding str.
				Object successCallback = ReflectUtil.getProperty(rnPlugin, "successCallback");
				ReflectUtil.invokeMethod(successCallback, "invoke", new Object[] { new String[] { str } },
						new Class[] { Object[].class });
			} catch (Exception e) {
				// Reflection failures are only logged, so the caller receives neither a result nor
				// an exception.
				IpuMobileLog.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * 错误回调
	 *
	 * @param str String
	 */
	public void error(String str) {
		if (plugin != null) {
			plugin.error(str);
		} else if (rnPlugin != null) {
			try {
				Object errorCallback = ReflectUtil.getProperty(rnPlugin, "errorCallback");
				ReflectUtil.invokeMethod(errorCallback, "invoke", new Object[] { new String[] { str } },
						new Class[] { Object[].class });
			} catch (Exception e) {
				IpuMobileLog.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * 调用Activity
	 *
	 * @param intent 传递的参数
	 * @param requestCode 请求码标识，和callbackActivityResult中一致
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		if (plugin != null) {
			plugin.startActivityForResult(intent, requestCode);
		} else if (rnPlugin != null) {
			try {
				// The int requestCode is boxed, and the method is looked up with Intent and
				// Integer as its parameter types.
				ReflectUtil.invokeMethod(rnPlugin, "startActivityForResult", new Object[] { intent, requestCode },
						new Class[] { Intent.class, Integer.class });
			} catch (Exception e) {
				IpuMobileLog.e(TAG, e.getMessage());
			}
		}
	}

	public abstract void callbackActivityResult(int requestCode, int resultCode, Intent intent);
}
