/*
 * Applies window-level settings to an Activity: whether screenshots are allowed, and the status
 * bar color with a matching text shade. The screenshot switch is saved as a string in
 * SharedPrefUtil and read back by getCaptureScreenFlag. setActivityScreen uses that flag to set or
 * clear FLAG_SECURE. setStatusBarColor paints the bar, then passes the isLightColor result to
 * setStatusBarText so the bar's text and icons stay readable.
 */
package com.ai.ipu.mobile.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.config.MobileConfig;

/**
 * Activity
 */
public class ActivityUtil {

    /**
     * 保存截屏上传开关信息
     *
     * @param flag
     */
    public static void setCaptureScreenFlag(boolean flag) {
        // Stored as the text "true" or "false"; getCaptureScreenFlag later compares against the
        // exact lowercase "true".
        SharedPrefUtil.put("APP_RECORD", "CAPTURE_SCREEN_FLAG", String.valueOf(flag));
    }

    /**
     * 根据缓存中的截屏上传开关信息判断是否禁止截屏
     *
     * @return
     */
    public static boolean getCaptureScreenFlag() {
        // When nothing has been saved, the configured capture_screen_flag is the fallback, which
        // itself defaults to "true"; any other stored value, including null, yields false.
        Object flag = SharedPrefUtil
                .get("APP_RECORD", "CAPTURE_SCREEN_FLAG", MobileConfig.getInstance().getConfigValue("capture_screen_flag", "true"));
        return "true".equals(flag);
    }

    /**
     * 根据配置文件禁止页面截屏
     *
     * @param activity
     */
    public static void setActivityScreen(Activity activity) {
        // A true flag clears FLAG_SECURE so the window can be captured; false sets it, which
        // blocks screenshots and screen recording of this window.
        if (getCaptureScreenFlag()) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /** 设置沉浸式体验 */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            // LOLLIPOP  5.0
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The status bar color set below only takes effect when the window draws system bar
            // backgrounds and the translucent-status flag is off.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(color);
            setStatusBarText(window, isLightColor(color));
        }
    }

    /**
     * 6.0以上可以使用状态栏文字变色，请在setStatusBarColor后使用
     *
     * @param window
     * @param isLight true表示深色字，false反之
     */
    public static void setStatusBarText(Window window, boolean isLight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isLight) {
                // setSystemUiVisibility replaces the whole flag set, so any other visibility flags
                // set earlier on the decor view are dropped here.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * 判断颜色
     *
     * @param backgroundColor
     * @return true表示亮色，false表示深色
     */
    private static boolean isLightColor(int backgroundColor) {
        // Each channel is linearized from sRGB and then weighted into relative luminance. White
        // gives 1.0 per channel and L = 1.0, which is light. Mid gray 0x808080 gives about 0.216
        // per channel and L ≈ 0.216, which is dark.
        double r = Color.red(backgroundColor) / 255.0;
        r = r < 0.03928 ? r / 12.92 : Math.pow((r + 0.055) / 1.055, 2.4);
        double g = Color.green(backgroundColor) / 255.0;
        g = g < 0.03928 ? g / 12.92 : Math.pow((g + 0.055) / 1.055, 2.4);
        double b = Color.blue(backgroundColor) / 255.0;
        b = b < 0.03928 ? b / 12.92 : Math.pow((b + 0.055) / 1.055, 2.4);

        double L = 0.2126 * r + 0.7152 * g + 0.0722 * b;
        return L >= 0.5;
    }

    /**
     * 颜色加深处理
     *
     * @param RGBValues RGB的值，由alpha（透明度）、red（红）、green（绿）、blue（蓝）构成，
     *                  Android中我们一般使用它的16进制，
     *                  例如："#FFAABBCC",最左边到最右边的每两个数替换成16进制就是透明度、R、G、B.
     * @return
     */
    private static int colorBurn(int RGBValues) {
        // Each color channel is scaled by 0.9 and floored. For 0xFFAABBCC, green 0xBB = 187
        // becomes 168 and blue 0xCC = 204 becomes 183. Alpha comes from a signed shift, so it is
        // passed to Color.argb without masking.
        int alpha = RGBValues >> 24;
        int red = (RGBValues >> 16) & 0xFF;
        int green = (RGBValues >> 8) & 0xFF;
        int blue = RGBValues & 0xFF;
        red = (int) Math.floor(red * (1 - 0.1));
        green = (int) Math.floor(green * (1 - 0.1));
        blue = (int) Math.floor(blue * (1 - 0.1));
        return Color.argb(alpha, red, green, blue);
    }

}
