/*
 * Shows one child of this frame at a time, hiding the previous one, with optional enter and leave
 * animations and a tag history for going back. Children join through addView, which makes them
 * fill the frame and hides all but the first. showView(tag) finds a child by tag, switches to it
 * and pushes the tag, while back() pops the top tag and reshows the one beneath using the back
 * animations. Both animation setters load resources through one shared cache.
 */
package com.ai.ipu.mobile.ui.view.impl;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/*
 * 使用帧布局管理单个视图的出入
 */
public class FlipperLayout1 extends FrameLayout {
    private View currView;
    private FrameLayout.LayoutParams layoutParams;
    private Deque<String> stack;
    private Animation inAnim;
    private Animation outAnim;
    private Animation backInAnim;// 返回进场动画
    private Animation backOutAnim;// 返回离场动画
    private View preCurrView;

    /**
     * Keyed by animation resource id, so repeated setter calls reuse one loaded Animation instead
     * of inflating it again.
     */
    private Map<Integer, Animation> animCache;

    private Context context;

    public FlipperLayout1(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        stack = new ArrayDeque<String>();
        animCache = new HashMap<Integer, Animation>();
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void clearAnimation() {
        // Only the forward pair is cleared; the back pair keeps applying in back().
        this.inAnim = null;
        this.outAnim = null;
    }

    public void setAnimation(int inAnim, int outAnim) {
        if (this.animCache.get(inAnim) == null) {
            this.animCache.put(inAnim,
                    AnimationUtils.loadAnimation(this.context, inAnim));
        }
        if (this.animCache.get(outAnim) == null) {
            this.animCache.put(outAnim,
                    AnimationUtils.loadAnimation(this.context, outAnim));
        }
        this.inAnim = this.animCache.get(inAnim);
        this.outAnim = this.animCache.get(outAnim);
    }

    /**
     * Starts the leave animation on the current child before hiding it, then reveals the target;
     * clearing preCurrView makes getCurrView report the newly shown child.
     */
    private void showView(int position) {
        if (this.currView != null) {
            if (this.outAnim != null) {
                this.currView.startAnimation(this.outAnim);
            }
            this.currView.setVisibility(View.GONE);
        }
        View view = this.getChildAt(position);
        if (this.inAnim != null) {
            view.startAnimation(this.inAnim);
        }
        view.setVisibility(View.VISIBLE);
        this.currView = view;
        this.preCurrView = null;
    }

    public void showView(String tag) {
        this.showView(tag, true);
    }

    /**
     * The flag decides whether the tag is recorded; back() passes false because its target tag is
     * already on the stack. An unknown tag changes nothing, and showing the same tag twice pushes
     * it twice.
     */
    private void showView(String tag, boolean b) {
        View view = this.findViewWithTag(tag);
        if (view != null) {
            this.showView(this.indexOfChild(view));
            if (b) {
                this.stack.push(tag);
            }
        }
    }

    @Override
    public void addView(View view) {
        // An already attached view is not added again, but its visibility is still reset below.
        if (this.indexOfChild(view) < 0) {
            super.addView(view, this.layoutParams);
        }
        if (this.getChildCount() == 1) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        view.setLongClickable(true);
    }

    public void setPreCurrView(View preView) {
        this.preCurrView = preView;
    }

    public View getCurrView() {
        // A view set through setPreCurrView takes priority until the next switch clears it.
        return (this.preCurrView != null) ? this.preCurrView : this.currView;
    }

    public int indexOfCurrView() {
        return this.indexOfChild(this.currView);
    }

    public boolean back() {
        // The top entry is the view on screen, so one more is needed to return to: with [C, B, A]
        // it pops C and shows B, while [A] alone returns false.
        if (this.stack.size() > 1) {
            this.stack.pop();
            String flag = this.stack.getFirst();
            // 保存当前动画，返回后恢复
            Animation inAnim = this.inAnim;
            Animation outAnim = this.outAnim;
            // If setBackAnimation was never called these are null and the return switch is not
            // animated.
            this.inAnim = this.backInAnim;
            this.outAnim = this.backOutAnim;
            this.showView(flag, false);
            this.inAnim = inAnim;
            this.outAnim = outAnim;
            return true;
        }
        return false;
    }

    public boolean isCanBack() {
        return this.stack.size() > 1;
    }

    public void setBackAnimation(int inAnim, int outAnim) {
        if (this.animCache.get(inAnim) == null) {
            this.animCache.put(inAnim,
                    AnimationUtils.loadAnimation(this.context, inAnim));
        }
        if (this.animCache.get(outAnim) == null) {
            this.animCache.put(outAnim,
                    AnimationUtils.loadAnimation(this.context, outAnim));
        }
        this.backInAnim = this.animCache.get(inAnim);
        this.backOutAnim = this.animCache.get(outAnim);
    }

}
