/*
 * Subclasses supply a TextView and its text; build sets the text and returns the view's layout
 * root.
 */
package com.ai.ipu.mobile.ui.build.view.textview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ai.ipu.mobile.ui.build.view.ViewBuilder;

/**
 * 文本构造器：把文本装到文本视图上
 */
public abstract class TextViewBuilder extends ViewBuilder {

    public TextViewBuilder(Context context) {
        super(context);
    }

    public abstract TextView getTextView();

    protected abstract String getText();

    @Override
    public View build() {
        TextView textView = getTextView();
        textView.setText(getText());
        // Outermost ancestor of the text view, or the view itself when detached.
        return getParentView(textView);
    }
}
