// Stand-in for Baidu's search SDK (not served): a keyword search within a rectangle.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLngBounds;

public class PoiBoundSearchOption {
    String keyword;
    LatLngBounds bound;
    int pageNum;

    public PoiBoundSearchOption keyword(String keyword) { this.keyword = keyword; return this; }
    public PoiBoundSearchOption bound(LatLngBounds bound) { this.bound = bound; return this; }
    public PoiBoundSearchOption pageNum(int pageNum) { this.pageNum = pageNum; return this; }
}
