/*
 * Connects a native keyboard screen to page script. openKeyboard stores a script function name,
 * registers the handler with KeyboardConstants and starts KeyboardActivity. Each message with code
 * 111 carries one typed character, which is escaped and passed to that function in the current web
 * view. The handler is unregistered when the activity returns.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.common.keyboard.KeyboardActivity;
import com.ai.ipu.mobile.common.keyboard.KeyboardConstants;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileKeyboard extends Plugin {
	
	private static final int KEYBORAD = 1;
	
	public MobileKeyboard(IIpuMobile ipumobile) {
		super(ipumobile);
	}
	
	/**
	 * Shared between openKeyboard and the handler; a second call replaces it, so only the latest
	 * function receives keys.
	 */
	String functionName = "";
	
	/**
	 * 钥匙屏键盘
	 * 
	 * @param params
	 * @throws Exception
	 */
	public void openKeyboard(JSONArray params) throws Exception {
		functionName = params.getString(0);
		String keyboardParams = params.optString(1, null);
		KeyboardConstants.setHandler(handler);
		Intent intent = new Intent(context, KeyboardActivity.class);
		// A parse error is swallowed, so extras already put stay and the rest use the activity's
		// own defaults.
		if (null != keyboardParams) {
			try {
				JSONObject jsonObject = new JSONObject(keyboardParams);
				intent.putExtra("preview", jsonObject.optBoolean("enablePreview", true));
				intent.putExtra("random", jsonObject.optBoolean("isRandom", false));
				intent.putExtra("exitTouchOutside", jsonObject.optBoolean("exitTouchOutside", true));
			} catch (Exception e) {
				
			}
		}
		startActivityForResult(intent, KEYBORAD);
	}
	
	final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 111) {
				String key = msg.getData().getString("character");
				// For function "f" and key "a" this yields
				// (function(msg){f(unescape(msg));})('a'); escaping keeps quotes from breaking the
				// string literal.
				String callback = "(function(msg){" + functionName + "(unescape(msg));})";
				callback += "('"
					+ EscapeUnescape.escape(key) + "')";
				ipumobile.getCurrentWebView().executeJs(callback);
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		KeyboardConstants.setHandler(null);
	}
}
