/*
 * Hands out a sequence number that starts again each day: getSerialNum returns the current count
 * and increments it, and resets to 0 when the stored date is no longer today. The count and its
 * date live in two fields that the constructor loads through getData. getData reads
 * SharedPreferences first and falls back to serialnum.txt under the sdcard path. setData writes
 * both copies only when the count is a multiple of 100, while setDataExitApp always writes them.
 * getNum and getDate reload from storage and overwrite the fields.
 */
package com.ai.ipu.count.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SerialNumProducer {

    private static final String TAG = SerialNumProducer.class.getName();
    private static SerialNumProducer instance;
    /**
     * 上下文对象
     */
    private Context context;

    private String SP_SERIAL_NAME = "sp_serialnum";
    private String KEY_NUM = "key_num";
    private String KEY_Date = "key_date";
    /**
     * Preferences key for the whole record, the string from serialData.toString(), which getData
     * parses back with new DataMap.
     */
    private String KEY_DATA_String = "dataString";
    private int serialNum;
    private long serialDate;

    public SerialNumProducer(Context context) {
        this.context = context;
        getData();
    }

    /**
     * Builds the instance on the first call only; later calls ignore their context and return the
     * same object.
     */
    public static SerialNumProducer getInstance(Context context) throws Exception {
        if (instance == null) {
            instance = new SerialNumProducer(context);
        }
        return instance;
    }

    /**
     * 保存离线流水数据（每100条保存一次）
     *
     * @throws Exception
     */
    public void setData() throws Exception {
        Log.i(TAG, "执行存离线数据+serialNum>>" + serialNum + ";serialDate>>" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(serialDate)));
        // Example: counts 0, 100 and 200 are written and 1 to 99 are not, so between multiples
        // storage holds the last multiple unless setDataExitApp runs.
        if (serialNum % 100 == 0) {
            IData serialData = new DataMap();
            serialData.put(KEY_NUM, serialNum);
            serialData.put(KEY_Date, serialDate);

            SharedPreferences preferences = context.getSharedPreferences(SP_SERIAL_NAME, Context.MODE_PRIVATE);
            preferences.edit().putString(KEY_DATA_String, serialData.toString()).apply();


            String defaultPath = AppInfoUtil.getSdcardPath() + "/ipucount/serialnum.txt";
            if (!new File(defaultPath).exists()) {
                FileUtil.getFile(defaultPath);
            }
            FileUtil.writeFile(serialData.toString(), defaultPath);
        }
    }

    /**
     * Same write as setData without the multiple-of-100 check, so the exact current count and date
     * are stored.
     */
    public void setDataExitApp() throws Exception {
        IData serialData = new DataMap();
        serialData.put(KEY_NUM, serialNum);

        serialData.put(KEY_Date, serialDate);

        SharedPreferences preferences = context.getSharedPreferences(SP_SERIAL_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_DATA_String, serialData.toString()).apply();

        String defaultPath = AppInfoUtil.getSdcardPath() + "/ipucount/serialnum.txt";
        if (!new File(defaultPath).exists()) {
            FileUtil.getFile(defaultPath);
        }
        FileUtil.writeFile(serialData.toString(), defaultPath);
    }

    private IData getData() {
        IData cursor = null;
        SharedPreferences preferences = context.getSharedPreferences(SP_SERIAL_NAME, Context.MODE_PRIVATE);
        String root = preferences.getString(KEY_DATA_String, null);

        // Preferences take priority and the file is read only when they hold nothing; if neither
        // exists the fields start at 0 and now, and null is returned.
        if (TextUtils.isEmpty(root)) {
            String defaultPath = AppInfoUtil.getSdcardPath() + "/ipucount/serialnum.txt";
            if (!new File(defaultPath).exists()) {
                serialNum = 0;
                serialDate = System.currentTimeMillis();
            } else {
                //文件中获取离线数据
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                try {
                    File file = FileUtil.getFile(defaultPath);
                    reader = new BufferedReader(new FileReader(file));
                    String tempString = null;
                    while ((tempString = reader.readLine()) != null) {
                        sb.append(tempString);
                    }
                    root = sb.toString();
                } catch (Exception e) {
                    // A read failure is only logged and root is left as it was.
                    Log.e(TAG, "统计获取离线流水error:" + e.getMessage());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e1) {
                            Log.e(TAG, "统计获取离线流水文件流error:" + e1.getMessage());
                        }
                    }
                }
            }
        }
        // Parsed values overwrite both fields; the returned map lets getNum and getDate read them
        // again.
        if (!com.ai.ipu.basic.string.StringUtil.isEmpty(root)) {
            cursor = new DataMap(root);
            serialNum = cursor.getInt(KEY_NUM);
            serialDate = cursor.getLong(KEY_Date);
            Log.i(TAG, "执行取离线数据+serialNum>>" + serialNum + ";serialDate>>" + new SimpleDateFormat().format(new Date(serialDate)));

        }
        return cursor;
    }


    public int getSerialNum() throws Exception {
        //先判断当前时间是不是当天的
        if (!DateUtils.isToday(serialDate)) {
            serialNum = 0;
            serialDate = System.currentTimeMillis();
            setData();
        }
        // Post-increment: the caller gets the current value, e.g. 0 and then 1 on a new day.
        return serialNum++;
    }

    public long getSerialDate(){
        return serialDate;
    }


    /**
     * If preferences and file are both absent, getData has already reset serialNum to 0, which is
     * then returned.
     */
    public int getNum() throws IOException {
        IData data = getData();
        if (data != null) {
            serialNum = data.getInt(KEY_NUM);
        }
        return serialNum;
    }

    public long getDate() throws IOException {
        IData data = getData();
        if (data != null) {
            serialDate = data.getLong(KEY_Date);
        }
        return serialDate;
    }
}
