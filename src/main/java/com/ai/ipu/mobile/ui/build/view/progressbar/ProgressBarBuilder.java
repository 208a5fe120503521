/*
 * Base builder that lazily creates a ProgressBar in the configured style. In build, it applies the
 * stored max and visibility before handing the bar to getParentView. Subclasses change the
 * protected fields, and the style only takes effect if it is set before the first getProgressBar
 * call.
 */
package com.ai.ipu.mobile.ui.build.view.progressbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ai.ipu.mobile.ui.build.view.ViewBuilder;
import com.ai.ipu.mobile.ui.layout.ConstantParams;

public abstract class ProgressBarBuilder extends ViewBuilder {

    /**
     * Same values as View.GONE and View.VISIBLE, and they are passed straight to setVisibility.
     */
    public static final int GONE = 8;

    /**
     * 显示水平进度条
     */
    public static final int STYLE_HORIZONTAL = android.R.attr.progressBarStyleHorizontal;

    /**
     * 显示环形进度条
     */
    public static final int STYLE_SPINNER = android.R.attr.progressBarStyle;

    public static final int VISIBLE = 0;

    protected ProgressBar progressbar;
    protected int progressBarStyle = STYLE_SPINNER;
    protected int visibility = VISIBLE;
    protected int max = 100;


    public ProgressBarBuilder(Context context) {
        super(context);
    }

    public ProgressBar getProgressBar() {
        if (progressbar == null) {
            // The style attribute is passed as defStyleAttr, with no AttributeSet.
            progressbar = new ProgressBar(context, null, progressBarStyle);
            progressbar.setLayoutParams(ConstantParams.getWidthFillParams(ViewGroup.LayoutParams.class));
        }

        return progressbar;
    }

    public int getVisibility() {
        return visibility;
    }

    public int getMax() {
        return max;
    }

    @Override
    public View build() {
        ProgressBar progressbar = getProgressBar();
        // Max only matters for a determinate bar, so it is skipped when the bar is indeterminate.
        if (!progressbar.isIndeterminate()) {
            progressbar.setMax(getMax());
        }
        progressbar.setVisibility(getVisibility());
        return getParentView(progressbar);
    }

}
