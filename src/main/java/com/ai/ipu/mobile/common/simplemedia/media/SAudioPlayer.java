/*
 * Client-side handle for the SimpleAudioPlayer service. init binds the service and returns a
 * MediaConnection. When the binding arrives, the connection casts the binder to SAudioPlayer and
 * hands it to the caller's InitListener. relese unbinds with that same connection. The abstract
 * methods are implemented by the service's inner binder, which forwards each call to the service.
 */
package com.ai.ipu.mobile.common.simplemedia.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;

/**
 * 
 * 类描述：为简单音频播服务创建的代理类
 */
public abstract class SAudioPlayer extends Binder {

    public abstract void openPhoneListener(boolean openFlag);

    public static MediaConnection init(Context context, InitListener listener) {
        MediaConnection conn = new MediaConnection(listener, context);
        Intent intent = new Intent(context, SimpleAudioPlayer.class);
        // BIND_AUTO_CREATE starts the service if it is not running yet; the player arrives later
        // through onServiceConnected, not from this call.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        return conn;
    }

    public static void relese(Context context, MediaConnection conn) {
        context.unbindService(conn);
    }

    public static final class MediaConnection implements ServiceConnection {
        private InitListener listener;

        private Context context;

        public MediaConnection(InitListener listener, Context context) {
            this.listener = listener;
            this.context = context;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only when the service runs in the caller's process, so the binder
            // object itself is delivered.
            final SAudioPlayer player = (SAudioPlayer) service;
            // With auto-release, the connection unbinds itself as soon as the track completes and
            // then calls onReleasing.
            if (listener.isAutoRelese()) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        relese(context, MediaConnection.this);
                        listener.onReleasing();
                    }
                });
            }
            listener.onInited(player);
        }

        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process goes away, not on a normal unbind.
            listener.onBindErr();
        }
    }

    /**
     * Only onInited must be supplied; by default auto-release is off and the other callbacks do
     * nothing.
     */
    public static abstract class InitListener {
        public boolean isAutoRelese() {
            return false;
        }

        public abstract void onInited(SAudioPlayer player);

        public void onReleasing() {

        }

        public void onBindErr() {

        }
    }

    public abstract void play();

    public abstract void play(int pos, File file);

    public abstract void play(int pos);

    public abstract void pause();

    public abstract void keepOn();

    public abstract void stop();

    public abstract void reset();

    public abstract boolean setFile(File file);

    public abstract boolean fileExist();

    public abstract int getCurrentPosition();

    @Deprecated
    public abstract void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    public abstract int getAudioSessionId();

    public abstract void setOnInterruptedListener(
            SimpleAudioPlayer.OnInterrupedtListener listener);
}
