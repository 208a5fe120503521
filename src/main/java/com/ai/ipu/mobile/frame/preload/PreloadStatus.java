package com.ai.ipu.mobile.frame.preload;

/**
 * 巡航应用状态描述
 */
public enum PreloadStatus {
    /**
     * Only INIT entries are downloaded; DONE entries are skipped on later runs.
     */
    INIT,   // 初始化
    LOADING, //加载中
    DONE //加载完毕
}
