/*
 * Lazily created singleton that reports the host app's label, version name and package name and
 * holds a user id set by callers. getAppInfo joins the first three values with "###". Each
 * getInstance call reassigns the context from IpuCount.getContext(), and the package lookups
 * dereference that context.
 */
package com.ai.ipu.count.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.mobile.util.IpuMobileLog;

/**
 * 应用信息
 */
public class AppInfo {
	/** Debug Log */
	protected final String TAG = this.getClass().getSimpleName();

	private Context context;

	private String sdk_version;
	private String user_id;

	private AppInfo() {
		// Fixed value returned by getSdkVersion; it is not read from the package.
		sdk_version = "2.0";
	}

	private static class InstanceHolder {
		private static AppInfo instance = new AppInfo();
	}

	// Getter 方法
	public static AppInfo getInstance() {
		AppInfo result = InstanceHolder.instance;
		result.context = IpuCount.getContext();
		return result;
	}

	public static void setContext(Context context) {
		getInstance().context = context;
	}

	public String getAppName() {
		String value = null;
		try {
			PackageManager pm = context.getPackageManager();
			value = pm.getPackageInfo(getPackageName(), 0).applicationInfo
					.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is logged and getAppName returns null.
			IpuMobileLog.e(this.getClass().getSimpleName(), e.getMessage(), e);
		}
		return value;
	}

	public String getPackageName() {
		return context.getApplicationInfo().packageName;
	}

	public String getAppInfo() throws PackageManager.NameNotFoundException {
		String appName = getAppName();
		String appVersion = getAppVersion();
		String packageName = getPackageName();
		// A label "Demo", version "1.2" and package "com.example.demo" give
		// "Demo###1.2###com.example.demo"; a null name appears as "null".
		return appName + "###" + appVersion + "###" + packageName;
	}

	public String getAppVersion() {
		String appVersion;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			if(IpuCount.isLoggingEnable()) Log.i(TAG, "No app version found");
			// Falls back to "1.0" when the package can't be found, so the result is never the
			// lookup failure.
			appVersion = "1.0";
		}
		return appVersion;
	}

	public void setUserId(String userId) {
		this.user_id = userId;
	}

	public String getUserId() {
		return user_id;
	}

	public String getSdkVersion(){
		return sdk_version;
	}

}
