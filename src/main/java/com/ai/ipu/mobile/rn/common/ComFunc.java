/*
 * Base for helper functions that can run under either a Plugin or a React Native plugin object.
 * Starting activities and sending success or error messages go to the Plugin when one is set, and
 * otherwise to the RN object through reflection. Subclasses receive activity results through
 * callbackActivityResult. If neither target is set, the calls do nothing.
 */
package com.ai.ipu.mobile.rn.common;

import android.app.Activity;
import android.content.Intent;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.frame.plugin.Plugin;

public abstract class ComFunc {
	public Plugin plugin;
	protected Activity context;
	protected Object rnPlugin;

	public ComFunc(Activity context, Plugin plugin, Object rnPlugin) {
		this.context = context;
		this.plugin = plugin;
		this.rnPlugin = rnPlugin;
	}

	public abstract void callbackActivityResult(int requestCode, int resultCode, Intent intent);

	public void startActivityForResult(Intent intent, int requestCode) {
		if (this.plugin != null) {
			this.plugin.startActivityForResult(intent, requestCode);
		} else if (this.rnPlugin != null) {
			try {
				// The RN object must expose startActivityForResult(Intent, Integer), and
				// requestCode is boxed to match. A reflection failure is only printed, so the
				// activity silently does not start.
				ReflectUtil.invokeMethod(this.rnPlugin, "startActivityForResult", new Object[] { intent, requestCode },
						new Class[] { Intent.class, Integer.class });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void callback(String message) {
		if (this.plugin != null) {
			this.plugin.callback(message);
		} else if (this.rnPlugin != null) {
			try {
				Object successCallback = ReflectUtil.getProperty(this.rnPlugin, "successCallback");
				// The single message is wrapped as the varargs array, so "ok" becomes
				// invoke(["ok"]) on the RN object's successCallback.
				ReflectUtil.invokeMethod(successCallback, "invoke", new Object[] { new String[] { message } },
						new Class[] { Object[].class });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void error(String message) {
		if (this.plugin != null) {
			this.plugin.error(message);
		} else if (this.rnPlugin != null) {
			try {
				Object errorCallback = ReflectUtil.getProperty(this.rnPlugin, "errorCallback");
				// Uses the same wrapping as callback, but through the RN object's errorCallback
				// property.
				ReflectUtil.invokeMethod(errorCallback, "invoke", new Object[] { new String[] { message } },
						new Class[] { Object[].class });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
