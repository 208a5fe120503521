/*
 * Resolves a JS action name to a plugin and runs it. execute looks up the upper-cased action in
 * MobileActionConfig. A configured class is either loaded from an external APK file, or obtained
 * from the PluginManager and invoked with the JSONArray after a permission check, on the thread
 * chosen by postToBackThread. An unconfigured action goes to the dynamic plugin path. That path
 * first loads the dynamic plugin configuration once, on a background task behind a progress
 * dialog, then dispatches on the UI thread. Failures inside the posted work are reported to the
 * page through pm.error with the caller's callback name.
 */
package com.ai.ipu.mobile.frame.plugin;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.pluginmgr.ipu.PluginMgrIpuManager;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.dynamic.DynamicPlugin;
import com.ai.ipu.mobile.dynamic.DynamicPluginManager;
import com.ai.ipu.mobile.frame.config.MobileActionConfig;
import com.ai.ipu.mobile.permission.IPluginPermissionResultListener;
import com.ai.ipu.mobile.permission.PermissionExecutor;
import com.ai.ipu.mobile.permission.PluginPermissionManager;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.Messages;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;

public class PluginExecute {

	/**
	 * Shares the manager's tag so both classes log under one name.
	 */
	private final String TAG = PluginManager.TAG;
	private PluginManager pm;

	/**
	 * 构造
	 * @param pm
	 */
	public PluginExecute(PluginManager pm) {
		this.pm = pm;
	}

