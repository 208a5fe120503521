package com.ai.ipu.basic.reflect;

import com.ai.mobile.im.util.ClassManager;

/**
 * 类检测工具,与ClassManager同一逻辑:checkExistField检测类及其父类、接口是否有非final属性
 */
public class ClassUtil extends ClassManager {
}
