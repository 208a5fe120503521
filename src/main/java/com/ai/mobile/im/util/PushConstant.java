/*
 * Holds the platform line separator, falling back to "\n" when the property is unset.
 */
package com.ai.mobile.im.util;

/**
 * 推送常量
 */
public class PushConstant {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
}
