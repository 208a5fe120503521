/*
 * Adapts AMap types: turns a search-service coordinate into the map library's LatLng and builds a
 * plain ImageView showing a drawable resource, for use as a marker or centre pin.
 */
package com.ai.ipu.map.util;

import android.content.Context;
import android.widget.ImageView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 高德地图的小工具：搜索坐标转地图坐标，标注图片视图
 */
public class AMapUtil {

    /**
     * 搜索服务的坐标点转为地图的坐标点
     */
    public static LatLng convertToLatLng(LatLonPoint point) {
        // Latitude and longitude are copied in that order; a null point throws
        // NullPointerException.
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * 以图片资源生成标注视图（地图中心针或标注图标）
     */
    public static ImageView createMarkImageView(Context context, int resId) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resId);
        return imageView;
    }
}
