/*
 * Wraps one MediaPlayer for a single local file. setFile must come before prepare, and prepare
 * before any other call, because those calls go straight to the player that prepare creates.
 */
package com.ai.ipu.mobile.common.simplemedia.media;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

public class MiniPlayer {
    private static final String TAG = "MiniPlayer";

    private File mediaFile;
    private MediaPlayer mediaPlayer;
    /**
     * Applied only inside prepare, so it must be set before prepare to take effect.
     */
    private MediaPlayer.OnCompletionListener completionListener;

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setFile(File file) {
        mediaFile = file;
    }

    public void prepare(MediaPlayer.OnPreparedListener listener) {
        // Each prepare discards the previous player and builds a new one, so preparing twice does
        // not keep the first player alive.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mediaFile.getAbsolutePath());
            // The synchronous prepare means getDuration is usable once this returns without error.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(listener);
            if (completionListener != null) {
                mediaPlayer.setOnCompletionListener(completionListener);
            }
        } catch (Exception e) {
            // On failure the player is released and the error is only logged; the caller gets no
            // exception.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            Log.w(TAG, e.getMessage(), e);
        }
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public void play() {
        mediaPlayer.start();
    }

    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void release() {
        mediaPlayer.release();
    }
    
    public int getDuration(){
        return mediaPlayer.getDuration();
    }
}
