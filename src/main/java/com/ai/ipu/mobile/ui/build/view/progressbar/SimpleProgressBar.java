/*
 * Fluent subclass of ProgressBarBuilder whose setters fill the inherited style, max and visibility
 * fields, which build applies later. The bar can also be supplied directly, or found by id name in
 * a layout given as a View or as a layout resource name. setLayout and setProgressBar(String) may
 * be called in either order, because whichever runs second performs the lookup.
 */
package com.ai.ipu.mobile.ui.build.view.progressbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.ai.ipu.mobile.ui.UiTool;

public class SimpleProgressBar extends ProgressBarBuilder {

    protected View layout;
    protected int progressBarwId;

    public SimpleProgressBar(Context context) {
        super(context);
    }

    /**
     * Only affects a bar that getProgressBar has not created yet. A bar that was supplied or
     * already created keeps its own style.
     */
    public SimpleProgressBar setProgressBarStyle(int progressBarStyle) {
        this.progressBarStyle = progressBarStyle;
        return this;
    }

    public SimpleProgressBar setMax(int max) {
        this.max = max;
        return this;
    }

    public SimpleProgressBar setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    /**
     * 设置父级视图
     *
     * @param layout
     *
     * @return this
     */
    public SimpleProgressBar setLayout(View layout) {
        this.layout = layout;
        // An id of 0 means no id has been named, so no lookup happens until setProgressBar(String)
        // runs.
        if (progressBarwId > 0) {
            setProgressBar((ProgressBar) layout.findViewById(progressBarwId));
        }
        return this;
    }

    /**
     * 设置父级视图
     *
     * @param layout
     *
     * @return this
     */
    public SimpleProgressBar setLayout(String layout) {
        int layoutId = UiTool.getR("layout", layout);
        return setLayout(LayoutInflater.from(context).inflate(layoutId, null));
    }

    /**
     * 设置进度条視圖
     *
     * @param progressbar
     *
     * @return
     */
    public SimpleProgressBar setProgressBar(ProgressBar progressbar) {
        this.progressbar = progressbar;
        return this;
    }

    /**
     * 设置进度条視圖
     *
     * @param progressBar
     *
     * @return
     */
    public SimpleProgressBar setProgressBar(String progressBar) {
        this.progressBarwId = UiTool.getR("id", progressBar);
        if (this.layout != null) {
            setProgressBar((ProgressBar) layout.findViewById(progressBarwId));
        }
        return this;
    }
}
