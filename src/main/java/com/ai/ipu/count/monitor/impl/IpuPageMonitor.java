/*
 * Times each advised call and, when its only argument is a JSONArray, reports it as a page through
 * IpuCount.sendPage, with status 1 on return or 0 on throw. Start times are kept per instance and
 * keyed by method name. lastPage is static, so it links reports across every instance of this
 * class.
 */
package com.ai.ipu.count.monitor.impl;

import android.app.Activity;
import android.util.Log;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.monitor.AbstractIpuCountMonitor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 功能描述：页面拦截器监控
 */
public class IpuPageMonitor extends AbstractIpuCountMonitor {

	private long endTime;
	private long duration;

	private Map<String, Long> startTimeMap = new HashMap<String, Long>();

	private static final String TAG = "IpuPageMonitor";

	/**
	 * Element 0 of the last reported call, sent as the previous page of the next report; both
	 * callbacks assign it directly.
	 */
	private static String lastPage;

	/**
	 * 构造
	 */
	public IpuPageMonitor(Activity activity) {
		super(activity);
	}

	@Override
	public void beforeAdvice(Method method, Object[] args) {
		startTimeMap.put(method.getName(), System.currentTimeMillis());
	}

	@Override
	public void afterAdvice(Method method, Object[] args) {
	}

	@Override
	public void afterReturnAdvice(Method method, Object[] args) {
		long startTime = startTimeMap.get(method.getName());
		endTime = System.currentTimeMillis();
		duration = endTime - startTime;

		if (args.length == 1 && args[0] instanceof JSONArray) {
			try {
				JSONArray jsonArray = (JSONArray) args[0];
				IpuCount.sendPage(startTime, duration, jsonArray.get(0).toString(), jsonArray.get(1).toString(), lastPage, 1, null);
				// Updated only after sendPage returns, so a failure reading either element, which
				// is logged below, leaves the previous page in place.
				lastPage = jsonArray.get(0).toString();
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
	public void afterThrowAdvice(Method method, Object[] args, Throwable throwable) {
		long startTime = startTimeMap.get(method.getName());
		endTime = System.currentTimeMillis();
		duration = endTime - startTime;

		if (args.length == 1 && args[0] instanceof JSONArray) {
			try {
				JSONArray jsonArray = (JSONArray) args[0];
				IpuCount.sendPage(startTime, duration, jsonArray.get(0).toString(), jsonArray.get(1).toString(), lastPage, 0, throwable);
				lastPage = jsonArray.get(0).toString();
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
	}
}
