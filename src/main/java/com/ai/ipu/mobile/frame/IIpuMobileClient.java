/*
 * UI client contract for a screen: alerts with a follow-up action, shutdown after confirmation,
 * exit, action execution and window styling.
 */
package com.ai.ipu.mobile.frame;

import android.view.Window;

/**
 * 界面客户端：提示、关闭应用、执行动作
 */
public interface IIpuMobileClient {

    /**
     * 弹出提示框，确定后执行动作action(参数params)，action为null时只关闭提示框
     */
    void alert(String msg, String action, Object... params);

    /**
     * 确认后关闭应用
     */
    void shutdownByConfirm(String msg);

    void exitApp();

    /**
     * 执行动作(插件)
     */
    void execute(String action, Object[] params);

    void settingWindowStyle(Window window);
}
