// Stand-in for Baidu's location SDK (not served): one fix as the stand-in LocationClient reports it.
package com.baidu.location;

import java.util.List;

/**
 * Fields are filled from package code only; there are none of the public setters Baidu's
 * BDLocation has.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    String time;
    int locType;
    double latitude, longitude, altitude;
    float radius, speed, direction;
    String cityCode, addrStr, locationDescribe;
    int satelliteNumber, operators;
    List<Poi> poiList;

    public String getTime() { return time; }
    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }
    public float getRadius() { return radius; }
    public float getSpeed() { return speed; }
    public float getDirection() { return direction; }
    public String getCityCode() { return cityCode; }
    public String getAddrStr() { return addrStr; }
    public String getLocationDescribe() { return locationDescribe; }
    public int getSatelliteNumber() { return satelliteNumber; }
    public int getOperators() { return operators; }
    public List<Poi> getPoiList() { return poiList; }
}
