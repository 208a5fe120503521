/*
 * Adapts ILogger to java.util.logging: debug maps to FINE, warn to WARNING and error to SEVERE.
 * The variants that take a Throwable log only its message after a colon, with no stack trace.
 */
package com.ai.ipu.basic.log.impl;

import com.ai.ipu.basic.log.ILogger;

import java.util.logging.Logger;

/**
 * 基本日志输出类
 */
public class BasicLogger implements ILogger {

	private Logger logger;

	/**
	 * 根据class对象创建
	 *
	 * @param clazz
	 *            class对象
	 */
	public BasicLogger(Class<?> clazz) {
		logger = Logger.getLogger(clazz.getName());
	}

	/**
	 * 根据名称创建
	 *
	 * @param name
	 *            全路径名称
	 */
	public BasicLogger(String name) {
		logger = Logger.getLogger(name);
	}

	@Override
	public void info(String s) {
		logger.info(s);
	}

	@Override
	public void info(String s, Throwable e) {
		logger.info(s + ":" + e.getMessage());
	}

	@Override
	public void debug(String s) {
		logger.fine(s);
	}

	@Override
	public void debug(String s, Throwable e) {
		logger.fine(s + ":" + e.getMessage());
	}

	@Override
	public void warn(String s) {
		logger.warning(s);
	}

	@Override
	public void warn(String s, Throwable e) {
		logger.warning(s + ":" + e.getMessage());
	}

	@Override
	public void error(String s) {
		logger.severe(s);
	}

	@Override
	public void error(String s, Throwable e) {
		logger.severe(s + ":" + e.getMessage());
	}

	@Override
	public boolean isDebugEnabled() {
		// Returns true whatever level the underlying logger is set to, so callers that guard debug
		// output always build their messages.
		return true;
	}
}
