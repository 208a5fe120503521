/*
 * Results of a video query: the list on success, or the exception on failure.
 */
package com.ai.ipu.mobile.plugin.video;

import java.util.List;

/**
 * 视频加载结果,在主线程回调
 */
public interface VideoLoadListener {
    void onVideoLoaded(List<VideoItem> videos);

    void onFailed(Exception e);
}
