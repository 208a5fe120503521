/*
 * Sends a heartbeat through IpuCount on a fixed timer from service creation until destruction. The
 * interval in seconds comes from IpuCount, or from the heart_beat_period entry of the bundled
 * properties file when IpuCount returns -1. onCreate sets the timer and task that onDestroy
 * cancels.
 */
package com.ai.ipu.count.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ai.ipu.basic.file.PropertiesHelper;
import com.ai.ipu.count.IpuCount;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class HeartBeatService extends Service {

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Heartbeat interval in seconds; the timer takes it times 1000, so 5 gives a send every 5000
     * ms.
     */
    private int period;

    /**
     * 不支持绑定服务
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        period = IpuCount.getHeartBeatPeriod();
        if (period == -1) {
            String config = "assets/count-service.properties";
            period = getHeartBeatPeriod(config);
        }

        // 定时发送心跳
        final int p = period;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                IpuCount.sendHeartBeat(period);
            }
        };

        timer = new Timer();
        // Zero delay sends the first heartbeat at once, then one every p seconds on the timer's
        // background thread.
        timer.schedule(timerTask, 0, p * 1000);
    }

    /**
     * 获取配置文件中设置的心跳发送间隔
     * 
     * @param config 配置文件路径
     * @return 心跳发送间隔，单位：秒
     */
    private int getHeartBeatPeriod(String config) {
        // Default returned when the file or key is missing, or when a non-numeric value throws
        // NumberFormatException, which the catch below logs.
        int period = 3;
        InputStream in = null;

        try {
            in = getClassLoader().getResourceAsStream(config);

            if (in == null) {
                Log.e(getClass().getSimpleName(), config + "配置文件未找到！");
            } else {
                PropertiesHelper configs = new PropertiesHelper(in);

                int value = Integer.parseInt(configs.getProperty("heart_beat_period", "-1"));
                if (value == -1) {
                    Log.e(getClass().getSimpleName(), "未获取到key=heart_beat_period的配置项值！");
                } else {
                    period = value;
                }
            }
        } catch (Exception e) {
            IpuMobileLog.e(getClass().getSimpleName(), e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                IpuMobileLog.e(getClass().getSimpleName(), e.getMessage());
            }
        }

        return period;
    }

    /**
     * 杀掉服务时取消定时任务
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // onCreate must have run first, because both fields are only set there.
        timer.cancel();
        timer = null;

        timerTask.cancel();
        timerTask = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells the system not to recreate the service on its own after killing
        // it.
        return START_NOT_STICKY;
    }

}
