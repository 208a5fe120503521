/*
 * Lets the page pick a video from the device. pickVideoPath asks VideoLoader for the device's
 * videos and, on success, shows them in a VideoFragment backed by a VideoListAdapter that uses the
 * video_item layout. Tapping an entry returns that item's file path through callback. When loading
 * fails the error is only logged, so the page gets no callback for that request.
 */
package com.ai.ipu.mobile.plugin;

import android.content.DialogInterface;

import com.ai.ipu.mobile.extend.R;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.plugin.video.VideoFragment;
import com.ai.ipu.mobile.plugin.video.VideoItem;
import com.ai.ipu.mobile.plugin.video.VideoListAdapter;
import com.ai.ipu.mobile.plugin.video.VideoLoadListener;
import com.ai.ipu.mobile.plugin.video.VideoLoader;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.util.List;

import org.json.JSONArray;

public class GetVideoPlugin extends Plugin {

    private static final String TAG = GetVideoPlugin.class.getSimpleName();

    public GetVideoPlugin(IIpuMobile ipuMobile) {
        super(ipuMobile);
    }

    public void pickVideoPath(JSONArray st) throws Exception {
        new VideoLoader(context.getApplicationContext()).loadDeviceVideos(new VideoLoadListener() {
            @Override
            public void onVideoLoaded(List<VideoItem> videos) {
                final VideoListAdapter adapter = new VideoListAdapter(
                        context.getApplicationContext(), R.layout.video_item, videos);
                VideoFragment fragment = new VideoFragment();
                fragment.init(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position, used as an index into the same adapter
                        // that the fragment shows.
                        VideoItem videoItem = adapter.getItem(which);
                        callback(videoItem.getPath());
                    }
                });
                fragment.show(context.getFragmentManager(), TAG);
            }

            @Override
            public void onFailed(Exception e) {
                IpuMobileLog.e(TAG, "loadVideos Fail", e);
            }
        });
    }
}
