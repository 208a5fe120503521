/*
 * Popup window with close, share, refresh, copy-link and search entries, sized by the constructor
 * and animated with a popup style. initItems makes entries visible from JSON boolean flags and
 * remembers the one visible entry when exactly one was turned on, so a caller can show its icon
 * with getOnlyIcon and trigger it with performClickOnlyItem. Clicks go to the ListenerItem method
 * matching the clicked entry.
 */
package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ai.ipu.mobile.extend.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PopupMore extends PopupWindow implements View.OnClickListener {
    private View mainView;
    private View closeView;
    private View shareView;
    private View refreshView;
    private View copyLinkView;
    private View searchView;
    private TextView tvClose;
    private TextView tvShare;
    private TextView tvRefresh;
    private TextView tvCopylink;
    private TextView tvSearch;
    private int visableItemCount;
    private String textIcon;
    private View onlyVisibleView;
    private ListenerItem listener;

    public PopupMore(Context context, int height, int width) {
        super(context);
        // A background drawable is set on the popup window itself, separate from the content
        // view's own background.
        setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.screen_background_light_transparent));

        mainView = LayoutInflater.from(context).inflate(R.layout.popup_more, null);

        closeView = mainView.findViewById(R.id.close_popup);
        shareView = mainView.findViewById(R.id.share_popup);
        refreshView = mainView.findViewById(R.id.refresh_popup);
        copyLinkView = mainView.findViewById(R.id.copylink_popup);
        searchView = mainView.findViewById(R.id.search_popup);

        tvClose = (TextView) mainView.findViewById(R.id.close_popup_tv);
        tvShare = (TextView) mainView.findViewById(R.id.share_popup_tv);
        tvRefresh = (TextView) mainView.findViewById(R.id.refresh_popup_tv);
        tvCopylink = (TextView) mainView.findViewById(R.id.copylink_popup_tv);
        tvSearch = (TextView) mainView.findViewById(R.id.search_popup_tv);

        setContentView(mainView);
        setAnimationStyle(R.style.Popup_more);
        setHeight(height);
        setWidth(width);

        closeView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        copyLinkView.setOnClickListener(this);
        searchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Relies on setListener having been called before any entry can be clicked, since the
        // listener is used without a check.
        if (v.getId() == R.id.close_popup) {
            listener.close();
        } else if (v.getId() == R.id.share_popup) {
            listener.share();
        } else if (v.getId() == R.id.refresh_popup) {
            listener.refresh();
        } else if (v.getId() == R.id.copylink_popup) {
            listener.copyLink();
        } else if (v.getId() == R.id.search_popup) {
            listener.search();
        }
    }

    public void setListener(ListenerItem listener) {
        this.listener = listener;
    }

    public void initItems(String flags) {
        try {
            if(flags == null){
                flags = "[]";
            }
            JSONArray array = new JSONArray(flags);
            // Flags are read by position as share, search and copy link only; refresh and close
            // are not changed here.
            View[] views = {shareView, searchView, copyLinkView};
            String[] icons = {IconView.ICON_SHARE, IconView.ICON_SERACH, IconView.ICON_COPY};
            for (int i = 0; i < 3; i++) {
                if (array.optBoolean(i, false)) {
                    views[i].setVisibility(View.VISIBLE);
                    visableItemCount++;
                    // Each visible entry overwrites these two, so after the loop they hold the
                    // last entry turned on.
                    textIcon = icons[i];
                    onlyVisibleView = views[i];
                }
            }
            // With two or more entries there is no single item, so both are cleared; for example
            // "[false,true]" keeps the search view and its icon, while "[true,true]" keeps
            // neither.
            if (visableItemCount > 1) {
                onlyVisibleView = null;
                textIcon = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getVisableItemCount() {
        return visableItemCount;
    }

    public String getOnlyIcon() {
        // Returns the icon only when exactly one entry was turned on; with zero or several it is
        // null.
        if (visableItemCount == 1) {
            return textIcon;
        } else {
            return null;
        }
    }

    public void performClickOnlyItem() {
        // Sends the remembered entry through the normal click routing, so the matching listener
        // method runs as if it had been tapped.
        if (onlyVisibleView != null) {
            onClick(onlyVisibleView);
        }
    }

    public interface ListenerItem {
        public void close();

        public void refresh();

        public void copyLink();

        public void search();

        public void share();
    }

    public void setTextColor(int colorId) {
        tvClose.setTextColor(colorId);
        tvShare.setTextColor(colorId);
        tvRefresh.setTextColor(colorId);
        tvCopylink.setTextColor(colorId);
        tvSearch.setTextColor(colorId);
    }

    public void setBackGround(int drawableId) {
        mainView.setBackgroundResource(drawableId);
    }

    public void setBackGroundColor(int colorId) {
        mainView.setBackgroundColor(colorId);
    }
}
