/*
 * Advice that only prints a trace line for each callback; it does no timing and no reporting.
 */
package com.ai.ipu.count.monitor.impl;

import android.app.Activity;

import com.ai.ipu.count.monitor.AbstractIpuCountMonitor;

import java.lang.reflect.Method;

import org.json.JSONArray;

public class IpuScanMonitor extends AbstractIpuCountMonitor {
	
	public IpuScanMonitor(Activity activity) {
		super(activity);
	}

	@Override
	public void beforeAdvice(Method method, Object[] args) {
		// Only a call whose sole argument is a JSONArray prints here, while the other three
		// callbacks print for every advised call.
		if (args.length == 1 && args[0] instanceof JSONArray) {
			System.out.println("IpuScanMonitor beforeAdvice()");
		}
	}

	@Override
	public void afterAdvice(Method method, Object[] args) {
		System.out.println("IpuScanMonitor afterAdvice()");
	}

	@Override
	public void afterReturnAdvice(Method method, Object[] args) {
		System.out.println("IpuScanMonitor afterReturnAdvice()");
	}

	@Override
	public void afterThrowAdvice(Method method, Object[] args, Throwable e) {
		System.out.println("IpuScanMonitor afterThrowAdvice()");
	}
}
