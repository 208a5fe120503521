/*
 * Gives the hybrid frame access to phone features: placing or preparing calls, sending or
 * composing SMS, playing the notification sound and vibrating. Each JSONArray entry point checks
 * the argument count, reads its arguments by position and hands them to a typed overload. When sms
 * opens the composer, it stores isGetSentSms and smsNumber. The next onResume clears the flag,
 * collects sent messages to that number through getSentSmsInPhone and returns them as a JSON list
 * through callback, so that result arrives only after the activity resumes.
 */
package com.ai.ipu.mobile.plugin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.Constant;
import com.ai.ipu.mobile.util.Messages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileBasic extends Plugin {
    /**
     * Set only on the composer path of sms and cleared by the next onResume, so one compose
     * request triggers at most one query.
     */
    private boolean isGetSentSms = false;
    /**
     * Compared exactly against each stored message address in getSentSmsInPhone, so the same
     * number formatted differently does not match.
     */
    private String smsNumber;

    public MobileBasic(IIpuMobile mobile) {
        super(mobile);
    }

    /**
     * Expects [numbers, isCallImmediately]; a wrong type at either position makes getString or
     * getBoolean throw JSONException.
     */
    public void call(JSONArray jsonArray) throws Exception {
        if (jsonArray.length() < 2) {
            throw new Exception(Messages.EXCEPTION_PARAM);
        }

        String numbers = jsonArray.getString(0);
        final boolean isCallImmediately = jsonArray.getBoolean(1);
        call(numbers, isCallImmediately);
    }

    /**
     * call: dials directly or opens the dialer
     */
    public void call(String numbers, boolean isCallImmediately) {
        // ACTION_CALL places the call at once, while ACTION_DIAL only fills in the dialer and
        // waits for the user.
        if (isCallImmediately) {
            Uri callUri = Uri.parse("tel:" + numbers);
            Intent intent = new Intent(Intent.ACTION_CALL, callUri);
            context.startActivity(intent);
        } else {
            Uri callUri = Uri.parse("tel:" + numbers);
            Intent intent = new Intent(Intent.ACTION_DIAL, callUri);
            context.startActivity(intent);
        }
    }

    /**
     * Expects [numbers, message, isSendImmediately] in that order.
     */
    public void sms(JSONArray jsonArray) throws Exception {
        if (jsonArray.length() < 3) {
            throw new Exception(Messages.EXCEPTION_PARAM);
        }

        String numbers = jsonArray.getString(0);
        String message = jsonArray.getString(1);
        final boolean isSendImmediately = jsonArray.getBoolean(2);
        sms(numbers, message, isSendImmediately);
    }

    /**
     * sms: sends directly or opens the sms editor
     */
    public void sms(String numbers, String message, boolean isSendImmediately) {
        if (isSendImmediately) {
            Intent sentIntent = new Intent(Intent.ACTION_SENDTO);
            SmsManager smsManager = SmsManager.getDefault();
            PendingIntent sendIntent = PendingIntent.getActivity(context, 0, sentIntent, 0);
            // A message longer than 70 characters is split by divideMessage, and each part is sent
            // as its own message with the same PendingIntent.
            if (message.length() > 70) {
                List<String> messages = smsManager.divideMessage(message);
                for (String msg : messages) {
                    smsManager.sendTextMessage(numbers, null, msg, sendIntent, null);
                }
            } else {
                smsManager.sendTextMessage(numbers, null, message, sendIntent, null);
            }

            String successMsg = "";
            // A 45-character message shows only its first 30 characters, then the ellipsis, a line
            // break and the success text; a 20-character message is shown in full.
            if (message.length() > 30) {
                successMsg = message.substring(0, 30) + "……" + Constant.LINE_SEPARATOR + Messages.SMS_SUCCESS;
            } else {
                successMsg = message + Constant.LINE_SEPARATOR + Messages.SMS_SUCCESS;
            }
            Toast.makeText(context, successMsg, Toast.LENGTH_SHORT).show();
        } else {
            // Marks that the user has gone to the composer, so onResume knows to collect what was
            // sent.
            isGetSentSms = true;
            this.smsNumber = numbers;
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setData(Uri.parse("sms:" + numbers));
            intent1.putExtra("address", numbers);
            intent1.putExtra("sms_body", message);
            intent1.setType("vnd.android-dir/mms-sms");
            context.startActivity(intent1);
        }
    }

    /**
     * 音频提醒
     */
    public void beep(JSONArray jsonArray) throws Exception {
        if (jsonArray.length() < 1) {
            throw new Exception(Messages.EXCEPTION_PARAM);
        }

        long count = jsonArray.getLong(0);

        beep(count);
    }

    /**
     * 音频提醒
     */
    public void beep(long count) {
        // Blocks the calling thread. Each of count plays polls isPlaying every 100 ms and stops
        // waiting after 5000 ms, so one play waits at most about 5 seconds. A count of 0 or less
        // plays nothing, a null ringtone does nothing, and interrupts are ignored.
        Uri ralert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rt = RingtoneManager.getRingtone(context, ralert);
        if (null != rt) {
            for (long i = 0; i < count; i++) {
                rt.play();
                long maxTime = 5000;
                long interval = 100;
                while (rt.isPlaying() && maxTime > 0) {
                    maxTime = maxTime - interval;
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * 震动提醒
     */
    public void shock(JSONArray jsonArray) throws Exception {
        if (jsonArray.length() < 1) {
            throw new Exception(Messages.EXCEPTION_PARAM);
        }

        long time = jsonArray.getLong(0);

        shock(time);
    }

    /**
     * 震动提醒
     */
    public void shock(long time) {
        // Keeps the duration between 500 and 10000 ms: 200 becomes 500, 15000 becomes 10000, and
        // 3000 is kept as it is.
        long min = 500;
        long max = 10000;
        if (time < min) {
            time = min;
        } else if (time > max) {
            time = max;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Activity.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the flag before querying, so any later resume without a new compose request sends
        // no callback.
        if (isGetSentSms) {
            isGetSentSms = false;
            ArrayList<JSONObject> list = getSentSmsInPhone();
            Log.i("sms", "...result size = " + list.size());
            callback(list.toString());
        }
    }

    /**
     * 获取发给smsNumber的已发送短信
     */
    public ArrayList<JSONObject> getSentSmsInPhone() {
        // Queries every message with no selection and filters in Java by address and type. A
        // SQLiteException or JSONException is logged, and the rows gathered so far are returned.
        ArrayList<JSONObject> PhoneSms = new ArrayList<JSONObject>();
        try {
            Uri uri = Uri.parse("content://sms/");
            String[] projection = new String[]{"_id", "address", "body", "date", "type"};
            Cursor cusor = context.getContentResolver().query(uri, projection, null,
                    null, null, null);
            if (cusor != null) {
                while (cusor.moveToNext()) {
                    String address = cusor.getString(cusor.getColumnIndex("address"));
                    int type = cusor.getInt(cusor.getColumnIndex("type"));
                    // Type 2 marks a sent message. TextUtils.equals also matches when both values
                    // are null.
                    if(TextUtils.equals(smsNumber,address) && type == 2) {// 已发送
                        String body = cusor.getString(cusor.getColumnIndex("body"));
                        long datetime = cusor.getLong(cusor.getColumnIndex("date"));
                        // Formats the epoch-millisecond date in the device's default time zone,
                        // for example 2024-01-05 09:30:00.
                        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(datetime));
                        JSONObject jo = new JSONObject();
                        jo.put("address", address);
                        jo.put("body", body);
                        jo.put("date", date);
                        jo.put("type", "发送");
                        PhoneSms.add(jo);
                    }
                }
                if (!cusor.isClosed()) {
                    cusor.close();
                }
            }
        } catch (SQLiteException | JSONException ex) {
            Log.d("sms", "Exception in getSentSmsInPhone：" + ex.getMessage());
        }
        return PhoneSms;
    }

}
