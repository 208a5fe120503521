/*
 * Holds the platform file separator, the system line separator with a newline fallback when the
 * property is absent, and a two-value loading-dialog style.
 */
package com.ai.ipu.mobile.util;

import java.io.File;

/**
 * 常量
 */
public class Constant {
    public static final String FILE_SEPARATOR = File.separator;
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    /**
     * 加载进度框风格
     */
    public enum LoadingDialogStyle {
        HORIZONTAL, SPINNER
    }
}
