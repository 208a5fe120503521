/*
 * Holds one AMap location result, which is passed to the constructor and kept in a private field.
 */
package com.ai.ipu.map;

import com.amap.api.location.AMapLocation;

public class GaodeLocateInfo {

    private AMapLocation aMapLocation;
    private String toString = null;

    public GaodeLocateInfo(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
    }
}
