/*
 * Mutable bean for one location fix: address parts from country down to district, area codes, a
 * text description, coordinates, accuracy and the source provider. All fields start as null and
 * stay null until their setter is called. Coordinates are Double objects, so an unset value
 * differs from 0.0.
 */
package com.ai.ipu.count.info;

/**
 * 定位信息（由LocateInfoUtil在定位成功时填充）
 */
public class LocateInfo {
    private String country;
    private String province;
    private String city;
    private String district;
    private String adCode;
    /**
     * Getter and setter names copy the underscored field names, so the bean property names are
     * city_Code and locate_desc.
     */
    private String city_Code;
    private String locate_desc;
    private Double longitude;
    private Double latitude;
    private Double altitude;
    /**
     * Kept as a String, unlike the Double coordinates, so its format is whatever the caller of
     * setAccuracy passes in.
     */
    private String accuracy;
    private String provider;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCity_Code() {
        return city_Code;
    }

    public void setCity_Code(String city_Code) {
        this.city_Code = city_Code;
    }

    public String getLocate_desc() {
        return locate_desc;
    }

    public void setLocate_desc(String locate_desc) {
        this.locate_desc = locate_desc;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
