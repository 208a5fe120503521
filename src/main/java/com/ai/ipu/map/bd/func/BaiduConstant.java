/*
 * Shared codes for the map plugin. The int values serve as req_code extras and activity request
 * codes, CITY, NEARBY and BOUNDS are search_type values, SUCCESSED_CODE marks a successful result,
 * and KEY_LNG and KEY_LAT are the JSON keys read from coordinate objects.
 */
package com.ai.ipu.map.bd.func;

public class BaiduConstant {
    public static final int MAP_LOCATION = 100;// 接入地图进行定位请求操作
    public static final int MARK_MAP_CODE = 110;
    public static final int ADD_POLYGON = 120;
    public static final int CLICK_MAP = 130;
    public static final int SEARCH_MAP = 150;

    /** 搜索CITY 类型 */
    public static final String CITY = "CITY";
    public static final String NEARBY = "NEARBY";
    public static final String BOUNDS = "BOUNDS";
    public static final String LOCAL = "LOCAL";

    public static final int SUCCESSED_CODE = 1;
    public static final int FAILED_CODE = -1;

    public static final String KEY_LNG = "Longitude";
    public static final String KEY_LAT = "Latitude";
}
