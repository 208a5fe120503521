/*
 * Logs the contents of an Intent's extras, or of a Map, at debug level through IpuMobileLog, one
 * line per entry.
 */
package com.ai.ipu.mobile.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 信息打印
 */
public class PrintTool {

    private static final String TAG = "PrintTool";

    public static void printIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] arrayOfKey = bundle.keySet().toArray();
                for (int i = 0; i < arrayOfKey.length; i++) {
                    String keyName = arrayOfKey[i].toString();
                    // Each extra is logged with its key as the log tag and String.valueOf of its
                    // value, so a null extra appears as "null". A missing intent or bundle is
                    // reported under the PrintTool tag instead.
                    String value = String.valueOf(bundle.get(keyName));
                    IpuMobileLog.d(keyName, value);
                }
            } else {
                IpuMobileLog.d(TAG, "Bundle is null");
            }
        } else {
            IpuMobileLog.d(TAG, "Intent is null");
        }
    }

    public static void print(Map<?, ?> map) {
        // map must be non-null. Each entry is logged as key:value, for example "id:7", in the
        // map's iteration order.
        Set<? extends Map.Entry<?, ?>> set = map.entrySet();
        Iterator<? extends Map.Entry<?, ?>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<?, ?> entry = it.next();
            IpuMobileLog.d(TAG, entry.getKey() + ":" + entry.getValue());
        }
    }
}
