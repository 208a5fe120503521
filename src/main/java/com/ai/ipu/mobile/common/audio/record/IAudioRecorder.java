/*
 * Contract for a recorder with start, stop and release steps, each of which may throw.
 */
package com.ai.ipu.mobile.common.audio.record;

/**
 * 录音接口
 */
public interface IAudioRecorder {
    void start() throws Exception;

    void stop() throws Exception;

    void release() throws Exception;
}
