/*
 * Keeps one static flag: openSwitch sets it, shutSwitch clears it, and isAnimation reads it.
 */
package com.ai.ipu.mobile.ui.anim;

/**
 * 界面切换动画的全局开关，默认开启
 */
public class AnimationManager {
    private static boolean animation = true;

    public static void openSwitch() {
        animation = true;
    }

    public static void shutSwitch() {
        animation = false;
    }

    public static boolean isAnimation() {
        return animation;
    }
}
