/*
 * ArrayList that can be built from JSON array text. Each element goes through DataMap.fromJson, so
 * nested objects become DataMap, nested arrays become DatasetList and JSON null becomes null.
 * toString writes the list back out as JSON array text.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * IDataset的实现,可由JSON数组文本构造
 */
public class DatasetList extends ArrayList<Object> implements IDataset {

    private static final long serialVersionUID = 1L;

    public DatasetList() {
        super();
    }

    public DatasetList(String json) {
        // The parse happens in a static helper because this(...) must come first, and the helper
        // turns JSONException into IllegalArgumentException.
        this(parse(json));
    }

    public DatasetList(IData data) {
        // Builds a one-element list that holds the given map.
        add(data);
    }

    DatasetList(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            add(DataMap.fromJson(array.opt(i)));
        }
    }

    private static JSONArray parse(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON array: " + json, e);
        }
    }

    public IData getData(int index) {
        // Throws ClassCastException when the element is not an IData, such as a number or a
        // string.
        return (IData) get(index);
    }

    @Override
    public String toString() {
        return new JSONArray(this).toString();
    }
}
