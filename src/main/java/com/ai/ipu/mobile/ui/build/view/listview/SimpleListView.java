/*
 * Configures an Android ListView for ListViewBuilder, defaulting to a single-line list filled from
 * a list of string maps. The list view is created on demand or found by id name inside a layout,
 * and setLayout and setListView can be called in either order because the second one resolves the
 * id. The default adapter is built lazily on the first getAdapter call from the current values, so
 * setValues must come before that call; the cached adapter does not pick up a list assigned
 * afterwards.
 */
package com.ai.ipu.mobile.ui.build.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ai.ipu.mobile.ui.UiTool;
import com.ai.ipu.mobile.ui.layout.ConstantParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleListView extends ListViewBuilder {

    protected ListView listView;
    protected BaseAdapter adapter;

    // 组和是一组key=>value键值对的集合
    protected List<Map<String, String>> values;
    protected AdapterView.OnItemClickListener listener;
    protected View layout;
    protected int listViewId;

    public SimpleListView(Context context) {
        super(context);
    }

    @Override
    public ListView getListView() {
        // Built once with params that fill both directions. A list view supplied through
        // setListView bypasses this path entirely.
        if (listView == null) {
            listView = new ListView(context);
            listView.setLayoutParams(ConstantParams.getFillParams(AbsListView.LayoutParams.class));
        }

        return listView;
    }

    @Override
    public BaseAdapter getAdapter() {
        if (adapter == null) {
            // Java evaluates getValues() before getKeys(), so values is never null when the keys
            // are computed, and with no rows the key array is empty. SimpleAdapter pairs keys with
            // view ids by index, so with the single target text1 each row shows only the first key
            // returned by getKeys.
            adapter = new SimpleAdapter(context, getValues(), android.R.layout.simple_list_item_1, getKeys(), new int[]{android.R.id.text1});
        }

        return adapter;
    }

    @Override
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        if (listener == null) {
            listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The previously clicked row view is kept in the ListView's tag. Its
                    // background is cleared before the new row is stored and painted green, which
                    // leaves one highlighted row at a time.
                    ListView listView = (ListView) parent;
                    if (listView.getTag() != null) {
                        ((View) listView.getTag()).setBackgroundDrawable(null);
                    }
                    listView.setTag(view);
                    view.setBackgroundColor(Color.GREEN);
                }
            };
        }

        return listener;
    }

    protected List<Map<String, String>> getValues() {
        if (values == null) {
            values = new ArrayList<Map<String, String>>();
        }
        return values;
    }

    /**
     * 获取key
     *
     * @return
     */
    protected String[] getKeys() {
        // Keys come from the first row only, so every row is expected to share that key set. Their
        // order follows the first map's keySet iteration order.
        if (values == null || values.size() == 0) {
            return new String[0];
        } else {
            Map<String, String> map = getValues().get(0);
            String[] from = new String[map.size()];
            return map.keySet().toArray(from);
        }
    }

    /**
     * 设置组和
     *
     * @param values
     *
     * @return
     */
    public SimpleListView setValues(List<Map<String, String>> values) {
        this.values = values;
        return this;
    }

    /**
     * 设置适配器
     *
     * @param adapter
     *
     * @return
     */
    public SimpleListView setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * 设置点击事件
     *
     * @param listener
     *
     * @return
     */
    public SimpleListView setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置父级视图
     *
     * @param layout
     *
     * @return this
     */
    public SimpleListView setLayout(View layout) {
        this.layout = layout;
        // Resolves the list view now only if setListView(String) has already stored a positive id.
        if (listViewId > 0) {
            setListView((ListView) layout.findViewById(listViewId));
        }
        return this;
    }

    /**
     * 设置父级视图
     *
     * @param layout
     *
     * @return this
     */
    public SimpleListView setLayout(String layout) {
        int layoutId = UiTool.getR("layout", layout);
        return setLayout(LayoutInflater.from(context).inflate(layoutId, null));
    }

    /**
     * 设置列表视图
     *
     * @param listView
     *
     * @return
     */
    public SimpleListView setListView(ListView listView) {
        this.listView = listView;
        return this;
    }

    /**
     * 设置列表视图
     *
     * @param listView
     *
     * @return
     */
    public SimpleListView setListView(String listView) {
        // Kept so that a layout set afterwards can still resolve the list view.
        this.listViewId = UiTool.getR("id", listView);
        if (this.layout != null) {
            setListView((ListView) layout.findViewById(listViewId));
        }
        return this;
    }
}
