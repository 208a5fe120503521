// Stand-in for Baidu's map SDK (not served): one thing drawn on a BaiduMap.
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
