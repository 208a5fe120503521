package com.ai.ipu.mobile.ui.build.view;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

/**
 * 视图构造器：build() 组装视图并返回其最外层的父视图
 */
public abstract class ViewBuilder {
    protected Context context;

    public ViewBuilder(Context context) {
        this.context = context;
    }

    public abstract View build();

    /**
     * The outermost view holding the given one (the root of the layout it was looked up in), or
     * the view itself when it has no parent view.
     */
    public View getParentView(View view) {
        View top = view;
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            top = (View) parent;
            parent = parent.getParent();
        }
        return top;
    }
}
