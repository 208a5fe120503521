/*
 * Posts a status-bar notification through the system NotificationManager. createNotify looks the
 * manager up once and, on Android O and later, registers the high-importance channel "notifyMsg".
 * It then fills a single reused builder bound to that channel with the given text, icon and tap
 * intent, and posts the result under messageId.
 */
package com.ai.ipu.mobile.ui.comp.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class Notify {
	
	private Context context;
	/**
	 * Looked up on the first createNotify call and kept for every later call.
	 */
	private NotificationManager nm;
	/**
	 * Created once and reused, so each call overwrites the fields set below while any other
	 * builder state carries over between notifications.
	 */
	private NotificationCompat.Builder builder;
	
	
	public Notify(Context context) {
		this.context = context;
	}
	
	/**
	 * 创建通知栏消息
	 * 
	 * @param content
	 *            内容
	 * @param title
	 *            标题
	 * @param resId
	 *            图片资源id（R.drawable.）
	 * @param pendingIntent
	 *            点击到消息要跳转的Activity
	 * @param messageId
	 *            通知ID
	 */
	public void createNotify(String content, String title, int resId, PendingIntent pendingIntent,int messageId) {
		if (nm == null){
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    // Creating a channel whose id already exists does not add a second one, so this can
		    // run on every call.
		    NotificationChannel channel = new NotificationChannel("notifyMsg","通知消息",NotificationManager.IMPORTANCE_HIGH);
		    nm.createNotificationChannel(channel);
		}
		
		if(builder == null){
			builder = new NotificationCompat.Builder(context,"notifyMsg");
		}
		
		builder.setContentText(content)
	       .setContentTitle(title)
	       .setSmallIcon(resId) // 这个是通知栏的图标
	       .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
	       .setContentIntent(pendingIntent)
	       .setAutoCancel(true) // 点击消息，消失掉通知
	       .setTicker(content); // 通知栏下来的消息提示
		
	    Notification notification = builder.build();
		
		// Posting again with the same messageId replaces the earlier notification instead of
		// adding another.
		nm.notify(messageId, notification);
	}

	/**
	 * 创建通知渠道
	 */
	private void createNotificationChannel(String channelId, String channelName, int importance) {
		// Registers the channel through a fresh manager lookup and leaves the cached nm untouched.
		NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(channel);
	}
}
