/*
 * Creates layout-params objects of any class with a public (int, int) constructor by reflection,
 * sized with MATCH_PARENT or WRAP_CONTENT.
 */
package com.ai.ipu.mobile.ui.layout;

import android.view.ViewGroup;

/**
 * 常用布局参数
 */
public class ConstantParams {

    private static <T> T create(Class<T> clazz, int width, int height) {
        try {
            // getConstructor finds public constructors only; for example
            // FrameLayout.LayoutParams.class with MATCH_PARENT twice becomes new
            // FrameLayout.LayoutParams(-1, -1).
            return clazz.getConstructor(int.class, int.class).newInstance(width, height);
        } catch (Exception e) {
            // Any reflection failure, including an exception thrown inside the constructor,
            // surfaces as IllegalArgumentException naming the class.
            throw new IllegalArgumentException(clazz.getName() + "无(int,int)构造", e);
        }
    }

    /**
     * 宽高都充满父容器
     */
    public static <T> T getFillParams(Class<T> clazz) {
        return create(clazz, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * @param isFill true时宽高都充满父容器，false时宽充满、高自适应
     */
    public static <T> T getFillParams(Class<T> clazz, boolean isFill) {
        return isFill ? getFillParams(clazz) : getWidthFillParams(clazz);
    }

    /**
     * 宽充满父容器，高自适应
     */
    public static <T> T getWidthFillParams(Class<T> clazz) {
        return create(clazz, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
