package com.ai.ipu.basic.log;

import com.ai.ipu.basic.log.impl.BasicLogger;
import com.ai.ipu.basic.reflect.ReflectUtil;

/**
 * 日志工厂
 */
public class IpuLoggerFactory {
	/**
	 * Class name resolved by reflection on every createLogger call; if it cannot be loaded or
	 * built, BasicLogger is used instead.
	 */
	static String defauleLogger = "com.ai.ipu.common.log.Log4j2Logger"; // 默认日志

	/**
	 * 根据类对象创建日志输出类
	 *
	 * @param clazz
	 *            class对象
	 * @return 日志输出类
	 */
	public static ILogger createLogger(Class<?> clazz) {
		try {
			// The class is passed as the single constructor argument; any exception falls back to
			// BasicLogger.
			return (ILogger) ReflectUtil.newInstance(defauleLogger, new Object[]{clazz});
		} catch (Exception e) {
			return new BasicLogger(clazz);
		}
	}

	/**
	 * 根据名称创建日志输出类
	 *
	 * @param name
	 *            全路径名称
	 * @return 日志输出类
	 */
	public static ILogger createLogger(String name) {
		try {
			return (ILogger) ReflectUtil.newInstance(defauleLogger, new Object[]{name});
		} catch (Exception e) {
			return new BasicLogger(name);
		}
	}

	/**
	 * 根据类对象获取日志输出类
	 *
	 * @param clazz
	 *            class对象
	 * @return 日志输出类
	 */
	public static ILogger getLogger(Class<?> clazz) {
		return createLogger(clazz);
	}

	/**
	 * 根据名称获取日志输出类
	 *
	 * @param name
	 *            全路径名称
	 * @return 日志输出类
	 */
	public static ILogger getLogger(String name) {
		return createLogger(name);
	}
}
