/*
 * Holds the platform line separator, or a newline when the system property is absent.
 */
package com.ai.ipu.basic.util;

/**
 * 基础常量
 */
public class IpuBasicConstant {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
}
