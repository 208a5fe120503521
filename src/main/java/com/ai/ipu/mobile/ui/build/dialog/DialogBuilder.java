/*
 * Subclasses get the Context saved at construction and return their Dialog type T from build.
 */
package com.ai.ipu.mobile.ui.build.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框构建器
 */
public abstract class DialogBuilder<T extends Dialog> {
    protected Context context;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public abstract T build();
}
