/*
 * Immutable pair of a video's display name and file path.
 */
package com.ai.ipu.mobile.plugin.video;

/**
 * 设备上的一个视频
 */
public class VideoItem {
    private final String name;
    private final String path;

    public VideoItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
