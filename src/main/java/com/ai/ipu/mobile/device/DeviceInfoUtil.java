/*
 * Static accessors that report device identity, network addresses, CPU, OpenGL ES, memory,
 * storage, battery, orientation and root indicators, mostly as strings. Most methods query system
 * services through ApplicationManager.getContext(), so that context must be available before they
 * are called. Results are recomputed on each call, except total RAM, which is cached in a static
 * field that getRamCurrent and getRamTotal both rely on. Lookups that fail or find nothing return
 * null.
 */
package com.ai.ipu.mobile.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.ui.UiTool;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoUtil {
	
	private static final String TAG = "DeviceInfoUtil";
	
	/**
	 * getPlatForm returns this value unchanged; nothing in this class reassigns it.
	 */
	private static String platform = "A";
	
	/**
	 * Total RAM in megabytes, read lazily from /proc/meminfo. Zero means the value has not been
	 * read yet or the read failed, so a failure makes the next call try again.
	 */
	private static long totalMemory = 0;
	
	// ----- details -----
	public static String getImei() {
		// TelephonyManager identifiers require the phone-state permission at runtime.
		TelephonyManager tm = (TelephonyManager) ApplicationManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public static String getImsi() {
		TelephonyManager tm = (TelephonyManager) ApplicationManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
	
	public static String getModel() {
		return Build.MODEL;
	}
	
	public static String getUUID() {
		String id = Settings.Secure.getString(ApplicationManager.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id;
	}
	
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}
	
	public static String getBrand() {
		return Build.BRAND;
	}
	
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getPlatForm() {
		return platform;
	}
	
	public static String getMAC() {
		WifiManager wifiMan = (WifiManager) ApplicationManager.getContext().getSystemService(Context.WIFI_SERVICE);
		return wifiMan.getConnectionInfo().getMacAddress();
	}
	
	public static String getIP() {
		try {
			// Returns the first address, in interface enumeration order, that is neither loopback
			// nor link-local; that address may be IPv4 or IPv6. Returns null if none qualifies or
			// the enumeration throws.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch (SocketException e) {
			IpuUtility.error(e);
		}
		return null;
	}
	
	public static String getIP6() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Unlike getIP, link-local addresses are not excluded here, so an fe80::
					// address can be returned.
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet6Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch (SocketException e) {
			IpuUtility.error(e);
		}
		return null;
	}
	
	public static String getScreenSize() {
		return UiTool.getScreenSize();
	}
	
	@SuppressWarnings("deprecation")
	public static String getCpu() {
		// Below API 21, the single CPU_ABI is used. Otherwise the first entry of SUPPORTED_ABIS is
		// used, which is the device's preferred ABI.
		if (Build.VERSION.SDK_INT < 21) {
			return Build.CPU_ABI;
		}
		else {
			String[] abi5 = Build.SUPPORTED_ABIS;
			return abi5[0];
		}
	}
	
	public static String getOpenGL() {
		PackageManager pm = ApplicationManager.getContext().getPackageManager();
		FeatureInfo[] featureInfos = pm.getSystemAvailableFeatures();
		if (featureInfos != null && featureInfos.length > 0) {
			for (FeatureInfo featureInfo : featureInfos) {
				// Null feature name means this feature is the open gl es
				// version feature.
				if (featureInfo.name == null) {
					if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
						// The major version is in the upper 16 bits and the minor version in the
						// lower 16; for example, 0x00030002 gives "3", and the minor part is
						// dropped.
						return Integer.toString((featureInfo.reqGlEsVersion & 0xffff0000) >> 16);
					}
					else {
						return "1"; // Lack of property means OpenGL ES version:1
					}
				}
			}
		}
		// Also returned when no feature with a null name is reported.
		return "1";
	}
	
	public static long getTotalRAM() {
		if (totalMemory == 0) {
			RandomAccessFile reader = null;
			String load = null;
			try {
				reader = new RandomAccessFile("/proc/meminfo", "r");
				load = reader.readLine();
				
				// Keeps the last digit run on the first meminfo line. For example, "MemTotal:
				// 3915200 kB" gives 3915200 / 1024 = 3823 MB with integer division. A line with no
				// digits leaves value empty, and the parse fails to 0.
				Pattern p = Pattern.compile("(\\d+)");
				Matcher m = p.matcher(load);
				String value = "";
				while (m.find()) {
					value = m.group(1);
				}
				try {
					// 系统内存大小
					totalMemory = Long.parseLong(value) / 1024;
				}
				catch (NumberFormatException e) {
					totalMemory = 0;
				}
			}
			catch (IOException ex) {
				Log.w(TAG, ex.getMessage(), ex);
			}
			finally {
				if (reader != null) {
					try {
						reader.close();
					}
					catch (IOException ex) {
						Log.w(TAG, ex.getMessage(), ex);
					}
				}
			}
		}
		return totalMemory;
	}
	
	public static String getRamCurrent() {
		
		Context c = ApplicationManager.getContext();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes and is converted to MB. Used memory is the cached total minus
		// available, e.g. 3823 - 2048 = "1775". If the total could not be read, the result is
		// negative.
		long availableMegs = mi.availMem / 1048576L;
		
		return Long.toString(getTotalRAM() - availableMegs);
	}
	
	public static String getRamTotal() {
		return Long.toString(getTotalRAM());
	}
	
	@SuppressWarnings("deprecation")
	public static String getDiskCurrent() {
		
		// Reports used space on the system root partition in MB. Before API 18 the int getters are
		// cast to long before multiplying, so large partitions do not overflow int.
		if (Build.VERSION.SDK_INT < 18) {
			StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
			long totalSize = (long) stat.getBlockCount() *  (long) stat.getBlockSize();
			long avaiSize = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
			
			return Long.toString((totalSize - avaiSize) / 1024 / 1024);
		}
		else {
			StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
			long totalSize = stat.getBlockCountLong() *  stat.getBlockSizeLong();
			long avaiSize = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
			
			return Long.toString((totalSize - avaiSize) / 1024 / 1024);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static String getDiskTotal() {
		
		// Same partition and version split as getDiskCurrent, but reports total size only, in MB.
		if (Build.VERSION.SDK_INT < 18) {
			StatFs stat =new StatFs(Environment.getRootDirectory().getAbsolutePath());
			long totalSize = (long) stat.getBlockCount() *  (long) stat.getBlockSize();
			
			return Long.toString(totalSize / 1024 / 1024);
		}
		else {
			StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
			long totalSize = stat.getBlockCountLong() * stat.getBlockSizeLong();
			
			return Long.toString(totalSize / 1024 / 1024);
		}
	}
	
	public static String getBatteryLevel() {
		try {
			Context ctx = ApplicationManager.getContext();
			// Passing a null receiver only returns the current sticky battery Intent; nothing
			// stays registered.
			Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (batteryIntent != null) {
				int rawlevel = batteryIntent.getIntExtra("level", -1);
				int scale = batteryIntent.getIntExtra("scale", -1);
				if (rawlevel > -1 && scale > 0) {
					// Converts level to a percentage of scale, e.g. 45 / 50 gives "90.0". A
					// missing level or scale falls through to null.
					return Float.toString((float) rawlevel / scale * 100);
				}
			}
		}
		catch (Exception e) {
			IpuUtility.error(e);
		}
		return null;
	}
	
	public static String getGPS() {
		return null;
	}
	
	public static String getOrientation(Context context) {
		int orientation = context.getResources().getConfiguration().orientation;
		
		String r = null;
		// Unmatched orientation values leave r null. This method uses the supplied context rather
		// than the application context.
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			r = "Landscape";
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			r = "Portrait";
			break;
		case Configuration.ORIENTATION_SQUARE:
			r = "Square";
			break;
		case Configuration.ORIENTATION_UNDEFINED:
			r = "Unknown";
			break;
		default:
		}
		return r;
	}
	
	public static String isRooted() {
		boolean root = false;
		// Returns the string "true" as soon as any one of these su binary paths exists, and
		// "false" otherwise.
		String[] paths = { "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
				"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				root = true;
				break;
			}
		}
		return root ? "true" : "false";
	}
	
}
