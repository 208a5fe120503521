// Stand-in for Baidu's map SDK (not served): base of the options an overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    Overlay create() {
        return new Overlay(this);
    }
}
