/*
 * Contract for an audio player that plays a set file from a position, exposes its MediaPlayer and
 * frees resources on release.
 */
package com.ai.ipu.mobile.common.audio.play;

import android.media.MediaPlayer;

import java.io.File;

/**
 * 播放接口
 */
public interface IAudioPlayer {
    void play(int position) throws Exception;

    void setAudioFile(File audioFile);

    void release();

    MediaPlayer getMediaPlayer();
}
