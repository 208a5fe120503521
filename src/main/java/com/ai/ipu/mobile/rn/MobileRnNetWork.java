/*
 * React Native plugin that unpacks bridge argument arrays into Java values and passes them to
 * MobileNetworkFunc for servlet upload, servlet download and file upload. The servlet methods'
 * third argument becomes a DataMap.
 */
package com.ai.ipu.mobile.rn;

import com.ai.ipu.mobile.commonfunc.MobileNetworkFunc;
import com.ai.ipu.mobile.rn.plugin.RnPlugin;
import com.ailk.common.data.impl.DataMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;

import org.json.JSONArray;

public class MobileRnNetWork extends RnPlugin {

    private MobileNetworkFunc func = null;

    public MobileRnNetWork(ReactApplicationContext reactContext) {
        super(reactContext);
        func = new MobileNetworkFunc(getRnContext(), null, this);
    }


    public void uploadWithServlet(ReadableArray args) throws Exception {
        ReadableArray array = args.getArray(0);
        // Element 0 must be an array; it is turned into a JSONArray of file paths through
        // toArrayList.
        JSONArray filePaths = new JSONArray(array.toArrayList());
        String url = args.getString(1);
        // An empty DataMap is used when isNull holds for the third element; otherwise that string
        // goes to the DataMap constructor.
        DataMap params = isNull(args.getString(2)) ? new DataMap() : new DataMap(args.getString(2));
        func.uploadWithServlet(filePaths, url, params);
    }

    public void downloadWithServlet(ReadableArray args) throws Exception {
        String url = args.getString(0);
        String fileName = args.getString(1);
        // When isNull holds for args[2], an empty DataMap is used; any other value goes to the
        // DataMap constructor.
        DataMap params = isNull(args.getString(2)) ? new DataMap() : new DataMap(args.getString(2));
        func.downloadWithServlet(url, fileName, params);
    }

    public void uploadFile(ReadableArray args) throws Exception {
        String url = args.getString(0);
        // Only the URL is read; any further elements are ignored.
        func.uploadFile(url);
    }

}
