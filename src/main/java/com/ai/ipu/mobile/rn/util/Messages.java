/*
 * Suffix with a leading space, meant to follow a name: "foo" plus it reads "foo is not defined".
 */
package com.ai.ipu.mobile.rn.util;

/**
 * RN 模块的提示信息
 */
public class Messages {
    public static final String NOT_DEFINED = " is not defined";
}
