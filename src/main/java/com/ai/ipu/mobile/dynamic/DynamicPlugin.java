/*
 * Holds one plugin's descriptor: what the server or the XML config supplies, plus the
 * DLPluginPackage attached once its APK is loaded. Loaders build the descriptor first, then call
 * setDlPluginPackage, and only after that can the package-derived getters (package name, default
 * activity, class loader, assets, resources, package info) be used, because each of them reads
 * straight through that package.
 */
package com.ai.ipu.mobile.dynamic;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.ryg.dynamicload.internal.DLPluginPackage;

import dalvik.system.DexClassLoader;

public class DynamicPlugin {

    /**
     * Stays null until a loader calls setDlPluginPackage; the package-derived getters below read
     * it without a null check.
     */
    private DLPluginPackage dlPluginPackage;
    private String name;
    private String desc;
    /**
     * Path relative to IpuAppInfo.getSdcardAppPath(); loaders join the two to find or write the
     * plugin file, and it is also sent to the server as FILE_PATH.
     */
    private String path;
    /**
     * Class name loaded through the plugin's own class loader; method names the method then
     * invoked on it for DYNAMIC-type plugins.
     */
    private String clazz;
    private String method;
    private String version;
    /**
     * 插件类型
     */
    private String type;
    private String plugin_stage;

    /**
     * Server file id sent as PLUGIN_FILE_ID in download requests; it is -1 when the eight-argument
     * constructor is used.
     */
    private int plugin_file_id;
    //插件包名
    private String resourceName;

    /**
     * Sets only the entry class and method; every other reference field stays null and the file id
     * stays 0.
     */
    public DynamicPlugin(String clazz,String method){
        this.clazz =clazz;
        this.method = method;
    }

    /**
     * Used by the XML config parser; chains to the full constructor with file id -1 and a null
     * resource name.
     */
    public DynamicPlugin(String name, String desc, String path, String clazz, String method, String version, String type,String plugin_stage) {
        this(name, desc, path,-1,clazz, method, version, type,plugin_stage);
    }
    public DynamicPlugin(String name, String desc, String path, int plugin_file_id,String clazz, String method, String version, String type,String plugin_stage) {
        this(name, desc, path,plugin_file_id,clazz, method, version, type,plugin_stage,null);

    }
    /**
     * Only stores the values, with no validation, so any of them may be null.
     */
    public DynamicPlugin(String name, String desc, String path, int plugin_file_id,String clazz, String method, String version, String type,String plugin_stage, String resourceName) {
        this.name = name;
        this.desc = desc;
        this.path = path;
        this.clazz = clazz;
        this.method = method;
        this.version = version;
        this.type = type;
        this.plugin_stage = plugin_stage;
        this.plugin_file_id = plugin_file_id;
        this.resourceName = resourceName;


    }

    public DLPluginPackage getDlPluginPackage() {
        return dlPluginPackage;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTye(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public String getPlugin_stage() {
        return plugin_stage;
    }

    public void setPlugin_stage(String plugin_stage) {
        this.plugin_stage = plugin_stage;
    }

    public void setDlPluginPackage(DLPluginPackage dlPluginPackage) {
        this.dlPluginPackage = dlPluginPackage;
    }

    /**
     * Throws NullPointerException until setDlPluginPackage has run; the five getters that follow
     * behave the same way.
     */
    public String getPackageName() {
        return dlPluginPackage.packageName;
    }

    public String getDefaultActivity() {
        return dlPluginPackage.defaultActivity;
    }

    public DexClassLoader getClassLoader() {
        return dlPluginPackage.classLoader;
    }

    public AssetManager getAssetManager() {
        return dlPluginPackage.assetManager;
    }

    public Resources getResources() {
        return dlPluginPackage.resources;
    }

    public PackageInfo getPackageInfo() {
        return dlPluginPackage.packageInfo;
    }

    public void setPluginFileId(int plugin_file_id) {
        this.plugin_file_id = plugin_file_id;
    }

    public int getPluginFileId() {
        return plugin_file_id;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}
