/*
 * Records and plays audio for the page. audioRecord opens the SARecorder activity with request
 * code 1, and onActivityResult returns that activity's RECORD_PATH extra through callback.
 * audioPlay either opens AudioPlayerActivity with request code 2 or plays the file directly with a
 * MediaPlayer. Results from the player activity are not passed back.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.media.MediaPlayer;

import com.ai.ipu.mobile.common.audio.activity.AudioPlayerActivity;
import com.ai.ipu.mobile.common.simplemedia.activity.SARecorder;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.IpuMobileLog;

import org.json.JSONArray;
import org.json.JSONException;

public class MobileAudio extends Plugin {

    private int RECORDER_CODE = 1;

    private int PLAYER_CODE = 2;

    public MobileAudio(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    public void audioRecord(JSONArray st) throws JSONException {
        // The first element must be a boolean. It is passed to SARecorder as "autoStart".
        boolean autoPlay = st.getBoolean(0);
        Intent intent = new Intent(context, SARecorder.class);
        intent.putExtra("autoStart", autoPlay);
        startActivityForResult(intent, RECORDER_CODE);
    }

    /**
     * 播放音频文件的方法.
     * @param st 参数为一个JSONArray对象,其中包含两个值,第一个值为String类型,即要播放的文件的路径.第二个的为boolean类型,值为true时,
     *           使用AudioPlayerActivity播放,否则使用MediaPlayer播放
     * @throws JSONException
     */
    public void audioPlay(JSONArray st) throws JSONException {
        String path = st.getString(0);
        boolean isOrignal = st.getBoolean(1);
        if (isOrignal) {
            Intent intent = new Intent(context, AudioPlayerActivity.class);
            intent.putExtra("path", path);
            startActivityForResult(intent, PLAYER_CODE);
        } else {
            // The player is released by the completion listener after normal playback, or in the
            // catch block when setup or start fails.
            MediaPlayer player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();

                }
            });
            try {
                player.setDataSource(path);
                // prepare is the blocking form, so the file is opened on the calling thread before
                // start.
                player.prepare();
                player.start();
            } catch (Exception e) {
                IpuMobileLog.e(TAG, e.getMessage(), e);
                player.release();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the recorder's result is handled, and only when data is present; a recording that
        // returns no data gets no callback.
        if (requestCode == RECORDER_CODE && data != null) {
            String filePath = data.getStringExtra("RECORD_PATH");
            callback(filePath);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
