/*
 * Turns React Native bridge arrays and maps into org.json values, so code that takes a JSONArray
 * can be called from RN. convertArrayToJson and convertMapToJson call each other for nested arrays
 * and maps, keeping element order and keys, and an RN null becomes JSONObject.NULL.
 */
package com.ai.ipu.mobile.rn.util;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RN 参数转 JSON，供以 JSONArray 为参数的功能类使用
 */
public class RnJsonConvert {

    public static JSONArray convertArrayToJson(ReadableArray array) throws JSONException {
        JSONArray json = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                case Null:
                    // JSONObject.NULL keeps the slot, so later elements keep their indexes.
                    json.put(JSONObject.NULL);
                    break;
                case Boolean:
                    json.put(array.getBoolean(i));
                    break;
                case Number:
                    // Every number becomes a double, so an integer 3 from JS arrives as 3.0.
                    json.put(array.getDouble(i));
                    break;
                case String:
                    json.put(array.getString(i));
                    break;
                case Map:
                    // Nested structures are converted recursively, as deep as the input goes.
                    json.put(convertMapToJson(array.getMap(i)));
                    break;
                case Array:
                    json.put(convertArrayToJson(array.getArray(i)));
                    break;
            }
        }
        return json;
    }

    private static JSONObject convertMapToJson(ReadableMap map) throws JSONException {
        JSONObject json = new JSONObject();
        ReadableMapKeySetIterator keys = map.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            switch (map.getType(key)) {
                case Null:
                    // A null value keeps its key as JSONObject.NULL instead of being dropped.
                    json.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    json.put(key, map.getBoolean(key));
                    break;
                case Number:
                    // As in arrays, numbers always arrive as doubles.
                    json.put(key, map.getDouble(key));
                    break;
                case String:
                    json.put(key, map.getString(key));
                    break;
                case Map:
                    json.put(key, convertMapToJson(map.getMap(key)));
                    break;
                case Array:
                    json.put(key, convertArrayToJson(map.getArray(key)));
                    break;
            }
        }
        return json;
    }
}
