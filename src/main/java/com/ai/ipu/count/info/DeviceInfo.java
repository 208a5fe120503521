/*
 * Lazily created singleton that reads device, network, memory, disk, battery and runtime facts
 * from Android system services, Build constants and /proc/meminfo. It flattens them into two
 * "###"-joined report strings: getDeviceInfo for identity and environment, getCrashData for
 * hardware and runtime state. Getters that use a system service read the context field, so a
 * context must be available before calling them. Several lookups catch exceptions and return null
 * or a fallback. The total RAM figure is cached in a static field shared by all callers.
 */
package com.ai.ipu.count.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.mobile.device.DeviceInfoUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import org.apache.http.conn.util.InetAddressUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取设备信息
 */
public class DeviceInfo {

	/** Debug Log */
	protected static final String TAG = "DeviceInfo";

	private Context context;
	/**
	 * Captured when the singleton is built on the first getInstance call; getRunningTime measures
	 * from this point.
	 */
	private int startTime;
	/**
	 * Set by setContext; it stops getInstance from overwriting the context.
	 */
	private boolean contextSet;

	private DeviceInfo() {
		startTime = IpuCount.currentTimestamp();
	}

	// --------------------------------------------
	// 单例
	private static class InstanceHolder {
		private static DeviceInfo instance = new DeviceInfo();
	}

	// Getter 方法
	public static DeviceInfo getInstance() {
		DeviceInfo result = InstanceHolder.instance;
		// Follows IpuCount.getContext() until setContext is called.
		if (!result.contextSet) {
			result.context = IpuCount.getContext();
		}
		return result;
	}
	
	public static void setContext(Context context) {
		getInstance().context = context;
		InstanceHolder.instance.contextSet = true;
	}
	// --------------------------------------------

	/**
	 * 平台信息
	 */
	private String platform = "A";

