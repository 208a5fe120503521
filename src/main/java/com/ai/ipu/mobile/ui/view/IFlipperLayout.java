/*
 * Declares a view stack on which callers add and show views and step back, either plainly or with
 * a tag; both back overloads take an IFlipperLayoutListener, and showing and going back each get
 * their own animation pair.
 */
package com.ai.ipu.mobile.ui.view;

import android.view.View;

/**
 * 页面视图栈：新页面压入后显示，返回时弹出
 */
public interface IFlipperLayout {

    void addNextView(View view);

    View getNextView();

    View getCurrView();

    void setPreCurrView(View view);

    int showNextView();

    boolean isCanBack();

    int back(IFlipperLayoutListener listener);

    int back(String tag, IFlipperLayoutListener listener);

    void setShowAnimation(int in, int out);

    void setBackAnimation(int in, int out);

    void refreshTag(View view, String tag);
}
