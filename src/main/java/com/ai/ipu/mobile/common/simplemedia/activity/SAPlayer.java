/*
 * Plays one audio file through the bound SimpleAudioPlayer service and shows its waveform.
 * onCreate reads the "path" extra. It then either binds the service once through SAudioPlayer.init
 * or reuses the player held in the static sap field. Before playback starts, setPlay attaches the
 * interruption listener and a Visualizer on the player's audio session. The static sap, mediaConn
 * and context fields outlive a single activity instance; release clears sap and unbinds, and
 * onDestroy calls it.
 */
package com.ai.ipu.mobile.common.simplemedia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.ai.ipu.mobile.common.simplemedia.media.SAudioPlayer;
import com.ai.ipu.mobile.common.simplemedia.media.SimpleAudioPlayer;
import com.ai.ipu.mobile.common.simplemedia.media.VisualizerView;

import java.io.File;

/**
 * 简单的音频播放Activity
 */
public class SAPlayer extends Activity {
    private File audioFile;
    private final static float VISUALIZER_HEIGHT_DIP = 100f;
    private Visualizer mVisualizer;
    private LinearLayout mLayout;
    private Intent data;
    private VisualizerView mVisualizerView;
    /**
     * Connection returned by SAudioPlayer.init; release passes it back to unbindService, so it
     * must be the one used for the bind.
     */
    private static SAudioPlayer.MediaConnection mediaConn;
    private static SAudioPlayer sap;
    /**
     * Application context used for both binding and unbinding, so the static release can run
     * without an activity.
     */
    private static Context context;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        setContext(getApplicationContext());
        setContentView(mLayout);

        // The result is preset to msg 5002 with code 4008, so finishing before anything else
        // happens still returns a result; the interruption listener in setPlay changes the msg
        // later.
        data = new Intent();
        data.putExtra("msg", 5002);
        setResult(4008, data);
        Intent in = getIntent();
        String path = in.getStringExtra("path");
        if (path != null)
            audioFile = new File(path);
        // Without a "path" extra nothing is bound or played, and mVisualizer stays null.
        if (audioFile != null) {
            if (sap == null) {
                setMediaConn(SAudioPlayer.init(getApplicationContext(),
                        new SAudioPlayer.InitListener() {
                            // setPlay runs only after setSap because it reads the audio session id
                            // from sap; playback then starts at position 0.
                            public void onInited(SAudioPlayer player) {
                                setSap(player);
                                player.openPhoneListener(true);
                                setPlay();
                                player.play(0, audioFile);
                            }
                        }));
            } else {
                setPlay();
                // setFile returns true when the file equals the current one, and keepOn then
                // resumes a paused track or restarts it from 0; a different file is played from
                // the start.
                boolean sameFLg = sap.setFile(audioFile);
                if (sameFLg) {
                    // 同一文件
                    sap.keepOn();
                } else {
                    sap.play();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        //播放功能单独开启了一个服务，如果退出还保持着音频服务，则设为暂停
        try {
            sap.pause();
        } catch (Exception e) {
        }
        release();
        // Each teardown step sits in its own try, so a null sap or mVisualizer does not stop the
        // rest of teardown, as when no path was given.
        try {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * 释放音乐播放服务资源
     */
    public static void release() {
        try {
            // sap is cleared before unbinding, so the next onCreate binds afresh even if
            // unbindService throws.
            sap = null;
            SAudioPlayer.relese(context, mediaConn);
        } catch (Exception e) {
        }
    }

    private void setPlay() {
        // The service fires this on every pause, stop and completion, so any of them sets msg 5004
        // and closes this activity.
        sap.setOnInterruptedListener(new SimpleAudioPlayer.OnInterrupedtListener() {
            public void onInterrupted() {
                Log.i("Test", "播放中断");
                data.putExtra("msg", 5004);
                finish();
            }
        });

        mVisualizerView = new VisualizerView(this);
        // The Visualizer is attached to the service player's session; setupVisualizerFxAndUi adds
        // the view to mLayout and feeds it waveform captures.
        mVisualizer = new Visualizer(
                sap.getAudioSessionId());
        VisualizerView.setupVisualizerFxAndUi(mLayout, mVisualizerView, mVisualizer,
                VISUALIZER_HEIGHT_DIP, this.getApplicationContext());
        mVisualizer.setEnabled(true);
    }

    public static synchronized void setMediaConn(SAudioPlayer.MediaConnection mediaConn) {
        SAPlayer.mediaConn = mediaConn;
    }

    public static synchronized void setSap(SAudioPlayer sap) {
        SAPlayer.sap = sap;
    }

    public static synchronized void setContext(Context context) {
        SAPlayer.context = context;
    }
}
