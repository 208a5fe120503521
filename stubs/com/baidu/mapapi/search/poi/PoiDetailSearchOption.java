// Stand-in for Baidu's search SDK (not served): asks for the details of one place by uid.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
    String uid;

    public PoiDetailSearchOption poiUid(String uid) { this.uid = uid; return this; }
}
