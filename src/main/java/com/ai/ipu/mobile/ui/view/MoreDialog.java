/*
 * Bottom-anchored dialog that spans the screen width and offers close, share, refresh, copy-link
 * and search entries. The content view is inflated and wired in the constructor and attached in
 * onCreate, so setters can be used before the dialog is shown. initItems makes entries visible
 * from a JSON array of flags, and each click is sent to the ListenerItem method matching the
 * clicked entry.
 */
package com.ai.ipu.mobile.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ai.ipu.mobile.extend.R;
import com.ailk.common.json.JSONArray;
import com.ailk.common.json.JSONException;

public class MoreDialog extends AlertDialog implements View.OnClickListener {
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
	private ListenerItem listener;

	public MoreDialog(Context context) {
		super(context);
		// Window setup happens in the constructor so gravity, animation style, zero padding and
		// full width are in place before the dialog is first shown.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.More_dialog);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		// The layout is inflated with no parent and only becomes the dialog content in onCreate.
		mainView = LayoutInflater.from(context).inflate(R.layout.more_dialog, null);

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

		closeView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		refreshView.setOnClickListener(this);
		copyLinkView.setOnClickListener(this);
		searchView.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mainView);
	}

	public void setListener(ListenerItem listener) {
		this.listener = listener;
	}

	/**
	 * Flags are read by position as share, search, copy link and refresh; for example
	 * "[true,false,true]" makes share and copy link visible and adds 2 to the count. Close is
	 * never changed here, and missing or non-boolean entries count as false.
	 */
	public void initItems(String flags) {
		try {
			if(flags == null){
				// A null string is parsed as an empty array, so no entry is made visible.
				flags = "[]";
			}
			JSONArray array = new JSONArray(flags);
			View[] views = { shareView, searchView, copyLinkView, refreshView };
			for (int i = 0; i < 4; i++) {
				if (array.optBoolean(i, false)) {
					views[i].setVisibility(View.VISIBLE);
					visableItemCount++;
				}
			}
		} catch (JSONException e) {
			// A string that is not a JSON array fails while parsing, before any view changes, and
			// the error is only printed.
			e.printStackTrace();
		}
	}

	public int getVisableItemCount() {
		return visableItemCount;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until setListener has been called.
		if (listener == null) {
			return;
		}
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

	public interface ListenerItem {
		public void close();

		public void refresh();

		public void copyLink();

		public void search();

		public void share();
	}

	/**
	 * The same color value is applied to the text of all five entries.
	 */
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
