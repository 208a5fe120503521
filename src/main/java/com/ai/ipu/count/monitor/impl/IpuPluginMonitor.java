/*
 * Times each advised call and reports it through IpuCount.sendPlugin, using the text of the first
 * argument as the action and the previous report's action as context. Status is 1 when the call
 * returns and 0 when it throws, in which case the throwable is passed along.
 */
package com.ai.ipu.count.monitor.impl;

import android.app.Activity;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.monitor.AbstractIpuCountMonitor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class IpuPluginMonitor extends AbstractIpuCountMonitor {
	
	private long endTime;
	private long duration;

	private Map<String, Long> startTimeMap = new HashMap<String, Long>();

	/**
	 * Static, so it is shared by every instance; it is written only through the synchronized
	 * setter below, after the report that used the old value.
	 */
	private static String last_action;

	/**
	 * 构造
	 */
	public IpuPluginMonitor(Activity activity) {
		super(activity);
	}

	/**
	 * setLastAction : 记录上一次的动作
	 * 
	 * @param last_action
	 */
	private static synchronized void setLastAction(String last_action) {
		IpuPluginMonitor.last_action = last_action;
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
		// Unlike the other monitors there is no argument check: args must hold a first
		// element, whose text is the action reported.
		IpuCount.sendPlugin(startTime, duration, String.valueOf(args[0]), last_action, 1, null);
		setLastAction(String.valueOf(args[0]));
	}

	@Override
	public void afterThrowAdvice(Method method, Object[] args, Throwable throwable) {
		long startTime = startTimeMap.get(method.getName());
		endTime = System.currentTimeMillis();
		duration = endTime - startTime;
		// String.valueOf turns a null first argument into the text "null" instead of failing.
		IpuCount.sendPlugin(startTime, duration, String.valueOf(args[0]), last_action, 0, throwable);
		setLastAction(String.valueOf(args[0]));
	}
}
