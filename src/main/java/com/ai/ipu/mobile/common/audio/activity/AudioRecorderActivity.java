/*
 * Records audio with an AudioRecorder that writes into the directory DirectionUtil supplies. In
 * manual mode, when auto_play is false, pressing the mic button starts recording and releasing it
 * stops. A recording shorter than MIN_DURATION is deleted; otherwise its path is returned as
 * RECORD_PATH with RESULT_FIRST_USER and the activity finishes. Auto mode only shows the recording
 * state, and onDestroy releases the recorder in both modes.
 */
package com.ai.ipu.mobile.common.audio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.common.audio.record.impl.AudioRecorder;
import com.ai.ipu.mobile.extend.R;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.DirectionUtil;

import java.io.File;

/**
 * 音频录制界面
 * FILE NAME: AudioRecorderActivity.java
 */
public class AudioRecorderActivity extends Activity {
    private static final String TAG = "AudioRecorderActivity";

    private AudioRecorder audioRecorder;

    private ImageButton micButton;

    private TextView textView;

    /**
     * Minimum press length in milliseconds for a recording to be kept.
     */
    private long MIN_DURATION = 800;

    private Intent result;

    /**
     * Read from the auto_play extra, defaulting to false.
     */
    private boolean autoPlay;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_recorder);

        micButton = (ImageButton) findViewById(R.id.micButton);
        textView = (TextView) findViewById(R.id.recordLabel);

        String audioDirection = DirectionUtil.getInstance(this).getAudioDirection(true);
        // The recorder is created before either mode is set up, so onDestroy always has a recorder
        // to release.
        audioRecorder = new AudioRecorder(audioDirection);

        autoPlay = getIntent().getBooleanExtra("auto_play", false);

        if (!autoPlay) {
            manualRecording();
        } else {
            autoRecording();
        }
    }

    /**
     * 手动录音
     */
    private void manualRecording() {
        micButton.setOnTouchListener(new View.OnTouchListener() {
            // The press start time and whether start succeeded are kept across the down and up
            // events of one press.
            private long start =0;

            private boolean recording = false;

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Reset on each press so that a failed start is not reported as a recording.
                    recording = false;
                    try {
                        audioRecorder.start();
                        recording = true;
                    } catch (Exception e) {
                        error(e);
                    }
                    // The timestamp is taken even when start fails, so the duration check still
                    // runs on release.
                    start = System.currentTimeMillis();

                    micButton.setImageResource(R.drawable.record_mic_press);
                    textView.setText(getResources().getString(R.string.recording));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    long end = System.currentTimeMillis();
                    try {
                        // Stop runs on every release even if start threw; exceptions are only
                        // logged.
                        audioRecorder.stop();
                    } catch (Exception e) {
                        error(e);
                    }
                    micButton.setImageResource(R.drawable.record_mic_normal);
                    textView.setText(getResources().getString(R.string.pressTip));

                    File recordFile = audioRecorder.getRecordFile();
                    // Example: a 500 ms press is under 800, so the file is deleted and a hint
                    // shown; a 1200 ms press with a successful start returns the path. A long
                    // press whose start failed does nothing, and the activity stays open.
                    if (end - start < MIN_DURATION) {
                        FileUtil.deleteFile(recordFile.getAbsolutePath());
                        HintUtil.tip(AudioRecorderActivity.this, "时间太短了,再来一次吧!");
                    } else if (recording) {
                        result = new Intent();
                        result.putExtra("RECORD_PATH", recordFile.getAbsolutePath());
                        setResult(RESULT_FIRST_USER, result);
                        AudioRecorderActivity.this.finish();
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * 自动录音
     */
    private void autoRecording() {
        // Auto mode only updates the button image and label; no recording is started here.
        micButton.setImageResource(R.drawable.record_mic_press);
        textView.setText(getResources().getString(R.string.recording));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // A failure in release is logged so that destruction still completes.
            audioRecorder.release();
        } catch (Exception e) {
            error(e);
        }
    }

    /**
     * 打印错误信息
     * @param e 异常
     */
    private void error(final Exception e) {
        Log.w(TAG, e.getMessage(), e);
    }
}
