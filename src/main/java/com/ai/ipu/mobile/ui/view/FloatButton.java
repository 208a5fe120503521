/*
 * Turns the path menu into a single button with no menu items, placed at the horizontal center and
 * bottom of the screen. Opening the menu is redirected to the stored click listener, and the other
 * open and close calls do nothing.
 */
package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ai.ipu.mobile.ui.comp.menu.PathMenu;

public class FloatButton extends PathMenu {
    private View.OnClickListener mClickListener = null;

    public FloatButton(Window window, Context context, int width) {
        super(window, context, new int[]{}, width, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int xCenter = getResources().getDisplayMetrics().widthPixels / 2; // 横向中心
        int yLength = getResources().getDisplayMetrics().heightPixels; // 纵向长度
        setPosition(xCenter, yLength);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is kept here instead of going to the view, so it fires only when
        // openMenu(Position) is called.
        this.mClickListener = listener;
    }

    @Override
    public final void openMenu(int x, int y) {
    }

    @Override
    public final void openMenu(Position p) {
        if (null != mClickListener) {
            mClickListener.onClick(this);
        }
    }

    @Override
    public final void shutMenu(Position p) {

    }
}
