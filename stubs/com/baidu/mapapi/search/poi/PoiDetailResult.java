// Stand-in for Baidu's search SDK (not served): the older form of a place's details.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    String name;
    String address;

    public String getName() { return name; }
    public String getAddress() { return address; }
}
