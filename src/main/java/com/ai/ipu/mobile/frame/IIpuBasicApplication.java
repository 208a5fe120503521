/*
 * Application-level contract exposing a shared cache map, the currently active IIpuMobile screen
 * and the app-wide plugin manager, whose getter may throw.
 */
package com.ai.ipu.mobile.frame;

import com.ai.ipu.mobile.frame.plugin.PluginManager;

import java.util.Map;

/**
 * 应用级接口：全局缓存、当前界面、应用级插件管理
 */
public interface IIpuBasicApplication {

    Map<String, Object> getGlobalCacheMap();

    IIpuMobile getCurrentIpuMobile();

    void setCurrentIpuMobile(IIpuMobile ipuMobile);

    PluginManager getPluginManager() throws Exception;
}
