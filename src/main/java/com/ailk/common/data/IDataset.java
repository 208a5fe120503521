/*
 * Serializable list whose elements can be read as IData.
 */
package com.ailk.common.data;

import java.io.Serializable;
import java.util.List;

/**
 * 数据列表,toString为JSON数组文本
 */
public interface IDataset extends List<Object>, Serializable {

    IData getData(int index);
}
