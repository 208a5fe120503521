package com.ai.ipu.count.util;

/**
 * Description: 统计模块常量<br>
 */
public class IpuCountConstant {
    /** 行分隔符 */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
}
