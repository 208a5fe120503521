/*
 * Records microphone audio into a new 3GP file under basePath each time start is called. The
 * MediaRecorder is given its source, format and encoder when it is built. start then adds the
 * output file, prepares the recorder and starts it. stop releases the recorder and builds a
 * freshly configured one, so start and stop can alternate, and getRecordFile names the latest
 * file.
 */
package com.ai.ipu.mobile.common.audio.record.impl;

import android.media.MediaRecorder;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.common.audio.record.IAudioRecorder;

import java.io.File;

/**
 * 录音接口实现
 */
public class AudioRecorder implements IAudioRecorder {
    private MediaRecorder mediaRecorder;
    private File recordFile;
    private String basePath;

    public AudioRecorder(String basePath) {
        this.basePath = basePath;
        this.initMediaRecorder();
    }

    /**
     * Source, then format, then encoder is the order the MediaRecorder state machine requires; the
     * output file is set later, in start.
     */
    private void initMediaRecorder() {
        mediaRecorder = new MediaRecorder();

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
    }

    public void start() throws Exception {
        // The directory is created on every start, so recording still works if it was removed
        // between recordings.
        FileUtil.createDir(basePath);

        // The name comes from the millisecond clock, so each start writes to a new file and
        // earlier recordings are kept.
        recordFile = new File(FileUtil.connectFilePath(basePath, System.currentTimeMillis() + ".3gp"));
        Log.i("Test", "$1:" + recordFile.getAbsolutePath());
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
        Log.i("Test", "$2:" + mediaRecorder);
        mediaRecorder.prepare();
        Log.i("Test", "$3");
        mediaRecorder.start();
        Log.i("Test", "$4");
    }

    public void stop() throws Exception {
        // After stop the recorder is back in its initial state, so a fresh one is configured for
        // the next start.
        try {
            mediaRecorder.stop();
        } finally {
            // Runs even if stop throws, so the recorder is always replaced with a configured one
            // ready for the next start.
            mediaRecorder.release();
            initMediaRecorder();
        }
    }

    public void release() throws Exception {
        // No new recorder is built here, so start cannot be used after release.
        mediaRecorder.release();
    }

    /**
     * Null before the first start; after stop it still names the last recording.
     */
    public File getRecordFile() {
        return recordFile;
    }
}
