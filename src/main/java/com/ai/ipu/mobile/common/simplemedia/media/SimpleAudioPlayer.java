/*
 * Background service that plays one audio file at a time with a single MediaPlayer. Clients bind
 * to it and drive it through MediaIBinder, which forwards each SAudioPlayer call to the private
 * methods here. play(pos) reloads the current file and stores the start offset in position, which
 * PreparedListener seeks to; pause and an incoming call also update it. Once opened, a phone-state
 * listener pauses on ringing and can resume when the call ends. Every pause, stop and completion
 * notifies the interruption listener.
 */
package com.ai.ipu.mobile.common.simplemedia.media;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

public class SimpleAudioPlayer extends Service {
    private static final String TAG = "SimpleAudioPlayer";

    /**
     * Created in onCreate and released in onDestroy; every method assumes it is not null in
     * between.
     */
    private MediaPlayer mediaPlayer;

    private File mediaFile;

    /**
     * True only after pause halted a playing track; it lets keepOn resume instead of restarting,
     * and lets stop stop a paused player.
     */
    private boolean pauseFlg;

    private boolean hasOpenPhoneListener;
    
    /**
     * Whether the end of a call resumes playback; only the first openPhoneListener call sets it.
     */
    private boolean onPhoneIdlePlay;

    /**
     * Marks that ringing, not the user, paused playback, so the idle state resumes only in that
     * case.
     */
    private boolean pausedByCall;

    private PhoneListener phoneListener;

    private OnInterrupedtListener onInterrupedtListener;

    private MediaPlayer.OnCompletionListener onCompletionListener;

    /**
     * Milliseconds to seek to once prepared; pause and ringing also store the current spot here.
     */
    private int position;

    public void onCreate() {
        mediaPlayer = new MediaPlayer();
        super.onCreate();
    }

    public void onDestroy() {
        Log.i("Test", "服务被销毁！");
        // 服务销毁后不再接收来电状态
        if (phoneListener != null) {
            ((TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE))
                    .listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        // The player is released only after the phone listener is removed, so no call event
        // reaches a released player.
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return new MediaIBinder();
    }

    private final class PhoneListener extends PhoneStateListener {
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (mediaPlayer.isPlaying()) {
                    // The offset is kept so the idle branch can restart at this spot through
                    // play(position).
                    position = getCurrentPosition();
                    pause();
                    pausedByCall = true;
                }
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                // Resumes from the saved position only if openPhoneListener was given true and a
                // call paused playback.
                if (onPhoneIdlePlay && pausedByCall) {
                    pausedByCall = false;
                    play(position);
                }
                break;
            }
        }
    };

    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        public void onPrepared(MediaPlayer mp) {
            // Starts playback and then seeks, so play(5000) begins 5 s into the track and 0 starts
            // from the top.
            mediaPlayer.start();
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
        }
    }

    private void setOnInterruptedListener(OnInterrupedtListener listener) {
        this.onInterrupedtListener = listener;
    }

    private int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    private int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    private boolean fileExist() {
        return mediaFile.exists();
    }

    private boolean setFile(File file) {
        // Returns true and keeps the current file when the new one equals it; a different file
        // replaces it, but nothing plays until a play call.
        boolean sameFile = file.equals(mediaFile);
        if (!sameFile)
            this.mediaFile = file;
        return sameFile;
    }

    private void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    private void play(int pos) {
        try {
            // A missing file is skipped without error, and the player is not reset.
            if (mediaFile.exists()) {
                // reset clears any previous source so setDataSource can be called again on the
                // same player.
                mediaPlayer.reset();
                pauseFlg = false;
                mediaPlayer.setDataSource(mediaFile.getAbsolutePath());
                mediaPlayer.prepare();
                position = pos;
                mediaPlayer.setOnPreparedListener(new PreparedListener());
                // Completion clears the pause flag, so a later keepOn restarts from 0; the
                // interruption listener runs before any client completion listener.
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                pauseFlg = false;
                                if (onInterrupedtListener != null) {
                                    onInterrupedtListener.onInterrupted();
                                }
                                if (onCompletionListener != null) {
                                    onCompletionListener.onCompletion(mp);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    private void stop() {
        // The listener is notified even when nothing is playing.
        if (onInterrupedtListener != null) {
            onInterrupedtListener.onInterrupted();
        }
        // A paused player is stopped too, since isPlaying is false while paused.
        if (mediaPlayer.isPlaying() || pauseFlg) {
            mediaPlayer.stop();
        }
        pauseFlg = false;
    }

    private void pause() {
        if (onInterrupedtListener != null) {
            onInterrupedtListener.onInterrupted();
        }
        if (mediaPlayer.isPlaying()) {
            position = getCurrentPosition();
            mediaPlayer.pause();
            pauseFlg = true;
        }
    }

    private void keepOn() {
        // Resumes in place after a pause; otherwise reloads the file and starts from 0.
        if (pauseFlg) {
            mediaPlayer.start();
            pauseFlg = false;
        } else {
            play(0);
        }
    }

    private void reset() {
        // Rewinds a playing track in place; a paused or stopped one is reloaded from 0.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
        } else {
            play(0);
        }
    }

    private void openPhoneListener(boolean onPhoneIdlePlay) {
        // Only the first call registers the listener; later calls neither re-register nor change
        // onPhoneIdlePlay.
        if (!hasOpenPhoneListener) {
            this.onPhoneIdlePlay = onPhoneIdlePlay;
            TelephonyManager tm = (TelephonyManager) this
                    .getSystemService(Service.TELEPHONY_SERVICE);
            phoneListener = new PhoneListener();
            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            hasOpenPhoneListener = true;
        }
    }

    /**
     * Binder handed to clients; each method forwards to the outer service, so every client acts on
     * the one shared MediaPlayer.
     */
    private final class MediaIBinder extends SAudioPlayer {

        public void play() {
            play(0);
        }

        /**
         * Plays from pos whether or not the file matches the current one; the result of setFile is
         * ignored.
         */
        public void play(int pos, File file) {
            setFile(file);
            play(pos);
        }

        public void play(int pos) {
            SimpleAudioPlayer.this.play(pos);
        }

        public void pause() {
            SimpleAudioPlayer.this.pause();
        }

        public void keepOn() {
            SimpleAudioPlayer.this.keepOn();
        }

        public void stop() {
            SimpleAudioPlayer.this.stop();
        }

        public void reset() {
            SimpleAudioPlayer.this.reset();
        }

        public boolean setFile(File file) {
            return SimpleAudioPlayer.this.setFile(file);
        }

        public boolean fileExist() {
            return SimpleAudioPlayer.this.fileExist();
        }

        public int getCurrentPosition() {
            return SimpleAudioPlayer.this.getCurrentPosition();
        }

        public void openPhoneListener(boolean onPhoneIdlePlay) {
            SimpleAudioPlayer.this.openPhoneListener(onPhoneIdlePlay);
        }

        public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
            SimpleAudioPlayer.this.setOnCompletionListener(listener);
        }

        public int getAudioSessionId() {
            return SimpleAudioPlayer.this.getAudioSessionId();
        }

        public void setOnInterruptedListener(
                OnInterrupedtListener onInterrupedtListener) {
            SimpleAudioPlayer.this.setOnInterruptedListener(onInterrupedtListener);
        }

    }

    public static abstract class OnInterrupedtListener {
        public abstract void onInterrupted();
    }

}
