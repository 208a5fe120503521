/*
 * Keeps static, process-wide template state: the base path and the DES resource key. Each lives in
 * a single field, or in a map keyed by the current app id when MultipleManager reports
 * multiple-app mode. The mode is checked at every call, so the current app must be set before the
 * matching init call and before any read. It also keeps the most recently created downloader. The
 * download, interrupt, count and failed-list methods all act on that downloader.
 */
package com.ai.ipu.mobile.frame.template;

import android.app.Activity;
import android.os.Handler;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;

import io.reactivex.ObservableEmitter;

import java.security.Key;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板管理
 */
public class TemplateManager {

    /** 模板下载器 */
    private static TemplateDownloader downloader;

    /** 模板文件存放绝对路径 */
    private static String basePath;

    /** 资源密钥 */
    private static Key resKey;

    /** 多应用模式下各应用的模板文件存放绝对路径 */
    private static Map<String, String> multipleBasePaths = new HashMap<String, String>();

    /** 多应用模式下各应用的资源密钥 */
    private static Map<String, Key> multipleResKeys = new HashMap<String, Key>();

    /**
     * 下载资源文件
     * 
     * @param context 父页面
     * @param handler 下载进度消息处理器
     * @throws Exception
     */
    public static void downloadResource(Activity context, Handler handler) throws Exception {
        // Replaces any earlier downloader and runs synchronously. The call blocks until the
        // downloader finishes waiting, and its completion hook is empty.
        downloader = new TemplateDownloader(context, handler) {
            @Override
            protected void downloadComplete() {

            }
        };
        downloader.downloadResource();
    }

    /**
     * 创建下载资源事件源
     *
     * @param context 父页面
     * @param emitter 下载进度事件发射器
     * @throws Exception
     */
    public static void downloadResourceWithRx(Activity context, ObservableEmitter emitter) throws Exception {
        // Same as downloadResource, except progress reaches the caller only as emitter values.
        downloader = new TemplateDownloader(context, emitter) {
            @Override
            protected void downloadComplete() {
        
            } 
        };
        downloader.downloadResource();
    }

    /**
     * 中断资源文件下载
     */
    public static void interrupteDownloadResource() {
        // Needs an earlier downloadResource call, since it dereferences the stored downloader
        // without a check.
        downloader.interrupt();
    }

    /**
     * 初始化模板文件存放绝对路径
     * 
     * @param basePath 模板文件存放绝对路径
     */
    public static void initBasePath(String basePath) {
        if (MultipleManager.isMultiple()) {
            multipleBasePaths.put(MultipleManager.getCurrAppId(), basePath);
        } else {
            TemplateManager.basePath = basePath;
        }
    }

    /**
     * 获取模板文件存放绝对路径
     * 
     * @return String
     */
    public static String getBasePath() {
        if (MultipleManager.isMultiple()) {
            return multipleBasePaths.get(MultipleManager.getCurrAppId());
        } else {
            return basePath;
        }
    }

    /**
     * 获取资源下载基础url
     * 
     * @return String
     */
    public static String getResBaseUrl() {
        // 当前资源url
        String curResBaseUrl = MobileConfig.getInstance().getResUrl();
        if (MultipleManager.isMultiple()) {
            curResBaseUrl = MultipleManager.getCurrResBaseUrl();
        }

        // In multiple-app mode the current app's URL replaces the configured one. A null or empty
        // URL falls back to the request base URL.
        return curResBaseUrl == null || curResBaseUrl.equals("") ? MobileConfig.getInstance().getRequestBaseUrl() : curResBaseUrl;
    }

    /**
     * 初始化资源密钥
     * 
     * @param resKey 资源密钥
     * @throws Exception
     */
    public static void initResKey(String resKey) throws Exception {
        if (MultipleManager.isMultiple()) {
            // The key string is turned into a Key through DES.getKey and stored in the slot chosen
            // by the mode.
            multipleResKeys.put(MultipleManager.getCurrAppId(), DES.getKey(resKey));
        } else {
            TemplateManager.resKey = DES.getKey(resKey);
        }
    }

    /**
     * Always writes the per-app map, whatever the current mode, so another app's key can be set
     * without switching.
     */
    public static void initResKey(String resKey, String appId) throws Exception {
        multipleResKeys.put(appId, DES.getKey(resKey));
    }

    /**
     * 取得资源密钥
     * 
     * @return Key
     */
    public static Key getResKey() {
        if (MultipleManager.isMultiple()) {
            return multipleResKeys.get(MultipleManager.getCurrAppId());
        } else {
            return resKey;
        }
    }

    /**
     * Reads only the per-app map. It returns null for an app id with no stored key.
     */
    public static Key getResKey(String appId) {
        return multipleResKeys.get(appId);
    }

    /**
     * 获取已下载资源数量
     * 
     * @return int
     */
    public static int getDownloadCount() {
        // Delegates to the last downloader, so it needs an earlier download call as well.
        return downloader.getDownloadCount();
    }

    /**
     * 获取下载失败列表
     * 
     * @return List<String[]>
     */
    public static List<String[]> getDownloadFailedList() {
        return downloader.getDownloadFailedList();
    }

}
