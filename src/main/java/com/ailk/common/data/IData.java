/*
 * String-keyed map with typed getters that can be serialized, and whose text form is JSON.
 */
package com.ailk.common.data;

import java.io.Serializable;
import java.util.Map;

/**
 * 键值数据,toString为JSON对象文本
 */
public interface IData extends Map<String, Object>, Serializable {

    String getString(String name);

    String getString(String name, String defaultValue);

    int getInt(String name);

    int getInt(String name, int defaultValue);

    long getLong(String name);

    double getDouble(String name);

    IData getData(String name);

    IDataset getDataset(String name);
}
