// Stand-in for Baidu's search SDK (not served): result order of a nearby search.
package com.baidu.mapapi.search.poi;

public enum PoiSortType { comprehensive, distance_from_near_to_far }
