/*
 * Supplies TextViewBuilder with a lazily created, width-filling TextView and its text, treating
 * unset text as an empty string.
 */
package com.ai.ipu.mobile.ui.build.view.textview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.ipu.mobile.ui.layout.ConstantParams;

public class SimpleTextView extends TextViewBuilder {

    protected TextView textView;
    protected String text;

    public SimpleTextView(Context context) {
        super(context);
    }

    @Override
    public TextView getTextView() {
        if (textView == null) {
            textView = new TextView(context);
            textView.setLayoutParams(ConstantParams.getWidthFillParams(ViewGroup.LayoutParams.class));
        }

        return textView;
    }

    @Override
    protected String getText() {
        return this.text == null ? "" : this.text;
    }

    public SimpleTextView setText(String text) {
        this.text = text;
        // Pushes the text to the view immediately only if the view already exists. Otherwise the
        // text is just stored for getText.
        if (this.textView != null)
            this.textView.setText(text);
        return this;
    }
}
