/*
 * Records microphone audio into 3GP files in one directory. start creates a fresh MediaRecorder
 * and a new time-stamped file. stop ends recording and always releases the recorder, and
 * getCurrentFile returns the file from the latest start. openPlayer hands a recording to whatever
 * app views audio/3gpp.
 */
package com.ai.ipu.mobile.common.simplemedia.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * 简单的音频录制工具类
 */
public class SimpleAudioRecorder {
    private MediaRecorder mediaRecorder;

    private File storageDir;

    private File storageFile;

    /**
     * Each file is named with this prefix plus the current milliseconds and ".3gp", so starts in
     * different milliseconds get separate files.
     */
    private String NAME_PRE = "sr";

    private boolean isRecord;

    public SimpleAudioRecorder(File directionFile) {
        if (!directionFile.exists()) {
            directionFile.mkdirs();
        }
        this.storageDir = directionFile;
    }

    public void start() throws IllegalStateException, IOException {
        // Ignored while already recording, so a repeated call does not replace the running
        // recorder.
        if (!isRecord) {
            mediaRecorder = new MediaRecorder();
            try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

            storageFile = new File(storageDir, NAME_PRE
                    + System.currentTimeMillis() + ".3gp");

            mediaRecorder.setOutputFile(storageFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            } catch (IOException e) {
                // On any setup failure the recorder is released and the error rethrown; isRecord
                // stays false, so start can be tried again.
                release();
                throw e;
            } catch (RuntimeException e) {
                release();
                throw e;
            }

            isRecord = true;
        }
    }

    public void stop() {
        if (isRecord) {
            isRecord = false;
            try {
                // MediaRecorder.stop can throw when too little was recorded; that error is ignored
                // so release still runs.
                mediaRecorder.stop();
            } catch (Exception e) {

            }
        }
        // Release runs even when not recording, so stop also serves as cleanup.
        release();
    }

    public void release() {
        try {
            // Swallows errors such as a null recorder when start was never called.
            mediaRecorder.release();
        } catch (Exception e) {
        }
    }

    public File getCurrentFile() {
        return storageFile;
    }

    public File[] getAllFile() {
        return storageDir.listFiles();
    }

    public void openPlayer(Context context) {
        openPlayer(context, storageFile);
    }

    public void openPlayer(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity start the viewer.
        mediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mediaIntent.setDataAndType(uri, "audio/3gpp");
        context.startActivity(mediaIntent);
    }

}
