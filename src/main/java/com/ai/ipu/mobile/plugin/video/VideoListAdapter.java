/*
 * Adapter that fills one row layout per VideoItem with the item's name and path.
 */
package com.ai.ipu.mobile.plugin.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ai.ipu.mobile.extend.R;

import java.util.List;

/**
 * 视频列表的行: 名称和路径
 */
public class VideoListAdapter extends ArrayAdapter<VideoItem> {
    /**
     * Layout id used for rows; it must contain the video_item_name and video_item_path text views.
     */
    private final int resource;

    public VideoListAdapter(Context context, int resource, List<VideoItem> videos) {
        super(context, resource, videos);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered, otherwise inflates the layout without
        // attaching it to the parent.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        VideoItem item = getItem(position);
        ((TextView) view.findViewById(R.id.video_item_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.video_item_path)).setText(item.getPath());
        return view;
    }
}
