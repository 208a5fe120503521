/*
 * Base for count monitors that keeps the Activity passed in for subclasses to use.
 */
package com.ai.ipu.count.monitor;

import android.app.Activity;

/**
 * 功能描述：监控切面基类，保存所在的Activity
 */
public abstract class AbstractIpuCountMonitor implements IIpuCountMonitor {

	protected Activity activity;

	public AbstractIpuCountMonitor(Activity activity) {
		this.activity = activity;
	}
}
