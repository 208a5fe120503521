/*
 * Single callback, onBack, which receives two views named preView and toView.
 */
package com.ai.ipu.mobile.ui.view;

import android.view.View;

/**
 * 视图栈返回事件
 */
public interface IFlipperLayoutListener {

    void onBack(View preView, View toView);
}
