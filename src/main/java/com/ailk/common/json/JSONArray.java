/*
 * Wraps an org.json array, rethrowing its unchecked parse error as the checked com.ailk
 * JSONException with the same message and cause; only optBoolean is exposed.
 */
package com.ailk.common.json;

/**
 * JSON数组
 */
public class JSONArray {

    private final org.json.JSONArray array;

    public JSONArray(String json) throws JSONException {
        try {
            array = new org.json.JSONArray(json);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public boolean optBoolean(int index, boolean defaultValue) {
        // Returns the default when the index is out of range or the value cannot be read as a
        // boolean.
        return array.optBoolean(index, defaultValue);
    }
}
