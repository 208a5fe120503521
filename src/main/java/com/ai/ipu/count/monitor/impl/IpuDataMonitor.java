/*
 * Times each advised call and, when its only argument is a JSONArray, reports it through
 * IpuCount.sendData. beforeAdvice stores a start time per method name. afterReturnAdvice or
 * afterThrowAdvice then reads that time back, computes the duration, and sends elements 0 and 1,
 * the previous action and a status of 1 or 0.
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
 * 功能描述：数据拦截器监控
 */
public class IpuDataMonitor extends AbstractIpuCountMonitor {

	private long endTime;
	private long duration;

	/**
	 * Keyed by method name only, so overloads share one slot and a nested call of the same name
	 * overwrites the outer start time.
	 */
	private Map<String, Long> startTimeMap = new HashMap<String, Long>();

	private static final String TAG = "IpuDataMonitor";

	private static String last_action;

	/**
	 * 构造
	 */
	public IpuDataMonitor(Activity activity) {
		super(activity);
	}

	/**
	 * setLastAction : 记录上一次的动作
	 * 
	 * @param last_action
	 */
	private static synchronized void setLastAction(String last_action) {
		IpuDataMonitor.last_action = last_action;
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
		// beforeAdvice must have stored this name first, because the value is unboxed to long; a
		// start of 1000 and an end of 1250 give a duration of 250.
		long startTime = startTimeMap.get(method.getName());
		endTime = System.currentTimeMillis();
		duration = endTime - startTime;

		if (args.length == 1 && args[0] instanceof JSONArray) {
			try {
				JSONArray jsonArray = (JSONArray) args[0];
				IpuCount.sendData(startTime, duration, jsonArray.get(0).toString(), jsonArray.get(1).toString(), last_action, 1, null);
				// Set after sending, so each report carries the action before it; if an element
				// read fails, as on a one-element array, the error is logged and the last action
				// stays unchanged.
				setLastAction(jsonArray.get(0).toString());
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
				IpuCount.sendData(startTime, duration, jsonArray.get(0).toString(), jsonArray.get(1).toString(), last_action, 0, throwable);
				setLastAction(jsonArray.get(0).toString());
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
	}
}
