// Stand-in for Baidu's map SDK (not served): the user's position shown by the my-location layer.
package com.baidu.mapapi.map;

public final class MyLocationData {
    public final float accuracy, direction;
    public final double latitude, longitude;

    MyLocationData(float accuracy, float direction, double latitude, double longitude) {
        this.accuracy = accuracy;
        this.direction = direction;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static final class Builder {
        private float accuracy, direction;
        private double latitude, longitude;

        public Builder accuracy(float accuracy) { this.accuracy = accuracy; return this; }
        public Builder direction(float direction) { this.direction = direction; return this; }
        public Builder latitude(double latitude) { this.latitude = latitude; return this; }
        public Builder longitude(double longitude) { this.longitude = longitude; return this; }
        public MyLocationData build() { return new MyLocationData(accuracy, direction, latitude, longitude); }
    }
}
