/*
 * Contract for reading and toggling an app-wide animation flag.
 */
package com.ai.ipu.mobile.app;

/**
 * 应用设置
 */
public interface IAppSetting {

    boolean isAnimation();

    void setAnimation(boolean isAnim);
}