	/**
	 * 获取IMEI
	 * @return IMEI 国际移动设备标志
	 */
	public String getImei() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Below API 26 getDeviceId is used, from 26 getImei. In both cases any exception, such as
		// a missing phone-state permission, gives null.
		if (Build.VERSION.SDK_INT < 26){
			try {
				return telephonyManager.getDeviceId();
			}catch (Exception e){
				return null;
			}
		}else {
			try {
				return telephonyManager.getImei();
			}catch (Exception e){
				return null;
			}

		}

	}

	/**
	 * 获取IMSI
	 * @return IMSI 国际移动客户识别码
	 */
	public String getImsi() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Any exception, such as a missing phone-state permission, gives null.
			return telephonyManager.getSubscriberId();
		}catch (Exception e){
			return null;
		}

	}

	public String getModel() {
		return android.os.Build.MODEL;
	}

	public String getUUID() {
		// Reads the ANDROID_ID value from secure settings.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}
	public String getBrand() {
		return android.os.Build.BRAND;
	}

	public String getProductName() {
		return android.os.Build.PRODUCT;
	}

	public String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getSdkVersion() {
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	public String getPlatForm() {
		return platform;
	}

	/**
	 * 获取MAC
	 */
	public String getMAC() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
        // Only getMacAddress is guarded; getConnectionInfo runs outside the try.
        try {
            return info.getMacAddress();
        }catch (Exception e){
			return null;
		}
	}

	/**
	 * 获取IPV4
	 * @return IP V4地址
	 */
	public String getIPV4() {
		// Returns the first non-loopback address whose text is IPv4, in interface enumeration
		// order; gives null when none exists or the enumeration fails.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			IpuMobileLog.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 获取IP V6
	 * @return IP V6地址
	 */
	public String getIPV6() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface netInterface = en.nextElement();
				for (Enumeration<InetAddress> ipAddr = netInterface.getInetAddresses(); ipAddr.hasMoreElements();) {
					String ip = ipAddr.nextElement().getHostAddress();
					// Keeps only addresses that contain "::" and a "%" scope suffix, cut at the
					// "%": "fe80::1%wlan0" becomes "fe80::1" and is returned if it still parses as
					// IPv6.
					if (ip.contains("::") && ip.contains("%")){
						ip = ip.substring(0,ip.indexOf("%"));
						if (InetAddressUtils.isIPv6Address(ip)){
							return ip ;
						}
					}
				}
			}
		} catch (SocketException e) {
			IpuMobileLog.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 屏幕分辨率
	 * @return 屏幕宽度*屏幕高度
	 */
	public String getScreenSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Uses the default display; a 1080 by 2340 display gives "1080*2340".
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		return screenWidth + "*" + screenHeight;
	}

	/**
	 * 屏幕密度
	 * @return 屏幕DPI
	 */
	public String getScreenDpi() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		int screenDpi = displayMetrics.densityDpi;
		return String.valueOf(screenDpi);
	}

	/**
	 * 网络情况
	 * @return 是否连接网络
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 获取CPU架构
	 * @return 首选的ABI
	 */
	public String getCpu() {
        // Below API 21 the single CPU_ABI is used; later versions use the first, preferred entry
        // of SUPPORTED_ABIS.
        String cpu = android.os.Build.VERSION.SDK_INT < 21 ?
                android.os.Build.CPU_ABI :
                android.os.Build.SUPPORTED_ABIS[0];
        return cpu;
	}

	/**
	 * 获取OpenGL版本
	 * @return OpenGL版本
	 */
	public String getOpenGL() {
		String openGLVersion = "1";
		PackageManager packageManager = context.getPackageManager();
		FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();
		if ((featureInfos != null) && (featureInfos.length > 0)) {
			for (FeatureInfo featureInfo : featureInfos) {
				// The system feature with a null name carries the OpenGL ES version; the first
				// such entry decides the result, and "1" remains when none exists.
				if (featureInfo.name == null) {
					if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
						// The major version sits in the upper 16 bits, so 0x00030002 gives 3.
						int major = (featureInfo.reqGlEsVersion & 0xffff0000) >> 16;
						openGLVersion = Integer.toString(major);
					}else {
						openGLVersion = "1";
					}
					break;
				}
			}
		}
		return openGLVersion;
	}

	/**
	 * Total RAM in MB, shared across calls; 0 means not yet read or unreadable, so the file is
	 * read again on the next call.
	 */
	private static long totalMemory;

	private static long getTotalRAM() {
		if (totalMemory == 0) {

			RandomAccessFile reader = null;
			// 单位：MB
			try {
				reader = new RandomAccessFile("/proc/meminfo", "r");
				// Only the first line is read, and the last run of digits on it is taken as kB:
				// "MemTotal: 3841236 kB" gives 3841236 / 1024 = 3751 MB.
				String load = reader.readLine();
				// Read the MemTotal portion
				Pattern p = Pattern.compile("(\\d+)");
				Matcher m = p.matcher(load);
				String value = "";
				while (m.find()) {
					value = m.group(1);
				}
				// A line with no digits leaves value empty, parsing fails and the total stays 0.
				try {
					totalMemory = Long.parseLong(value) / 1024;
				} catch (NumberFormatException e) {
					totalMemory = 0;
				}
			} catch (IOException e) {
				Log.w(TAG, e.getMessage(), e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Log.w(TAG, e.getMessage(), e);
					}
				}
			}
		}
		return totalMemory;
	}

	/**
	 * 获取当前已用RAM
	 * @return 当前已用RAM大小，单位：MB
	 */
	public double getRamCurrent() {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// availMem is in bytes and the shift by 20 converts it to MB: 1073741824 bytes becomes
		// 1024, so a 3751 MB total reports 2727.
		return getTotalRAM() - (memoryInfo.availMem >> 20);
	}
	
	/**
	 * 获取总RAM
	 * @return 总RAM大小，单位：MB
	 */
	public double getRamTotal() {
		return getTotalRAM();
	}

	/**
	 * 当前已用磁盘大小
	 * @return 磁盘大小，单位：MB
	 */
	@SuppressWarnings("deprecation")
	public String getDiskCurrent() {
		String currentDisk;
		// Measures the filesystem holding the system root directory: (total blocks minus available
		// blocks) times block size, divided by 1024*1024 for MB. Below API 18 the int counts are
		// widened to long before multiplying so large volumes fit.
		if (Build.VERSION.SDK_INT < 18){
			StatFs statFs_Current = new StatFs(Environment.getRootDirectory()
					.getAbsolutePath());
			currentDisk = Long.toString(
					(((long) statFs_Current.getBlockCount()) * statFs_Current
							.getBlockSize() - ((long) statFs_Current
							.getAvailableBlocks())
							* statFs_Current.getBlockSize()) / (1024 * 1024));
		}else {
			StatFs statFs_Current = new StatFs(Environment.getRootDirectory()
					.getAbsolutePath());
			currentDisk = Long.toString(
					(statFs_Current.getBlockCountLong() * statFs_Current
							.getBlockSizeLong() - statFs_Current
							.getAvailableBlocksLong()
							* statFs_Current.getBlockSizeLong()) / (1024 * 1024));
		}
		return currentDisk;
	}

	/**
	 * 总共磁盘大小
	 */
	@SuppressWarnings("deprecation")
	public String getDiskTotal() {
		String totalDisk;
		if (Build.VERSION.SDK_INT < 18){//运行在4.3以下
			StatFs statFs_Total = new StatFs(Environment.getRootDirectory()
					.getAbsolutePath());
			// Same filesystem as getDiskCurrent; total blocks times block size in MB.
			totalDisk = Long.toString(((long) statFs_Total.getBlockCount())
					* statFs_Total.getBlockSize() / (1024 * 1024));
		}else {//运行在4.3以上的

			StatFs statFs_Total = new StatFs(Environment.getRootDirectory()
					.getAbsolutePath());
			totalDisk = Long.toString(statFs_Total.getBlockCountLong()
					* statFs_Total.getBlockSizeLong() / (1024 * 1024));
		}
		
		return totalDisk;
	}

	/**
	 * 获取电池电量
	 * @return 电量百分比
	 */
	public double getBatteryLevel() {
		try {
			// Registering a null receiver returns the current sticky battery broadcast without
			// keeping any registration.
			Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if(batteryIntent != null) {
				int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				// Level 45 of scale 100 gives 45.0; missing extras or a non-positive scale fall
				// through to 0.
				if((level > -1) && (scale > 0)) {
					return (((float)level / (float)scale) * 100.0f);
				}
			}
		}catch (Exception e) {
			if(IpuCount.isLoggingEnable()) Log.i("DeviceInfo", "Can't get batter level");
		}
		return 0;
	}

	/**
	 * 获取运行时长
	 * @return app启动时长
	 */
	public String getRunningTime() {
		// Difference in IpuCount.currentTimestamp units since the singleton was created.
		return Integer.toString(IpuCount.currentTimestamp() - startTime);
	}

	/**
	 * 获取终端时区
	 * @return 时区ID
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String getTimezone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * Any orientation value outside the four listed constants leaves null.
	 */
	static String getOrientation(Context context) {
		String orientation = null;
		int tmp = context.getResources().getConfiguration().orientation;
		switch (tmp) {
		case Configuration.ORIENTATION_LANDSCAPE:
			orientation = "Landscape";
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			orientation = "Portrait";
			break;
		case Configuration.ORIENTATION_SQUARE:
			orientation = "Square";
			break;
		case Configuration.ORIENTATION_UNDEFINED:
			orientation = "Unknown";
			break;
		}
		return orientation;
	}

	/**
	 * 取得设备名称（在设置->关于手机中的显示名称）
	 */
	@SuppressLint("MissingPermission")
	public String getDeviceName() {
		// -1 is PackageManager.PERMISSION_DENIED; from API 23 a denied Bluetooth permission
		// returns null without touching the adapter.
		if (Build.VERSION.SDK_INT > 22 && context.checkSelfPermission(Manifest.permission.BLUETOOTH) == -1){
			return null;
		}else {
			BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
			// 设备不支持蓝牙时没有适配器
			if (myDevice == null) {
				return null;
			}
			return myDevice.getName();
		}

	}

	/**
	 * Returns 1 when any listed su path exists and 0 otherwise; every path is checked even after a
	 * hit.
	 */
	public int isRooted() {
		String su = "su";
		String[] locations = {"/sbin/"+ su,"/system/bin/"+su,"/system/xbin/"+su,
				"/data/local/xbin/"+su, "/data/local/bin/"+su,"/system/sd/xbin/"+su,
				"/system/bin/failsafe/"+su, "/data/local/"+su};
		int rooted = 0;
		for(String location:locations){
			if(new File(location).exists()){
				rooted = 1;
			}
		}
		return rooted;
	}

	public String getGPS(){
		// Always null; no location is read.
		return null;
	}

	/**
	 * Sixteen fields in fixed order, joined with "###"; null values appear as the text "null", the
	 * twelfth field is a constant literal, and the IP fields come from DeviceInfoUtil rather than
	 * getIPV4 or getIPV6.
	 */
	public String getDeviceInfo(){
		String imei = getImei();
		String uuid = getUUID();
		String phone = SimAndNetInfo.getInstance().getTel();
		String imsi = getImsi();
		String osVersion = getOSVersion();
		String sdkVersion = getSdkVersion();
		String timezone = getTimezone();
		String devName = getModel();
		String manufacturer = getManufacturer();
		String brandName = getBrand();
		String heletopic = "重复topic";
		String screenSize = getScreenSize();
		String mac = getMAC();
		String ip = DeviceInfoUtil.getIP();
		String ip6 = DeviceInfoUtil.getIP6();

		return getPlatForm() + "###" + imei + "###" + uuid + "###" + phone + "###" + imsi + "###" +
				osVersion + "###" + sdkVersion + "###" + timezone + "###" + devName + "###" + manufacturer +
				"###" + brandName + "###" + heletopic + "###" + screenSize + "###" + mac + "###" +ip + "###" + ip6;
	}

	/**
	 * Seven fields: CPU ABI, OpenGL major version, used and total RAM in MB, battery percent,
	 * running time and root flag; the double values print with a decimal, such as 2727.0.
	 */
	public String getCrashData(){
		String cpu = getCpu();
		String openGL = getOpenGL();
		double ramCurrent = getRamCurrent();
		double ramTotal = getRamTotal();
		double batteryLevel = getBatteryLevel();
		String runningTime = getRunningTime();
		int isRooted = isRooted();

		return cpu + "###" + openGL + "###" + ramCurrent + "###" + ramTotal + "###" + batteryLevel
				+ "###" + runningTime + "###" + isRooted;
	}

}
