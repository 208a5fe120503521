/*
 * Declares the DYNAMIC plugin type constant.
 */
package com.ai.ipu.mobile.frame.plugin;

/**
 * 动态插件类型：DYNAMIC为DL动态加载，其他为RePlugin
 */
public class DynPluType {

    public static final String DYNAMIC = "DYNAMIC";
}
