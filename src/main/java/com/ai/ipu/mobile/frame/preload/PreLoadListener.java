/*
 * Callbacks for background preloading: one per finished sub-app, then one final result.
 */
package com.ai.ipu.mobile.frame.preload;

public interface PreLoadListener {

    /**
     * 每个应用加载结束回调
     * @param appId
     */
    void onSubAppDone(String appId);

    /**
     * 全部加载结束回调
     */
    void onResult(int code, String msg);

}
