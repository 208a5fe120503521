// Stand-in for Baidu's map SDK (not served): nothing to initialise without the native engine; keeps the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    static Context appContext;

    public static void initialize(Context context) {
        appContext = context;
    }
}
