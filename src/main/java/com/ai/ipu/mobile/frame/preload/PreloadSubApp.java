/*
 * Mutable record of one sub-app id and its preload status, updated by the download task.
 */
package com.ai.ipu.mobile.frame.preload;

/**
 * 巡航应用描述
 */
public class PreloadSubApp {

    PreloadStatus status;
    final String appId;


    public PreloadSubApp(PreloadStatus status, String appId) {
        this.status = status;
        this.appId = appId;
    }
}