	/**
	 * 具体执行
	 * @param action
	 * @param callback
	 * @param params
	 * @throws Exception
	 */
	public void execute(String action, String callback, JSONArray params) throws Exception {
		// Exceptions raised synchronously here are logged and rethrown so the caller can pass them
		// to handlePluginException; failures inside the posted runnables or the task are reported
		// through pm.error instead.
		try {
			// Config keys are looked up upper-cased, so "scan" and "SCAN" resolve to the same
			// entry.
			String className = MobileActionConfig.getActionClass(action.toUpperCase());
			if (className == null) {
				// 本地无插件，进入动态插件管理
				if (DynamicPluginManager.isInitPluginsConfig()) {// 已初始化
					// 插件下载的AsyncTask同样须在UI线程启动(onPreExecute显示对话框)
					pm.getContext().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								chooseExeDynPlugin(pm, action, callback, params);
							} catch (Exception e) {
								pm.error(callback, "插件执行异常：" + e.getMessage());
							}
						}
					});
				} else {// 首次初始化
					// 当前界面显示加载进入框；AsyncTask须在UI线程启动(onPreExecute显示对话框)
					final AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

						// Created in onPreExecute on the UI thread and dismissed in onPostExecute
						// on both the success and the failure branch.
						private ProgressDialog progressDialog;
						// Carries the failure text from the background thread to onPostExecute,
						// where a null result marks the failure.
						private String errorMsg;
						@Override
						protected void onPreExecute() {
							progressDialog = new ProgressDialog(pm.getContext());
							progressDialog.setMessage("加载中，请稍后...");
							progressDialog.show();
						}

						@Override
						protected String doInBackground(String... params) {
							try {
								DynamicPluginManager.initPluginsConfig();
							} catch (Exception e) {
								errorMsg = e.getMessage();
								return null;
							}
							return "Successful";
						}

						@Override
						protected void onPostExecute(String result) {
							if (result != null) {
								try {
									chooseExeDynPlugin(pm, action, callback, params);
								} catch (Exception e) {
									pm.error(callback, "插件执行异常：" + e.getMessage());
								} finally {
									// Dismissing in finally closes the dialog even when
									// dispatching the dynamic plugin throws.
									progressDialog.dismiss();
								}
							} else {
								progressDialog.dismiss();
								HintUtil.tip(pm.getContext(), "插件配置加载异常:" + errorMsg);
								pm.error(callback, "插件配置加载异常:" + errorMsg);
							}
						}

					};
					pm.getContext().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							task.execute();
						}
					});
				}
			} else {
				String method = MobileActionConfig.getActionMethod(action.toUpperCase());
				String filePath = MobileActionConfig.getActionLocalFilePath(action.toUpperCase());
				boolean isSingleInstance = MobileActionConfig.isActionSingleInstance(action.toUpperCase());
				String[] actionPermission = MobileActionConfig.getActionPermissions(action.toUpperCase());

				// A local file path means the class lives in an external APK, which is copied into
				// a plugin directory and loaded from there; this branch skips the permission check
				// and the instance cache below.
				if (filePath != null) {
					// 加载外部的插件
					DynamicPlugin dynamicPlugin = new DynamicPlugin(className, method);
					String plugin = PluginMgrIpuManager.copyApk2Dir(filePath);
					PluginMgrIpuManager.loadPlugMgrPlugin(plugin, pm, dynamicPlugin, callback, params);
					return;
				}

				Class<?> clazz = Class.forName(className);
				// isSingleInstance decides whether the instance comes from PluginManager's
				// per-class cache or is created anew for this call.
				Plugin plugin = (Plugin) pm.getPlugin(clazz, isSingleInstance);
				Method pluginMethod = pm.getMethod(clazz, method);
				// The method must take a single JSONArray; a missing one is reported through
				// IpuMobileUtility.error before the permission step.
				if (pluginMethod == null) {
					IpuMobileUtility.error(method + Messages.ACTION_NOT_SPECIFY);
				}
				checkPermissionsAndInvoke(action, plugin, pluginMethod, params, actionPermission, callback);

			}
		} catch (Exception ex) {
			IpuMobileLog.e(TAG, ex.getMessage(), ex);
			throw ex;
		}
	}

	/**
	 * 校验权限后执行动作
	 * @param action
	 * @param plugin
	 * @param pluginMethod
	 * @param callback
	 * @throws Exception
	 */
	private void checkPermissionsAndInvoke(final String action, final Plugin plugin, final Method pluginMethod, final JSONArray params, String[] actionPermission, final String callback) throws Exception {

		// The per-action listener supplies the behaviour for permanent denial, returning from
		// settings, and denial.
		final IPluginPermissionResultListener permissionResultListener = PluginPermissionManager.getListener(action);

		// 权限校验
		PermissionExecutor permissionExecutor = new PermissionExecutor(pm.getContext()) {

			@Override
			public void onPermissionsGranted() {
				// Once permissions are granted the method runs off the UI thread; any exception
				// goes through handlePluginException, which stops the loading indicator and
				// notifies the page.
				pm.postToBackThread(action, new Runnable() {
					@Override
					public void run() {
						try {
							invokePluginMethod(plugin, pluginMethod, params, callback);
						}
						catch (Exception e) {
							pm.handlePluginException(e, action, params, callback);
						}
					}
				});
			}

			@Override
			public boolean goSettingWhenPermanentDenied() {
				// 自定义监听回调
				return permissionResultListener.goSettingWhenPermanentDenied();
			}

			@Override
			public void onSettingsBack() {
				// 自定义监听回调
				permissionResultListener.onSettingsBack(plugin);
			}

			@Override
			public void onPermissionsDenied(List<String> permissionList, boolean b) {
				// 拒绝的错误回到本次调用的回调(方法未执行,回调名尚未设置)
				plugin.setCallback(callback);
				// 自定义监听回调
				permissionResultListener.onPermissionsDenied(plugin, permissionList, b, this);
			}
		};
		permissionExecutor.execute(actionPermission);

	}

	/**
	 * 执行插件
	 *
	 * @param plugin 插件
	 * @param method 该插件方法
	 * @param callback
	 * @throws Exception 异常
	 */
	private void invokePluginMethod(Object plugin, Method method, JSONArray params, String callback) throws Exception {
		// Locking on the instance keeps setCallback and the invoke together, so on a shared single
		// instance a concurrent call cannot replace the callback name between the two steps.
		synchronized (plugin) {
			ReflectUtil.invokeMethod(plugin, "setCallback", new Object[]{callback}, new Class[] { String.class });
			method.invoke(plugin, params);
		}
	}

	/**
	 * 选择执行动态插件
	 *
	 * @throws Exception
	 */
	private void chooseExeDynPlugin(PluginManager pm, String action, String callback, JSONArray params) throws Exception {
		DynamicPlugin dynamicPlugin = DynamicPluginManager.getDynamicPlugin(action);
		String plugin_stage = dynamicPlugin.getPlugin_stage();
		// Stage "1" runs the plugin, "0" only shows an unpublished alert, and any other value does
		// nothing.
		if (plugin_stage.equals("1")) { // 线上
			DynExeChooser.executeDynamicPlugin(pm, action, callback, params, dynamicPlugin);
		} else if (plugin_stage.equals("0")) { // 线下
			HintUtil.alert(pm.getContext(), "插件未发布", "提示");
		}
	}

}
