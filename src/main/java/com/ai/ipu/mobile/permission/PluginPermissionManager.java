/*
 * Static registry that maps method names to permission result listeners, with a default listener
 * built lazily as the fallback. It also holds the PermissionExecutor currently waiting on a
 * request, and the permissions last sent to the settings page. PermissionExecutor sets and clears
 * these slots, and all state is shared process-wide.
 */
package com.ai.ipu.mobile.permission;

import com.ai.ipu.mobile.frame.plugin.Plugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存储所有权限监听
 */
public class PluginPermissionManager {
	/**
	 * Keyed by method name; registering the same name again replaces the earlier listener.
	 */
	private static final Map<String, IPluginPermissionResultListener> permissionResultListenerMap = new HashMap<>();
	private static IPluginPermissionResultListener defaultPermissionListener;
	/**
	 * A single slot: a new pending execute overwrites any executor still registered.
	 */
	private static PermissionExecutor currentpermissionExecutor;
	/**
	 * Set by goApplicationSettings; this class never clears it.
	 */
	private static String[] currentPermissions;

	/**
	 * 注册监听
	 * @param methodName
	 * @param pluginPermissionListener
	 */
	public static void registerListener(String methodName, IPluginPermissionResultListener pluginPermissionListener) {
		permissionResultListenerMap.put(methodName, pluginPermissionListener);
	}

	/**
	 * 获取并使用监听
	 * @param methodName
	 * @return
	 */
	public static IPluginPermissionResultListener getListener(String methodName) {
		IPluginPermissionResultListener permissionListener = permissionResultListenerMap.get(methodName);
		// Names that are unregistered, or registered with null, get the shared default listener.
		if (permissionListener == null) return getDefaultListener();
		return permissionListener;
	}

	/**
	 * 使用默认监听
	 * @return
	 */
	private static IPluginPermissionResultListener getDefaultListener() {
		// Created on first use and reused afterwards.
		if (defaultPermissionListener == null) {
			defaultPermissionListener = new IPluginPermissionResultListener() {
				// The default listener reports "Permission Error" through plugin.error on denial.
				// It opts into the settings page on permanent denial and does nothing on return
				// from settings.
				@Override
				public void onPermissionsDenied(Plugin plugin, List<String> permissions, boolean permanentlyDenied, PermissionExecutor executor) {
					// 权限不通过时默认提示给用户
					plugin.error("Permission Error");
				}

				@Override
				public boolean goSettingWhenPermanentDenied() {
					return true;
				}

				@Override
				public void onSettingsBack(Plugin plugin) {

				}
			};
		}
		return defaultPermissionListener;
	}

	public static PermissionExecutor getCurrentpermissionExecutor() {
		return currentpermissionExecutor;
	}

	public static void setCurrentpermissionExecutor(PermissionExecutor currentpermissionExecutor) {
		PluginPermissionManager.currentpermissionExecutor = currentpermissionExecutor;
	}

	public static String[] getCurrentPermissions() {
		return currentPermissions;
	}

	public static void setCurrentPermissions(String[] currentPermissions) {
		PluginPermissionManager.currentPermissions = currentPermissions;
	}
}
