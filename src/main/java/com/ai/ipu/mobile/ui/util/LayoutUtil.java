/*
 * Creates a FrameLayout, or a vertical LinearLayout, whose layout params fill the parent in both
 * directions.
 */
package com.ai.ipu.mobile.ui.util;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ai.ipu.mobile.ui.layout.ConstantParams;

/**
 * 创建充满父容器的布局
 */
public class LayoutUtil {

    public static FrameLayout createFrameLayout(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(ConstantParams.getFillParams(FrameLayout.LayoutParams.class));
        return layout;
    }

    public static LinearLayout createLinearLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The params come from ConstantParams.getFillParams, so width and height are both
        // MATCH_PARENT.
        layout.setLayoutParams(ConstantParams.getFillParams(LinearLayout.LayoutParams.class));
        return layout;
    }
}
