/*
 * Holds JSON object data as a HashMap. Parsing converts nested objects into DataMap, nested arrays
 * into DatasetList and JSON null into Java null, recursively. The typed getters accept either a
 * Number or text, while getData and getDataset also accept stored JSON text and parse it on each
 * call. toString writes the map back out as JSON object text.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * IData的实现,可由JSON对象文本构造;嵌套对象为DataMap,嵌套数组为DatasetList
 */
public class DataMap extends HashMap<String, Object> implements IData {

    private static final long serialVersionUID = 1L;

    public DataMap() {
        super();
    }

    public DataMap(String json) {
        super();
        try {
            // Text that is not a JSON object surfaces as an unchecked IllegalArgumentException
            // that includes the input.
            putAll(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + json, e);
        }
    }

    /**
     * Package-private so that DatasetList and fromJson can build nested maps without re-parsing
     * text.
     */
    DataMap(JSONObject json) {
        putAll(json);
    }

    private void putAll(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, fromJson(json.opt(key)));
        }
    }

    /**
     * For {"a":{"b":[1,null]}}, "a" becomes a DataMap whose "b" is a DatasetList holding 1 and
     * null.
     */
    static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            return new DataMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new DatasetList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public String getString(String name, String defaultValue) {
        String value = getString(name);
        return value == null ? defaultValue : value;
    }

    public int getInt(String name) {
        return getInt(name, 0);
    }

    /**
     * Numbers are truncated by intValue, so 3.9 gives 3. Text is trimmed first, so " 42 " gives
     * 42. A missing, null or blank value gives the default, while other text throws
     * NumberFormatException.
     */
    public int getInt(String name, int defaultValue) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value == null ? null : value.toString().trim();
        return text == null || text.isEmpty() ? defaultValue : Integer.parseInt(text);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Follows the same rules as getInt, with 0 as the fixed fallback for a missing or blank
        // value.
        return value == null || value.toString().trim().isEmpty() ? 0 : Long.parseLong(value.toString().trim());
    }

    public double getDouble(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0 : Double.parseDouble(value.toString().trim());
    }

    public IData getData(String name) {
        Object value = get(name);
        // A String value is parsed into a new DataMap on every call, so edits to the result are
        // not stored back. Any other non-IData value throws ClassCastException.
        return value instanceof String ? new DataMap((String) value) : (IData) value;
    }

    public IDataset getDataset(String name) {
        Object value = get(name);
        // Like getData, a String value is parsed into a new DatasetList on each call.
        return value instanceof String ? new DatasetList((String) value) : (IDataset) value;
    }

    @Override
    public String toString() {
        // JSONObject walks nested maps and lists, so child DataMap and DatasetList values nest as
        // JSON objects and arrays.
        return new JSONObject(this).toString();
    }
}
