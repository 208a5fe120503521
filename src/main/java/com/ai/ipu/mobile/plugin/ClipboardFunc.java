/*
 * Copies text from the page to the system clipboard. The public method parses the first array
 * element as a JSON string and reads its "content" field. It hands that text to the private
 * overload, which sets a plain-text clip and then returns the copied text through callback, or
 * "Copy Failed" through error.
 */
package com.ai.ipu.mobile.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardFunc extends Plugin {

    private static final String TAG = ClipboardFunc.class.getName();

    public ClipboardFunc(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    public void copyContentToClipBoard(JSONArray st) throws JSONException {
        String temp = st.getString(0);
        JSONObject jsonObject = new JSONObject(temp);
        // Throws JSONException when "type" is missing or is not a number, so that key is required
        // even though only "content" is copied.
        jsonObject.getInt("type");
        String content = jsonObject.getString("content");
        copyContentToClipBoard(content);
    }

    private void copyContentToClipBoard(String content) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", content);
            clipboard.setPrimaryClip(clip);
            callback(content);
        } catch (Exception e) {
            error("Copy Failed");
            Log.e(TAG, e.getMessage());
        }

    }

}
