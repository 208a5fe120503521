/*
 * Decides whether a class may be treated as a stateless singleton. It searches the class, its
 * directly implemented interfaces, and every superclass up the chain for any declared field that
 * lacks the final modifier.
 */
package com.ai.ipu.mobile.util;

import java.lang.reflect.Field;

/**
 * 类管理
 */
public class ClassManager {

    private static String FINAL = " final ";

    /**
     * 判断类是否被实例化
     * 若存在可修改的全局变量,则无法被视为单例
     * @return
     */
    public static boolean checkExistField(Class<?> targetClass) {
        if (isExistField(targetClass)) {
            return true;
        }
        // 接口全局变量
        for (Class<?> interfaceClass : targetClass.getInterfaces()) {
            if (isExistField(interfaceClass)) {
                return true;
            }
        }
        // 祖宗变量
        if (targetClass.getSuperclass() != null) {
            if (checkExistField(targetClass.getSuperclass())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断有没有非final变量
     * @param targetClass
     * @return
     */
    public static boolean isExistField(Class targetClass) {
        Field[] fields = targetClass.getDeclaredFields();
        for (Field field : fields) {
            // Field.toString lists the modifiers first. The added leading space lets a
            // package-private field such as "final int x" match " final " too, while "private int
            // count" does not match and causes a true return.
            if ((" " + field.toString()).contains(FINAL)) {
                continue;
            } else {
                return true;
            }
        }
        return false;
    }

}
