/*
 * Runs the same three-second daemon loop as HttpDetector, but over socket addresses, and reports
 * one status per address to detectComplete. detectService records each address as up and opens no
 * connection to it. The detection thread calls the subclass's detectComplete after every round.
 */
package com.ai.ipu.mobile.net.detect;

import android.util.Log;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Socket服务探测器
 */
public abstract class SocketDetector implements IServiceDetector {
    public static final String TAG = "SocketDetector";
    private List<InetSocketAddress> addresses;
    private List<Boolean> serviceStatus; //服务状态
    private Thread thread; //工作线程

    public SocketDetector(List<InetSocketAddress> addresses) {
        this.addresses = addresses;
        this.serviceStatus = new ArrayList<Boolean>();
    }

    @Override
    public void startDetect() {
        Runnable runnable = new Runnable() {
            public void run() {
                // 周期性探测服务状态
                while (true) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is logged, and the round still runs.
                        Log.w(TAG, e.getMessage(), e);
                    }
                    detectService();
                }
            }
        };
        thread = new Thread(runnable);
        thread.setDaemon(true); //设置守护线程
        thread.start();
    }

    protected void detectService() {
        InetSocketAddress address;
        // The same list object is cleared and refilled each round, so a subclass that keeps the
        // reference from detectComplete sees its contents replaced on the next round.
        serviceStatus.clear();
        for (int i = 0; i < addresses.size(); i++) {
            address = addresses.get(i);
            try {
                // 目前缺省为状态正常
                serviceStatus.add(true);
            } catch (Exception e) {
                serviceStatus.add(false);
            }
        }
        // The list is shared across rounds and cleared at the start of each call, so it holds
        // one entry per address.
        detectComplete(serviceStatus);
    }

    /**
     * 处理探测结果
     *
     * @param status true/false
     */
    protected abstract void detectComplete(List<Boolean> status);

}
