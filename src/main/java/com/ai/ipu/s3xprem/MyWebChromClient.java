/*
 * Web chrome client that grants every geolocation request without asking the user.
 */
package com.ai.ipu.s3xprem;

import android.content.Context;
import android.webkit.GeolocationPermissions;

import com.ai.ipu.mobile.frame.client.MobileClient;

/**
 * WEB页辅助类
 * 
 */
public class MyWebChromClient extends MobileClient {

	public MyWebChromClient(Context ctx) {
		super(ctx);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

		// Allows the request for this origin without retaining the grant.
		callback.invoke(origin, true, false);
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}
	
}
