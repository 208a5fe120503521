/*
 * Dialog that lists items from an adapter and forwards clicks to a listener; init must supply both
 * before the dialog is created, since onCreateDialog builds the AlertDialog from them.
 */
package com.ai.ipu.mobile.plugin.video;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListAdapter;

/**
 * 视频选择对话框,点击一项时交给init传入的监听
 */
public class VideoFragment extends DialogFragment {
    private ListAdapter adapter;
    private DialogInterface.OnClickListener listener;

    public void init(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setAdapter(adapter, listener).create();
    }
}
