/*
 * Holds the launch settings of one native menu entry: where its APK lives locally and remotely,
 * the expected version, the package and activity to start, and the values to pass along. The
 * manager reads these through the getters to decide whether to download, install or launch.
 * getIntent turns the stored params and the dyParam string into Intent extras.
 */
package com.ai.ipu.mobile.dynamic.app;

import android.content.Intent;
import android.os.Bundle;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.util.Iterator;

/**
 * 原生菜单配置信息
 */
public class NativeMenu {

    private String appId;
    private String apkPath;
    private String version;
    private String downloadUrl;
    private String pkgName;
    private String targetActivity;
    /**
     * Raw string that getIntent parses into a DataMap, with each key becoming its own string
     * extra; the manager also passes it unparsed as EXTRA_PARAMS.
     */
    private String dyParam;
    /**
     * Stays 0 unless the eight- or nine-argument constructor or setType supplies another value.
     */
    private int type=0;
    private IData params;

    public NativeMenu(String appId, String apkPath, String version, String downloadUrl, String pkgName,
                      String targetActivity, IData params) {
        // Delegates with type 0, so menus built this way keep the default type and a null dyParam.
        this(appId,apkPath,version,downloadUrl,pkgName,targetActivity,params,0);
    }

    public NativeMenu(String appId, String apkPath, String version, String downloadUrl, String targetActivity, IData params) {
        // Passes pkgName as null and type 0; dyParam also stays null.
        this(appId,apkPath,version,downloadUrl,null,targetActivity,params,0);
    }
    public NativeMenu(String appId, String apkPath, String version, String downloadUrl, String pkgName,
                      String targetActivity, IData params,int type) {
        super();
        this.appId = appId;
        this.apkPath = apkPath;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.pkgName = pkgName;
        this.targetActivity = targetActivity;
        this.params = params;
        this.type = type;
    }

    public NativeMenu(String appId, String apkPath, String version, String downloadUrl, String pkgName,
                      String targetActivity, String dyParam,IData params,int type) {
        super();
        this.appId = appId;
        this.apkPath = apkPath;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.pkgName = pkgName;
        this.targetActivity = targetActivity;
        this.dyParam = dyParam;
        this.params = params;
        this.type = type;
    }

    public String getAppId() {
        return appId;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getTargetActivity() {
        return targetActivity;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setTargetActivity(String targetActivity) {
        this.targetActivity = targetActivity;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDyParam() {
        return dyParam;
    }

    public void setDyParam(String dyParam) {
        this.dyParam = dyParam;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public IData getParams() {
        return params;
    }

    public void setParams(IData params) {
        this.params = params;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Builds a fresh Intent that carries only extras, with no component or action, so the caller
     * supplies the target. Example: params {ACCOUNT=a} and a dyParam holding key X give a Bundle
     * extra "params" containing ACCOUNT=a, plus a direct string extra X.
     */
    public Intent getIntent(){
        Intent intent = new Intent();
        // When params is null, no "params" extra is added at all, rather than an empty Bundle.
        if(params != null) {
            Iterator it = params.keySet().iterator();
            Bundle bundle = new Bundle();
            while(it.hasNext()){
                String key = (String)it.next();
                bundle.putString(key, params.getString(key));
            }
            intent.putExtra("params", bundle);
        }

        // dyParam values go straight onto the Intent instead of into a Bundle. Because they are
        // written after "params", a dyParam key named "params" replaces that extra.
        if(dyParam != null){
            IData paramData = new DataMap(dyParam);
            Iterator it = paramData.keySet().iterator();
            Bundle bundle = new Bundle();
            while(it.hasNext()){
                String key = (String)it.next();
                intent.putExtra(key, paramData.getString(key));
            }
        }
        return intent;
    }
}
