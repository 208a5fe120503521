// Stand-in for Baidu's search SDK (not served): the places found by a city, nearby or bounds search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    List<PoiInfo> pois;
    List<CityInfo> suggestCities;

    public List<PoiInfo> getAllPoi() { return pois; }
    public List<CityInfo> getSuggestCityList() { return suggestCities; }
}
