/*
 * Gives the page control over the host activity: closing it with or without a confirmation prompt,
 * adding string extras to the result intent returned to the caller, and writing to the log.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.Messages;

import org.json.JSONArray;
import org.json.JSONException;

public class MobileApp extends Plugin {
    private Intent callbackIntent;

    public MobileApp(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    public void close(JSONArray json) throws Exception {
        Boolean needConfirm = false;
        // Confirmation is asked for only when exactly one argument is given and it is the string
        // "true"; anything else closes directly.
        if (json.length() == 1) {
            needConfirm = !isNull(json.getString(0)) && "true".equals(json.getString(0));
        }
        close(needConfirm);
    }

    public void close(Boolean needConfirm) {
        // Nothing happens unless the context itself is an IIpuMobile.
        if (context instanceof IIpuMobile) {
            if (needConfirm) {
                ipumobile.getIpuMobileClient().shutdownByConfirm(Messages.CONFIRM_CLOSE);
            } else {
                ipumobile.getIpuMobileClient().exitApp();
            }
        }
    }

    public void setResult(JSONArray st) throws Exception {
        setResult(st.getString(0), st.getString(1));
    }

    public void setResult(String key, String value) {
        // The intent is created once and reused, so extras from earlier calls remain; each call
        // sets RESULT_OK again with all the extras so far.
        if (null == callbackIntent) {
            callbackIntent = new Intent();
        }
        callbackIntent.putExtra(key, value);
        context.setResult(android.app.Activity.RESULT_OK, callbackIntent);
    }

    public void logCat(JSONArray st) throws JSONException {
        String value = st.getString(0);
        // Argument 0 is the message and argument 1 is the tag.
        String tag = st.getString(1);
        tag = tag == null ? "LogCat" : tag;
        IpuMobileLog.i(tag, value);
    }

}
