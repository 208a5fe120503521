/*
 * Lists device videos from the media store on a background thread and reports the result through a
 * VideoLoadListener on the main thread. loadDeviceVideos starts a new thread per call, runs query
 * there, and posts either the list or the caught exception to the main looper.
 */
package com.ai.ipu.mobile.plugin.video;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读取设备上的视频: 后台线程查询,主线程回调
 */
public class VideoLoader {
    private final Context context;

    public VideoLoader(Context context) {
        this.context = context;
    }

    public void loadDeviceVideos(final VideoLoadListener listener) {
        // Handler on the main looper, so callbacks arrive on the UI thread whichever thread
        // called.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<VideoItem> videos = query();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVideoLoaded(videos);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception from the query is reported through onFailed instead of ending
                    // the thread silently.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(e);
                        }
                    });
                }
            }
        }).start();
    }

    private List<VideoItem> query() {
        List<VideoItem> videos = new ArrayList<VideoItem>();
        // Only display name and file path are read, ordered by date added descending, so the
        // newest video comes first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA }, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            // A null cursor yields an empty list rather than a failure.
            return videos;
        }
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 is the name and 1 the path.
                videos.add(new VideoItem(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading fails.
            cursor.close();
        }
        return videos;
    }
}
