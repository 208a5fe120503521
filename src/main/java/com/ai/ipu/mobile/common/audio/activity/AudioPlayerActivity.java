/*
 * Plays the audio file named by the "path" extra. onCreate binds to AudioPlayerService. When the
 * connection arrives, the binder gets the file and a completion listener that finishes the
 * activity, a spectrum view is built on the player's audio session, and play() is called.
 * onDestroy unbinds only when a bind was made, and the caller always receives RESULT_FIRST_USER
 * with an empty intent.
 */
package com.ai.ipu.mobile.common.audio.activity;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ai.ipu.mobile.common.audio.play.AudioPlayerService;
import com.ai.ipu.mobile.common.audio.play.impl.AudioPlayerBinder;
import com.ai.ipu.mobile.common.audio.util.SpectrumView;

import java.io.File;

/**
 * 音频播放
 * FILE NAME: AudioPlayerActivity.java
 */
public class AudioPlayerActivity extends Activity {
    private static final String TAG = "AudioPlayerActivity";

    private AudioPlayerBinder audioPlayerBinder = null;

    private SpectrumView mVisualizerView;

    private LinearLayout mLinearLayout;

    /**
     * Spectrum view height in dp; showDisplay converts it to pixels with the display density.
     */
    private float VISUALIZER_HEIGHT = 100;

    private File audioFile;

    /**
     * Set from bindService's result and again on connection; it guards unbindService in onDestroy.
     */
    private boolean isRegister;

    private Intent result;

    /**
     * These callbacks arrive after bindService, so audioFile has to be set in onCreate first.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {

            isRegister = true;
            // The binder is cast directly, so the service must return an AudioPlayerBinder.
            audioPlayerBinder = ((AudioPlayerBinder)iBinder);
            audioPlayerBinder.setAudioFile(audioFile);

            // Finishing on completion leads to onDestroy, which unbinds the service.
            audioPlayerBinder.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    AudioPlayerActivity.this.finish();
                }
            });

            // The spectrum view needs the player's audio session id, so it can only be built once
            // the binder is available.
            showDisplay();

            try {
                audioPlayerBinder.play();
            } catch (Exception e) {
                // If play fails, the error is logged and the activity closes.
                error(e);
                AudioPlayerActivity.this.finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service connection is lost unexpectedly, not after
            // unbindService.
            audioPlayerBinder.release();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        String audioFilePath = getIntent().getStringExtra("path");

        result = new Intent();
        // The result is set before any early return, so the caller gets RESULT_FIRST_USER even
        // when the path is missing.
        setResult(RESULT_FIRST_USER, result);

        // A missing path or a file that does not exist leaves the activity open with no content
        // and no binding.
        if (audioFilePath == null) {
            return;
        }

        audioFile = new File(audioFilePath);
        if (!audioFile.exists()) {
            return;
        }

        isRegister = bindService(new Intent(this, AudioPlayerService.class), connection, Service.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isRegister) {
            unbindService(connection);
        }
    }

    /**
     * 显示效果
     */
    private void showDisplay() {
        mLinearLayout = new LinearLayout(this);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        mVisualizerView = new SpectrumView(this, audioPlayerBinder.getMediaPlayer().getAudioSessionId());
        // For example, 100 dp at density 2.0 gives a height of 200 px.
        mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                (int) (VISUALIZER_HEIGHT * getResources().getDisplayMetrics().density)));
        mLinearLayout.addView(mVisualizerView);

        setContentView(mLinearLayout);
    }

    /**
     * 打印错误信息
     * @param e 异常
     */
    private void error(final Exception e) {
        Log.w(TAG, e.getMessage(), e);
    }
}
