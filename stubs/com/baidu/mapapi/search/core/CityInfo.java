// Stand-in for Baidu's search SDK (not served): a city where a keyword was found, with the count found there.
package com.baidu.mapapi.search.core;

public class CityInfo {
    public String city;
    public int num;
}
