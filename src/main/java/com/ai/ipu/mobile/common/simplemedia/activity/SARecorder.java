/*
 * Records a voice clip while a button is held and returns it to the caller as an activity result.
 * init creates a SimpleAudioRecorder in the audio directory. Unless the "autoStart" extra is true,
 * it also wires a touch listener: pressing starts recording, and releasing stops it and loads the
 * file into a MiniPlayer to measure its length. Clips longer than 800 ms go back through the
 * RECORD_PATH extra with msg 5003; shorter ones are deleted and the user is asked to try again.
 * Every result uses code 4004.
 */
package com.ai.ipu.mobile.common.simplemedia.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.common.simplemedia.media.MiniPlayer;
import com.ai.ipu.mobile.common.simplemedia.media.SimpleAudioRecorder;
import com.ai.ipu.mobile.extend.R;
import com.ai.ipu.mobile.util.DirectionUtil;

import java.io.File;

/**
 * 简单的音频录制Activity
 */
public class SARecorder extends Activity {
    protected static final String TAG = "SARecorder";
    private ImageButton imageBtn;
    private SimpleAudioRecorder sar;
    private TextView textView;
    private MiniPlayer miniPlayer;
    /**
     * One result intent is reused across presses; each outcome rewrites its msg and RECORD_PATH
     * extras before setResult.
     */
    private Intent data;
    /**
     * When true, no touch listener is installed and this class starts no recording.
     */
    private boolean auto;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        miniPlayer = new MiniPlayer();
        data = new Intent();
        auto = getIntent().getBooleanExtra("autoStart", false);
        setContentView(R.layout.audio_recorder);
        init();
    }

    private void init() {
        // The recorder constructor creates this directory if it does not exist yet.
        String path = DirectionUtil.getInstance(this).getAudioDirection(true);
        File dir = new File(path);
        sar = new SimpleAudioRecorder(dir);

        if (!auto) {
            imageBtn = (ImageButton) findViewById(R.id.micButton);
            textView = (TextView) findViewById(R.id.recordLabel);

            imageBtn.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A failed start reports msg 5001 and finishes; the button image and label
                        // below are still changed afterwards.
                        try {
                            sar.start();
                        } catch (Exception e) {
                            Log.w(TAG, e.getMessage(), e);
                            data.putExtra("msg", 5001);
                            setResult(4004, data);
                            finish();
                        }
                        imageBtn.setImageResource(R.drawable.record_mic_press);
                        textView.setText(getResources()
                                .getString(R.string.recording));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // stop ends recording and releases the MediaRecorder before MiniPlayer
                        // opens the file.
                        sar.stop();
                        final File file = sar.getCurrentFile();
                        miniPlayer.setFile(file);
                        miniPlayer
                                .prepare(new MediaPlayer.OnPreparedListener() {
                                    public void onPrepared(MediaPlayer mp) {
                                        Log.i("Test", "时长： "
                                                + miniPlayer.getDuration());
                                        // getDuration is in milliseconds, so only clips longer
                                        // than 0.8 s are kept; a clip of exactly 800 ms counts as
                                        // too short.
                                        if (miniPlayer.getDuration() > 800) {
                                            data.putExtra("RECORD_PATH",
                                                    file.getAbsolutePath());
                                            data.putExtra("msg",
                                                    5003);
                                            setResult(
                                                    4004,
                                                    data);
                                            finish();
                                        } else {
                                            // The path is removed so a clip from an earlier press
                                            // is not returned with this rejected one; the activity
                                            // stays open for another try.
                                            data.removeExtra("RECORD_PATH");
                                            data.putExtra("msg",
                                                    5001);
                                            setResult(
                                                    4004,
                                                    data);
                                            FileUtil.deleteFile(file.getAbsolutePath());
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "时间太短了，再来一次吧！",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                        // Until the prepared callback stores a path, the result is msg 5001 with
                        // no path, so leaving right after a release returns no clip.
                        data.removeExtra("RECORD_PATH");
                        data.putExtra("msg", 5001);
                        setResult(4004, data);
                        imageBtn.setImageResource(R.drawable.record_mic_normal);
                        textView.setText(getResources().getString(
                                R.string.pressTip));
                    }
                    // Returning false leaves the event to the button's own touch handling as well.
                    return false;
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Frees the recorder even if a press is still in progress.
        sar.release();
        super.onDestroy();
    }
}
