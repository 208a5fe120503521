/*
 * Tracks each plugin's local version in a static map backed by SharedPrefUtil under the
 * DYNAMIC_PLUGIN_VERSION group. Every set writes through to storage, and reads fill the map lazily
 * from storage.
 */
package com.ai.ipu.mobile.dynamic;

import com.ai.ipu.mobile.data.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态插件版本管理.<br>
 * 
 */
public class DynamicPluginVersionManager {

	private static Map<String, String> localPluginVersions = new HashMap<>();

	private static final String DYNAMIC_PLUGIN_VERSION = "DYNAMIC_PLUGIN_VERSION";

	public static void setLocalVersion(String pluginName, String version) {
		localPluginVersions.put(pluginName, version);
		SharedPrefUtil.put(DYNAMIC_PLUGIN_VERSION, pluginName, version);
	}

	public static void setLocalVersions(Map<String, ?> local) {
		localPluginVersions = (Map<String, String>) local;
		SharedPrefUtil.put(DYNAMIC_PLUGIN_VERSION, local);
	}

	public static String getLocalVersion(String pluginName) {
		if (localPluginVersions.get(pluginName) == null) {
			// An unknown name is cached with its stored value, defaulting to an empty string, so
			// later reads skip storage.
			localPluginVersions.put(pluginName, SharedPrefUtil.get(DYNAMIC_PLUGIN_VERSION, pluginName, ""));
		}
		return localPluginVersions.get(pluginName).toString();
	}
}
