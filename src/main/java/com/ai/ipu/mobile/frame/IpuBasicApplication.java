/*
 * Sets up the application-wide environment. On creation it registers with ApplicationManager, runs
 * init (which prepares the Mustache template engine) and, on API 14 and later, hooks every
 * activity's lifecycle: screen settings are applied on resume, and the configured status bar color
 * is applied on creation. It also keeps state that activities share: a global cache map, the
 * current IIpuMobile, and a PluginManager that is created when first needed.
 */
package com.ai.ipu.mobile.frame;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.engine.impl.MustacheTemplateEngine;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ai.ipu.mobile.util.ActivityUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.util.HashMap;
import java.util.Map;

public class IpuBasicApplication extends Application implements IIpuBasicApplication {
    private static final String TAG = IpuBasicApplication.class.getName();
    private Map<String, Object> cacheMap = new HashMap<String, Object>();
    private IIpuMobile currentIpuMobile;
    private PluginManager pluginManager;

    public void onCreate() {
        super.onCreate();
        ApplicationManager.initApplication(this);
        // init is protected, so subclasses can add their own startup work, normally calling
        // super.init() to keep the template engine set up.
        this.init();
        listenActivity();
    }

    protected void init() {
        IpuMobileLog.d(TAG, "IpuBasicApplication init");
    	MustacheTemplateEngine.init();
    }

    @Override
    public Map<String, Object> getGlobalCacheMap() {
        return this.cacheMap;
    }

	@Override
	public IIpuMobile getCurrentIpuMobile() {
		return this.currentIpuMobile;
	}

	@Override
	public void setCurrentIpuMobile(IIpuMobile ipuMobile) {
		this.currentIpuMobile=ipuMobile;
	}
	
	@Override
	public PluginManager getPluginManager() throws Exception {
		// The manager is built on the first request and reused afterwards, so every activity that
		// asks the application gets the same PluginManager.
		if(this.pluginManager==null){
			pluginManager=new PluginManager(this);
		}
		return pluginManager;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	private void listenActivity() {
		// Activity lifecycle callbacks only exist from API 14, so below that no screen or status
		// bar setup happens here.
		if (Build.VERSION.SDK_INT>=14){
			registerActivityLifecycleCallbacks(new IpuActivityLifecycleCallbacks() {
				@Override
				public void onActivityResumed(Activity activity) {
					ActivityUtil.setActivityScreen(activity);
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					// When "statusbar_color" is absent nothing changes. A present value must be
					// accepted by Color.parseColor, or the callback throws
					// IllegalArgumentException.
					String colorStr = MobileConfig.getInstance().getConfigValue("statusbar_color");
					if (colorStr!=null) {
						ActivityUtil.setStatusBarColor(activity, Color.parseColor(colorStr));
					}
				}
			});
		}
	}
}
