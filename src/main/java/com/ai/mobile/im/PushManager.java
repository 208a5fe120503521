/*
 * Static helpers that turn push operations into Intents for PushService. Each one sets
 * KEY_SERVICE_ACTION and any payload extras, then calls startService, so the work runs in the
 * service rather than here. register saves its account in shared preferences under
 * PUSH_STORAGE/ACCOUNT. reRegister, destory and sendMessage read the account back from there, so
 * register must run first for them to carry an account. A stored account is either a plain id or a
 * data-map string with an "account" entry.
 */
package com.ai.mobile.im;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.mobile.im.msg.RegisterMessage;
import com.ai.mobile.im.msg.TextMessage;
import com.ai.mobile.im.util.PushSharedPrefHelper;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.File;

/**
 * 文件名:com.ai.mobile.im.PushManager
 * <p>
 * 功能说明:推送服务管理
 */
public class PushManager
{
	final static String TAG = PushManager.class.getSimpleName();

	/**
	 * 推送存储的名称
	 */
	public static final String PUSH_STORAGE = "PUSH_STORAGE";
	
	/**
	 * 存储帐号的key
	 */
	public static final String ACCOUNT = "ACCOUNT";

	/**
	 * 建立连接
	 * 
	 * @param activity
	 *            当前应用环境. 
	 * @param host
	 *            服务器地址.
	 * @param port
	 *            服务器端口.
	 */
	public static void connect(Context activity, String host, int port)
	{
		// 通知服务器
		Intent intent = new Intent(activity, PushService.class);
		// Host and port travel as extras; PushService falls back to port 8080 when KEY_PORT is
		// absent.
		intent.putExtra(PushService.KEY_HOST, host);
		intent.putExtra(PushService.KEY_PORT, port);
		intent.putExtra(PushService.KEY_SERVICE_ACTION, PushService.ACTION_CONNECTION);
		activity.startService(intent);
	}

	/**
	 * 注册帐号到服务器
	 * @param activity 应用窗口.
	 * @param account User ID 用户ID.
	 */
	public static void register(Context activity, String account)
	{
		//存储帐号
		PushSharedPrefHelper.put((ContextWrapper) activity, PUSH_STORAGE, ACCOUNT, account);
		
		// The device id, the fixed type "android" and the build model identify this handset in the
		// registration message.
		String deviceId = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		RegisterMessage rmsg = new RegisterMessage();
		rmsg.setDeviceId(deviceId);
		rmsg.setDeviceType("android");
		rmsg.setDeviceModel(android.os.Build.MODEL);
		// When StringUtil.isDataMap accepts the string, it is parsed into a DataMap. Its "account"
		// value becomes the account and the whole map is attached. Otherwise the raw string is the
		// account.
		if(StringUtil.isDataMap(account))
		{
			IData data = new DataMap(account);
			String acc =  data.getString("account");
			rmsg.setAccount(acc);
			rmsg.setMap(data);
		}
		else
		{
			rmsg.setAccount(account);
		}
		
		Intent intent = new Intent(activity, PushService.class);
		// The message goes as a serializable extra, which PushService casts back to
		// AbstractMessage before handing it to the connector.
		intent.putExtra(PushService.KEY_SEND_BODY, rmsg);
		intent.putExtra(PushService.KEY_SERVICE_ACTION, PushService.ACTION_SENDREQUEST);
		activity.startService(intent);
	}
	
	/**
	 * 用已存储的帐号重新注册
	 * @param activity
	 */
	public static void reRegister(Context activity)
	{
		//获取帐号
		String account = PushSharedPrefHelper.get((ContextWrapper) activity, PUSH_STORAGE, ACCOUNT);
		// Only a non-empty stored account leads to register, which stores the same value again.
		// Otherwise an error is logged and nothing is sent.
		if(!StringUtil.isEmpty(account))
		{
			register(activity, account);
		}
		else
		{
			Log.e(TAG, "重新注册失败 : 账号为空!");
		}
	}

	/**
	 * 断开连接
	 * @param activity
	 */
	public static void disconnect(Context activity)
	{
		// 通知服务器
		Intent intent = new Intent(activity, PushService.class);
		// No payload is needed; the service just tells its connector to disconnect.
		intent.putExtra(PushService.KEY_SERVICE_ACTION, PushService.ACTION_DISCONNECTION);
		activity.startService(intent);
	}
	
	/**
	 * 注销帐号并销毁推送服务
	 * @param activity
	 */
	public static void destory(Context activity)
	{
		// Builds the same message as register, but from the stored account instead of an argument.
		String account = PushSharedPrefHelper.get((ContextWrapper) activity, PUSH_STORAGE, ACCOUNT);
		String st = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		RegisterMessage rmsg = new RegisterMessage();
		rmsg.setDeviceId(st);
		rmsg.setDeviceType("android");
		rmsg.setDeviceModel(android.os.Build.MODEL);
		if(StringUtil.isDataMap(account))
		{
			IData data = new DataMap(account);
			String acc =  data.getString("account");
			rmsg.setAccount(acc);
			rmsg.setMap(data);
		}
		else
		{
			rmsg.setAccount(account);
		}
		
		// The handle key marks this message as an unregister request. The service sends it only
		// over a connected session, then destroys the connector and stops itself.
		rmsg.setHandleKey("client_unregister");
		
		Intent intent = new Intent(activity, PushService.class);
		intent.putExtra(PushService.KEY_SEND_BODY, rmsg);
		intent.putExtra(PushService.KEY_SERVICE_ACTION, PushService.ACTION_DESTORY);
		activity.startService(intent);
	}

	/**
	 * 发送文本消息
	 * @param activity
	 * @param receiver
	 * @param msg
	 */
	public static void sendMessage(Context activity, String receiver, String msg)
	{
		TextMessage message = new TextMessage();
		message.setContent(msg);
		message.setReceiver(receiver);
		// The sender is the stored account, reduced to its "account" entry when it is a data map,
		// the same rule register uses.
		String sender = PushSharedPrefHelper.get((ContextWrapper) activity, PUSH_STORAGE, ACCOUNT);
		
		if(StringUtil.isDataMap(sender))
		{
			IData dataMap = new DataMap(sender);
			String accStr = dataMap.getString("account");
			message.setSender(accStr);
		}
		else
		{
			message.setSender(sender);
		}
		
		Intent intent = new Intent(activity, PushService.class);
		intent.putExtra(PushService.KEY_SEND_BODY, message);
		// Text messages take the same ACTION_SENDREQUEST path as registration.
		intent.putExtra(PushService.KEY_SERVICE_ACTION, PushService.ACTION_SENDREQUEST);
		activity.startService(intent);
	}
	
	/**
	 * 发送文件
	 * @param activity
	 * @param file 发送文件.
	 */
	public static void sendFile(Context activity, File file)
	{
	}
	
}
