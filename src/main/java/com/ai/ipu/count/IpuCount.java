/*
 * Collects app statistics reports (app start, heartbeat, plugin calls, data requests, page views,
 * crashes, custom events) and sends each one as a UDP datagram to the address that
 * CountServiceManager supplies. When no address is available, or the device is offline, the report
 * is appended to a per-type cache file in the sandbox "IpuCount" folder, with "~~~" after each
 * record. Cached records are sent later by sendAllCaches, which runs at init and after each
 * successful live send. All state is static, and init must run first because it sets the context.
 * Two single-thread executors keep live sends and cache replays in order, and cacheFileLock
 * serializes every read, clear and append of the cache files.
 */
package com.ai.ipu.count;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.count.broadercast.CountBroaderCastReceiver;
import com.ai.ipu.count.crash.IpuCrashHandler;
import com.ai.ipu.count.info.AppInfo;
import com.ai.ipu.count.info.DeviceInfo;
import com.ai.ipu.count.info.IpuCountReport;
import com.ai.ipu.count.service.HeartBeatService;
import com.ai.ipu.count.udp.UdpUtil;
import com.ai.ipu.count.util.CountServiceManager;
import com.ai.ipu.count.util.IpuCountConstant;
import com.ai.ipu.count.util.LocateInfoUtil;
import com.ai.ipu.count.util.MobileFileUtil;
import com.ai.ipu.count.util.SerialNumProducer;
import com.ai.ipu.count.util.StringUtil;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class IpuCount {

	private static String TAG = "IpuCount";

	/**
	 * Created once by getInstance; the static methods work without it once init has run.
	 */
	private static IpuCount instance;

	private static Application context;

	private static boolean loggingEnable;
	
	/**
	 * Stored by setCountService and only returned by getCountService in this class.
	 */
	private static List<Map<String, Object>> count_address;
	
	/**
	 * Runs live sends one at a time in the order they were submitted.
	 */
	private static ExecutorService countThreadExecutor = Executors.newSingleThreadExecutor();
	
	/**
	 * Runs cache replays in their own queue, so a long replay does not hold up live sends.
	 */
	private static ExecutorService countFileThreadExecutor = Executors.newSingleThreadExecutor();
	
	/**
	 * Guards each cache file so that an append cannot fall between the read and the clear in
	 * sendFromCountFile.
	 */
	private static final Object cacheFileLock = new Object();
	
	private static boolean needLocation = true;
	
	/**是否已经初始化*/
	private static boolean isInit = false;
	
	/** 心跳发送周期*/
	private static int heart_beat_period = -1;

	/**
	 * 统计模块构造函数
	 * 
	 * @param application
	 */
	IpuCount(Application application) {
		this.init(application);
	}

	/**
	 * 获得相应的统计模块
	 * 
	 * @param application
	 * @return
	 */
	public static IpuCount getInstance(Application application) {
		// Double-checked creation; with a null application and no instance yet, null is returned
		// and nothing is created.
		if (instance == null) {
			synchronized (IpuCount.class) {
				if (instance == null) {
					if (application == null) {
						return instance;
					}
					instance = new IpuCount(application);
				}
			}
		}
		return instance;
	}

	/**
	 * 设置地址
	 * 
	 * @param addresses
	 */
	public static void setCountService(List<Map<String,Object>> addresses) {
		count_address = addresses;
	}

	/**
	 * 获取统计服务地址
	 * 
	 * @return
	 */
	public static List<Map<String, Object>> getCountService() {
		return count_address;
	}

	public static void init(Application context) {
		// isInit is set only at the end, so an exception thrown earlier (for example a null
		// context from checkState) leaves init free to be tried again.
		if(isInit){
			return;
		}
		// The context must be assigned before checkState, which throws only when the argument
		// itself is null.
		IpuCount.context = context;
		ApplicationManager.initApplication(context);
		checkState();
		IpuCrashHandler.getInstance().init(context);
		CountServiceManager.getServiceAddress();
		try {
			// Cached reports are sent before the receiver and the heartbeat service start; a
			// failure here is only logged so that init continues.
			if (DeviceInfo.getInstance().isNetworkConnected()) {
				sendAllCaches();
			}
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
		}
		// 监听网络状态变化
		CountBroaderCastReceiver cbcr = new CountBroaderCastReceiver(null);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(cbcr, filter);
		
		try {
			// 启动服务，定时发送心跳
			Intent intent = new Intent();
			intent.setClass(context, HeartBeatService.class);
			context.startService(intent);
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
		} 
		isInit = true;
	}

	/**
	 * 初始化模块，调用其他方法前必须先调用此方法
	 * @param appContext
	 */
	public static void initWithOpenInfo(final Application appContext) {
		// The work runs off the calling thread; success reports status 1, and the error hook
		// reports status 0 with the exception after the parent's handling.
		new IpuThread("initWithBasicInfo") {
			@Override
			protected void execute() throws Exception {
				IpuCount.init(appContext);
				IpuCount.sendOper(1, null);
			}

			@Override
			protected void error(Exception e) {
				super.error(e);
				IpuCount.sendOper(0, e);
			}
		}.start();
	}

	private static void checkState() {
		if (context == null) {
			throw new IllegalStateException("context has not been set");
		}
	}

	/**
	 * 手动发送开启APP信息
	 * @param oper_type 
	 * @param plugin_id
	 * @param status 调用状态
	 * @param e  如果调用catch到,请传入异常e,否则为null
	 */
	public static void sendOper(final String oper_type, final String plugin_id, final int status,
			final Exception e) {
		// Only status and e are passed on; the report is built by the two-argument form.
		sendOper(status, e);

	}
	
	/**
	 * 发送应用开启信息
	 * @param status 调用状态 .. 成功或失败
	 * @param e 异常信息
	 */
	public static void sendOper(final int status, final Exception e) {
		if(needLocation){
			// The start report is built inside the locate callback, so it is built only after
			// locating finishes.
			LocateInfoUtil.getInstance().locate(new LocateInfoUtil.ILocateCompleted() {
				@Override
				public void onLocateCompleted() {
					send(IpuCountReport.getOperInfo(status, e), IpuCountReport.ReportType.getReportFileName("AppStart"));
				}
			});
		} else {
			send(IpuCountReport.getOperInfo(status, e), IpuCountReport.ReportType.getReportFileName("AppStart"));
		}
	}
	
	/**
	 * 手动发送心跳信息
	 * 
	 * @param sequence 心跳发送序列号
	 */
	public static void sendHeartBeat(int sequence) {
		send(IpuCountReport.getHeartBeatInfo(sequence),
				IpuCountReport.ReportType.getReportFileName("AppHeartBeat"));
	}
	
	/**
	 * 手动发送api执行信息
	 * 
	 * @param time
	 * @param duration
	 *            函数执行时长
	 * @param plugin_id
	 * @param plugin_version
	 * @param status
	 * @param error
	 */
	public static void sendPlugin(final long time, final long duration, final String plugin_id,
			String plugin_version, final int status, final Throwable error) {
		send(IpuCountReport.getPluginInfo(time, duration, plugin_id, plugin_version, status,
				error), IpuCountReport.ReportType.getReportFileName("AppPlugin"));
	}

	/**
	 * 手动发送接口发生的信息
	 * 
	 * @param time
	 *            开始时间
	 * @param duration
	 *            函数执行时长
	 * @param url
	 * @param param
	 * @param result
	 * @param status
	 * @param error
	 */
	public static void sendData(final long time, final long duration, final String url,
			final String param, final String result, final int status, final Throwable error) {
		String retParam = param;
		try {
			// If the encoding is unsupported, the parameters are sent as they were given.
			retParam = StringUtil.getLimitParams(param, (float) 3, (float) 2.5);
		} catch (UnsupportedEncodingException e) {
			IpuMobileLog.e(TAG, e.toString());
		}
		send(IpuCountReport.getDataRequestInfo(time, duration, url, retParam, result, status, error),
				IpuCountReport.ReportType.getReportFileName("AppData"));
	}

	/**
	 * 手动发送页面信息
	 * 
	 * @param time
	 * @param duration
	 *            函数执行时长
	 * @param request_addr
	 * @param request_param
	 * @param result
	 * @param status
	 *            状态
	 * @param error
	 */
	public static void sendPage(final long time, final long duration, final String request_addr,
			final String request_param, final String result, final int status, final Throwable error) {
		String retParam = request_param;
		try {
			retParam = StringUtil.getLimitParams(request_param, (float) 3, (float) 2.5);
		} catch (UnsupportedEncodingException e) {
			IpuMobileLog.e(TAG, e.toString());
		}
		send(IpuCountReport.getPageInfo(time, duration, request_addr, retParam, result, status, error),
				IpuCountReport.ReportType.getReportFileName("AppPageView"));
	}

	/**
	 * 手动发送crash信息
	 * 
	 * @param error
	 * @param crash_error
	 */
	public static void sendCrash(final Throwable error, final String crash_error) {
		String retError = crash_error;
		try {
			retError = StringUtil.getLimitParams(crash_error, (float) 3, (float) 2.5);
		} catch (UnsupportedEncodingException e) {
			IpuMobileLog.e(TAG, e.toString());
		}
		send(IpuCountReport.getCrashInfo(error, retError), IpuCountReport.ReportType.getReportFileName("AppCrash"));
	}

	/**
	 * 手动发送自定义事件（只有事件Id）
	 * @param event_id
	 */
	public static void sendDefine(final String event_id) {
		sendDefine(event_id, null);
	}

	/**
	 * 上送设备信息，作为以page_id为子类型的自定义事件
	 * @param page_id
	 */
	public static void sendDevice(final String page_id) {
		// The device details go out as a custom event whose id is page_id.
		JSONObject device = IpuCountReport.addDeviceInfo(IpuCountReport.addNoStatusDeviceInfo(new JSONObject()));
		send(IpuCountReport.getCustomInfo(page_id, device.toString()), IpuCountReport.ReportType.getReportFileName("AppCustom"));
	}

	/**
	 * 手动发送自定义统计数据
	 * @param plugin_id
	 * @param custom_json_str
	 */
	public static void sendDefine(final String plugin_id, final String custom_json_str) {
		
		// Unlike send(data, fileName), a missing address drops this report instead of caching it.
		InetSocketAddress address = CountServiceManager.getServiceAddress();
		
		if(address != null){
			send(address.getHostString(), address.getPort(), IpuCountReport.getCustomInfo(plugin_id, custom_json_str), IpuCountReport.ReportType.getReportFileName("AppCustom"));
		}
	}

	private static void send(final String data, final String fileName) {
		
		InetSocketAddress address = CountServiceManager.getServiceAddress();
		
		if(address != null){
			send(address.getHostString(), address.getPort(), data, fileName);
		} else {
			try {
				// With no address, the report is appended to its type's cache file on the calling
				// thread, with "~~~" ending the record, for sendAllCaches to replay later.
				File file = FileUtil.getFile(MobileFileUtil.getInstance().getDirectionInSandbox("IpuCount" + File.separator + fileName));
				synchronized (cacheFileLock) {
					FileUtil.writeFile(data + "~~~", file.getCanonicalPath(), true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void send(final String host, final int port, final String data, final String fileName) {
		
		// Queued on the single live-send thread: when online the datagram is sent and the caches
		// are flushed; when offline the record is appended to its cache file instead. Any
		// exception is logged and ends this task only.
		countThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					IpuMobileLog.w(TAG, data);
					SerialNumProducer.getInstance(IpuCount.getContext())
							.getSerialNum();
					if (DeviceInfo.getInstance().isNetworkConnected()) {
						UdpUtil.send(host, port, data);
						IpuCount.sendAllCaches();
					} else {
						File file = FileUtil.getFile(MobileFileUtil.getInstance()
								.getDirectionInSandbox(
										"IpuCount"
												+ File.separator + fileName));
						synchronized (cacheFileLock) {
							FileUtil.writeFile(data + "~~~",
									file.getCanonicalPath(), true);
						}
					}
					SerialNumProducer.getInstance(context).setData();
				} catch (Exception e) {
					Log.e(TAG, "send日志发送失败..." + e.getMessage());
				}
			}
		});
	}

	/**
	 * 把保存在cache文件中的统计信息发送到统计服务。
	 * @throws Exception 
	 */
	public static void sendAllCaches() throws Exception {
		// The address is read again for each file, and a file is skipped when no address is
		// available.
		String[] logFiles = IpuCountReport.ReportType.getLogFiles();
		if(logFiles != null && logFiles.length > 0){
			for (String fileName : logFiles) {
				InetSocketAddress address = CountServiceManager.getServiceAddress();
				if(address != null){
					sendFromCountFile(address.getHostString(), address.getPort(), fileName);
				}
			}
		}
	}
	
	private static void sendFromCountFile(String host, int port, String fileName) throws Exception {
		BufferedReader br = null;
		try {
			final File countFile = FileUtil.getFile(MobileFileUtil.getInstance()
					.getDirectionInSandbox("IpuCount" + File.separator + fileName));
			final StringBuilder buff = new StringBuilder();
			// Reading and clearing happen under one lock, so no record appended by another thread
			// is wiped without having been read.
			synchronized (cacheFileLock) {
				br = new BufferedReader(new FileReader(countFile));
				String line;
				while (null != (line = br.readLine())) {
					buff.append(line).append(IpuCountConstant.LINE_SEPARATOR);
				}
				if (buff.length() > 0) {
					// Drops the last character, which removes the separator added after the final
					// line when that separator is one character long.
					buff.setLength(buff.length() - 1);
				}
				if (!"".equals(buff.toString())) {
					// The file is cleared only when it held something, and the records now live
					// only in buff until they are sent.
					FileUtil.writeFile("", countFile.getCanonicalPath());
				}
			}
			if (!"".equals(buff.toString())) {
				
				final String temp_host = host;
				final int temp_port = port;
				
				// Replay runs on its own executor after the lock is released, so new appends can
				// go on while it sends.
				countFileThreadExecutor.execute(new Runnable() {
					
					private File f = countFile;
					
					@Override
					public void run() {
						// String.split drops the trailing empty piece, so "A~~~B~~~" gives [A, B];
						// each record gets "###" plus the send time in milliseconds, with a 20 ms
						// pause between datagrams.
						String[] datas = buff.toString().split("~~~");
						int sent = 0;
						try {
							for (String string : datas) {
								String data = string + "###" + IpuCount.formatTime(IpuCount.currentTime());
								UdpUtil.send(temp_host, temp_port, data);
								sent++;
								Thread.sleep(20);
							}
						} catch (Exception e) {
							Log.w(TAG, e.getMessage(), e);
							// The file was emptied when read. Records not yet sent are appended
							// back, so they go out again on the next flush.
							StringBuilder rest = new StringBuilder();
							// sent counts only completed sends, so the failed record is put back
							// as well: if B fails in [A, B], sent is 1 and "B~~~" is appended.
							for (int i = sent; i < datas.length; i++) {
								rest.append(datas[i]).append("~~~");
							}
							try {
								synchronized (cacheFileLock) {
									FileUtil.writeFile(rest.toString(), f.getCanonicalPath(), true);
								}
							} catch (Exception ex) {
								Log.w(TAG, ex.getMessage(), ex);
							}
						}
					}
				});
			}
		} finally {
			// The reader is closed here, after the lock is released, even when reading throws.
			if (null != br)
				br.close();
		}
	}

	/**
	 * 获取上下文对象
	 * 
	 * @return
	 */
	public static Application getContext() {
		return context;
	}

	/**
	 * 设置是否在控制台输出，仅用于调试
	 * 
	 * @param loggingEnable
	 *            the loggingEnable to set
	 */
	public static void setLoggingEnable(boolean loggingEnable) {
		IpuCount.loggingEnable = loggingEnable;
	}

	/**
	 * 获取是否在控制台输出的boolean值，仅用于调试
	 * 
	 * @return the loggingEnable
	 */
	public static boolean isLoggingEnable() {
		return loggingEnable;
	}

	/**
	 * 获取当前的时间戳
	 * 
	 * @return
	 */
	public static int currentTimestamp() {
		// Seconds since the epoch, truncated to int.
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * 获取当前系统时间，包括毫秒。
	 * 
	 * @return 当前系统时间
	 */
	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 时间戳转为字符串
	 * 
	 * @param timestamp
	 *            当前系统时间
	 * @return 时间戳字符串
	 */
	public static String formatTime(long timestamp) {
		// Produces the plain decimal form of the value, for example 1500 becomes "1500".
		return "" + timestamp;
	}
	
	/**
	 * 设置用户ID
	 * 
	 * @param userId
	 */
	public static void setUserId(String userId) {
		AppInfo.getInstance().setUserId(userId);
	}
	
	/**
	 * 设置心跳周期
	 * 
	 * @param period
	 */
	public static void setHeartBeatPeriod(int period) {
		// Only stored here; -1 is the value until a period is set.
		IpuCount.heart_beat_period = period;
	}
	
	/**
	 * 获取心跳周期
	 * 
	 * @return
	 */
	public static int getHeartBeatPeriod() {
		return IpuCount.heart_beat_period;
	}
}
