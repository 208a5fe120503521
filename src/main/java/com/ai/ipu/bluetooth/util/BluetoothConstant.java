/*
 * Integer result codes for file-send and search requests, where each error code is its success
 * code plus one.
 */
package com.ai.ipu.bluetooth.util;

/**
 * @description Bluetooth Constant
 * 
 */
public interface BluetoothConstant {
    int SUC_REQ_SEND_FILE = 981;
    int ERR_REQ_SEND_FILE = SUC_REQ_SEND_FILE + 1;
    
    int SUC_REQ_SEARCH = 991;
    int ERR_REQ_SEARCH = SUC_REQ_SEARCH + 1;
    String AUTO_SEARCH_KEY = "autosearch";
}
