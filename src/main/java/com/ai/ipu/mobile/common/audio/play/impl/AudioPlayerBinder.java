/*
 * Wraps a single MediaPlayer and the file chosen through setAudioFile to give play, pause, resume,
 * stop, rewind and release operations. play resets the player, loads the file by absolute path and
 * prepares it synchronously. pauseFlag records a pause that isPlaying cannot show, and both keepOn
 * and stop depend on it. release frees and nulls the player, and init builds a new one on the next
 * play, so the binder can be used again afterwards.
 */
package com.ai.ipu.mobile.common.audio.play.impl;

import android.media.MediaPlayer;
import android.os.Binder;
import android.util.Log;

import com.ai.ipu.mobile.common.audio.play.IAudioPlayer;
import com.ai.ipu.mobile.util.IpuMobileException;

import java.io.File;

public class AudioPlayerBinder extends Binder implements IAudioPlayer {
    private File audioFile;
    private MediaPlayer mediaPlayer;
    /**
     * True only between a successful pause and the next keepOn or stop; a paused player reports
     * isPlaying as false, so this is the only record of the pause.
     */
    private boolean pauseFlag; // 暂停标识

    public AudioPlayerBinder() {
        init();
    }

    /**
     * Recreates the player when release has nulled it, so play works again after a release.
     */
    private void init() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    public void play() throws Exception {
        this.play(0);

    }

    @Override
    public void play(final int position) throws Exception {
        // setAudioFile must be called first, because a null audioFile fails here with a
        // NullPointerException before any player work.
        if (!audioFile.exists()) {
            throw new IpuMobileException("音频文件不存在:" + audioFile);
        }

        init();
        // Returning to the idle state makes setDataSource legal whatever state the previous
        // playback left the player in.
        mediaPlayer.reset();
        Log.i("Test", "%1:" + audioFile.getAbsolutePath());
        mediaPlayer.setDataSource(audioFile.getAbsolutePath());
        Log.i("Test", "%2:");
        mediaPlayer.prepare();
        Log.i("Test", "%3:");
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer player) {
                Log.i("Test", "%4:");
                player.start();
                Log.i("Test", "%5:");
                // A position of 0 or less starts from the beginning; play() with no argument
                // passes 0.
                if (position > 0) {
                    player.seekTo(position);
                    Log.i("Test", "%6:");
                }
            }
        });
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pauseFlag = true;
        }
    }

    public void keepOn() {
        if (pauseFlag) {
            mediaPlayer.start();
            pauseFlag = false;
        }

    }

    public void stop() {
        // Checking pauseFlag as well lets a paused player, which is not playing, still be moved to
        // the stopped state.
        if (mediaPlayer.isPlaying() || pauseFlag) {
            mediaPlayer.stop();
        }
        // Cleared in every case, so keepOn cannot restart a player after a stop.
        pauseFlag = false;
    }

    /**
     * While playing this only rewinds. In any other state, such as paused or stopped, it reloads
     * the file and prepares it again through play(0).
     */
    public void reset() throws Exception {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
        } else {
            play(0);
        }
    }

    @Override
    public void setAudioFile(File audioFile) {
        // Any playback of the previous file is stopped before the new file replaces it.
        this.stop();
        this.audioFile = audioFile;
    }

    @Override
    public void release() {
        // The null check makes a second release do nothing.
        if (mediaPlayer != null) {
            this.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

}
