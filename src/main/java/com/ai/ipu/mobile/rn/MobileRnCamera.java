/*
 * React Native plugin for taking pictures: getPicture reads an integer type from the first
 * argument and passes it to MobileCameraFunc, and activity results sent to this plugin go to the
 * same func so it can finish the capture.
 */
package com.ai.ipu.mobile.rn;

import android.content.Intent;

import com.ai.ipu.mobile.commonfunc.MobileCameraFunc;
import com.ai.ipu.mobile.rn.plugin.RnPlugin;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;

public class MobileRnCamera extends RnPlugin {
    private MobileCameraFunc func = null;

    public MobileRnCamera(ReactApplicationContext reactContext) {
        super(reactContext);
        func = new MobileCameraFunc(getRnContext(), null, this);
    }

    public void getPicture(ReadableArray args) {
        int type = args.getInt(0);
        func.getPicture(type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        func.callbackActivityResult(requestCode, resultCode, data);
    }
}
