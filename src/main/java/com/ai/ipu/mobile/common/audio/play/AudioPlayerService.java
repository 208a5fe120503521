/*
 * Keeps one shared audio player alive for as long as the service runs, and returns the same binder
 * to every client that binds. A call-state listener is registered in onCreate and stops playback
 * when the phone starts ringing. onDestroy unregisters the listener before releasing the player.
 */
package com.ai.ipu.mobile.common.audio.play;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ai.ipu.mobile.common.audio.play.impl.AudioPlayerBinder;

/**
 * 播放Service
 */
public class AudioPlayerService extends Service {
    private AudioPlayerBinder binder = new AudioPlayerBinder();

    /**
     * Each ringing event calls stop on the shared binder, so any playback started through the
     * binder ends when a call comes in.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // 电话响铃的时候
                binder.stop();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        setupPhoneListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before release because release nulls the binder's MediaPlayer,
        // and a later ringing callback would then call stop on a null player.
        cleanPhoneListener();
        binder.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // All clients get the same instance, so they share one player, one current file and one
        // pause state.
        return binder;
    }

    /**
     * 安装电话监听器
     *
     */
    private void setupPhoneListener() {
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 清除电话监听器
     *
     */
    private void cleanPhoneListener() {
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
}
