/*
 * Subclasses supply the list, its adapter and its click listener; build attaches the adapter and
 * listener and returns the list's layout root.
 */
package com.ai.ipu.mobile.ui.build.view.listview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ai.ipu.mobile.ui.build.view.ViewBuilder;

/**
 * 列表构造器：把适配器和点击监听装到列表上
 */
public abstract class ListViewBuilder extends ViewBuilder {

    public ListViewBuilder(Context context) {
        super(context);
    }

    public abstract ListView getListView();

    public abstract BaseAdapter getAdapter();

    public abstract AdapterView.OnItemClickListener getOnItemClickListener();

    @Override
    public View build() {
        ListView listView = getListView();
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(getOnItemClickListener());
        // Outermost ancestor of the list, or the list itself when it has no parent, so callers get
        // the whole layout.
        return getParentView(listView);
    }
}
