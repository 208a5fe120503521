/*
 * Console helpers for rough timing and heap reporting. startTime and endTime bracket a piece of
 * work in milliseconds, and memoryInfo prints the JVM's current heap usage.
 */
package com.ai.ipu.basic.util;

import java.text.NumberFormat;

/**
 * 用于统计请求时间及内存用户
 * 
 */
public class PerformUtil {

    /**
     * 格式化规则
     */
    private static NumberFormat nf = NumberFormat.getPercentInstance();

    /**
     * 获取当前时间
     *
     * @return
     */
    public static long startTime() {
        return System.currentTimeMillis();
    }

    /**
     * 计算请求时常
     *
     * @param start - 开始的时间
     * @return
     */
    public static double endTime(long start) {
        long end = System.currentTimeMillis();
        // For example, start 1000 and end 3500 prints 2.5 seconds but returns 2500.0, so the
        // return value is in milliseconds.
        double time = end - start;
        System.out.println("时间耗费情况(秒):" + time / 1000);
        return time;
    }

    /**
     * 内存使用情况
     */
    public static void memoryInfo() {
        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory(); // 返回 Java 虚拟机中的内存总量。
        long free = rt.freeMemory(); // 返回 Java 虚拟机中的空闲内存量。
        // Figures are kilobytes of the currently allocated heap, not the maximum. Percentages use
        // the shared percent formatter, so a fraction of 0.25 prints as a whole percentage.
        System.out.println("内存使用情况:(k)\t" + "总计:" + total / 1024 + "\t耗用:" + (total - free) / 1024
                + " 百分比:" + nf.format((double) (total - free) / total) + "\t空闲:" + free / 1024
                + " 百分比:" + nf.format((double) (free) / total));
    }

}
