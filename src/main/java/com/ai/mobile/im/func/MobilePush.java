/*
 * Script-facing plugin that starts and stops the push connection and relays its events back to
 * page script. registerForPush picks the server address, registers connection, exception, status
 * and message listeners, and then connects. unregisterForPush and onStop register a listener for
 * the destroy event before asking PushManager to tear the connection down. Incoming text messages
 * are handed to a script function named through setCallbackForPush, with alert as the fallback.
 */
package com.ai.mobile.im.func;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.UiTool;
import com.ai.mobile.im.PushManager;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.TextMessage;
import com.ai.mobile.im.receiver.PushReceiverManager;
import com.ai.mobile.im.receiver.impl.ConnectListenerReceiver;
import com.ai.mobile.im.receiver.impl.ExceptionListenerReceiver;
import com.ai.mobile.im.receiver.impl.MessageListenerReceiver;
import com.ai.mobile.im.receiver.impl.StatusListenerReceiver;
import com.ai.mobile.im.util.PushSharedPrefHelper;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

public class MobilePush extends Plugin {
    /**
     * Key in the PUSH_STORAGE store that holds the name of the script function receiving text
     * messages.
     */
    private final String PUSH_CALLBACK = "PUSH_CALLBACK";

    public MobilePush(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    /**
     * 注册推送
     *
     * @param functionArg (拓展)
     * @throws Exception
     */
    public void registerForPush(JSONArray functionArg) throws Exception {
        final String account = functionArg.getString(0);
        String address = null;
        int port = 0;

        String args1 = account;
        // When the first argument is a data map, its address and port fields are used; otherwise
        // the push_address and push_port config values are used. A missing or non-numeric port
        // throws NumberFormatException out of this method.
        if (StringUtil.isDataMap(args1)) {
            IData ddata = new DataMap(account);
            address = ddata.getString("address");
            port = Integer.valueOf(ddata.getString("port"));
        } else {
            address = MobileConfig.getInstance().getConfigValue("push_address");
            port = Integer.parseInt(MobileConfig.getInstance().getConfigValue("push_port"));
        }
        // Final copies let the anonymous listener below capture the chosen address and port.
        final String addressF = address;
        final int portF = port;
        //注册监听器
        PushReceiverManager.registerMessageListener(context, new ConnectListenerReceiver() {
            @Override
            public void onConnectionSucceed() {
                super.onConnectionSucceed();
                // account is the raw first argument, so in the data-map case the whole map text is
                // what gets passed to register.
                PushManager.register(context, account);
                callback("连接成功");
            }

            @Override
            public void onConnectionFailed(Exception exception) {
                super.onConnectionFailed(exception);
                // Each failure connects again 10 seconds later, posted so that the main thread,
                // where receivers run, is not held. This repeats for as long as connections keep
                // failing.
                Log.e(TAG, "休眠10秒再重新尝试连接:" + addressF + ":" + portF);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PushManager.connect(context, addressF, portF);
                    }
                }, 10 * 1000);
            }
        });
        PushReceiverManager.registerMessageListener(context, new ExceptionListenerReceiver());
        PushReceiverManager.registerMessageListener(context, new StatusListenerReceiver());
        // messageListenerReceiver is a single field instance, so every registerForPush call hands
        // the same object to PushReceiverManager.
        PushReceiverManager.registerMessageListener(context, messageListenerReceiver);

        // All listeners are registered before connecting, so they exist when the connection result
        // is reported.
        PushManager.connect(context, address, port);
    }

    /**
     * 反注册推送
     *
     * @param functionArg
     */
    public void unregisterForPush(JSONArray functionArg) throws Exception {
        //注册监听器
        PushReceiverManager.registerMessageListener(context, new ConnectListenerReceiver() {
            @Override
            public void onConnectionDestroy() {
                super.onConnectionDestroy();
                // The script callback runs before the plugin's listeners are removed through
                // PushReceiverManager.
                callback("链接销毁成功");
                PushReceiverManager.unregisterMessageListener(context);
            }
        });
        // The destroy listener is registered before destory is requested, so it is in place when
        // the destruction is reported.
        PushManager.destory(context);
    }

    /**
     * 发送信息(扩展用)
     *
     * @param functionArg
     * @throws Exception
     */
    public void sendText(JSONArray functionArg) throws Exception {
        String fromAccount = functionArg.getString(0);
        String toAccount = functionArg.getString(1);
        PushManager.sendMessage(context, fromAccount, toAccount);
    }

    /**
     * 设置回调
     *
     * @param functionArg
     * @throws Exception
     */
    public void setCallbackForPush(JSONArray functionArg) throws Exception {
        String script = functionArg.getString(0);
        // Only the function name is stored here; the message listener reads it and builds a fresh
        // script for each text message, so a new name takes effect from the next message.
        SharedPrefUtil.put("PUSH_STORAGE", PUSH_CALLBACK, script);
    }

    /**
     * 消息监听器
     */
    MessageListenerReceiver messageListenerReceiver = new MessageListenerReceiver() {
        @Override
        public void onMessageReceived(AbstractMessage message) {
            super.onMessageReceived(message);
            // Only "text" messages reach script, and the cast below relies on that type being a
            // TextMessage; other types get only the base handling.
            if (message.getType().equals("text")) {
                // Example: with onPush stored and text T, the script run is
                // (function(msg){onPush(unescape(msg));})('E'), where E is T escaped; the text
                // travels escaped inside the single-quoted literal and is unescaped before the
                // call.
                String callback = "(function(msg){" + PushSharedPrefHelper.get(ipumobile.getActivity(), "PUSH_STORAGE", PUSH_CALLBACK, "alert") + "(unescape(msg));})";
                String text = ((TextMessage) message).getContent();
                executeJs(callback + "('" + EscapeUnescape.escape(text) + "')");
            }
        }

        @Override
        public void onSentSucceed(AbstractMessage message) {
            // A sent text message is echoed through callback with its content; other types produce
            // no callback.
            if (message.getType().equals("text")) {
                String text = ((TextMessage) message).getContent();
                callback(text);
            }
        }

        protected void showNotify(Context context, TextMessage data) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int icon = UiTool.getR("drawable", "ic_launcher");
            CharSequence tickerText = "系统消息";
            // The message timestamp becomes the notification time.
            Notification notification = new Notification(icon, tickerText, data.getTimestamp());

            notification.defaults = Notification.DEFAULT_LIGHTS;    //使用系统默认指示灯
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            //为了点击的时候能够跳转，所以需要用到PendingIntent
            Intent intent = new Intent(context, messageListenerReceiver.getClass());
            //前两个参数如上，第三个intent对象，第四个flags，这里使用FLAG_UPDATE_CURRENT，已存在的pendingintent会用新的intent数据更新
            PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;

            CharSequence contentTitle = "系统消息";
            CharSequence contentText = data.getContent();
            //设置点击过后跳转的activity
            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
            // The icon resource id doubles as the notification id, so each notification posted
            // here replaces the previous one.
            notificationManager.notify(icon, notification);
        }
    };

    @Override
    public void onStop() {
        //注册监听器
        PushReceiverManager.registerMessageListener(context, new ConnectListenerReceiver() {
            @Override
            public void onConnectionDestroy() {
                super.onConnectionDestroy();
                callback("链接销毁成功");
                PushReceiverManager.unregisterMessageListener(context);
            }
        });
        // Repeats unregisterForPush's teardown before handing control to the superclass's onStop.
        PushManager.destory(context);
        super.onStop();
    }
}
