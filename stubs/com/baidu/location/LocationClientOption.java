// Stand-in for Baidu's location SDK (not served): the options a LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
    String coorType = "gcj02";
    boolean openGps;
    int scanSpan;
    boolean needPoiList;
    boolean needAddress;

    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    /** Below 1000 ms the client reports one fix only, as Baidu's does. */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setIsNeedLocationPoiList(boolean need) { this.needPoiList = need; }
    public void setIsNeedAddress(boolean need) { this.needAddress = need; }
}
