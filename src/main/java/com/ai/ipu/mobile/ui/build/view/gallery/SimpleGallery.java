/*
 * Configures an Android Gallery for GalleryBuilder. The gallery can be created on demand, supplied
 * directly, or looked up by resource id name inside a layout that is given as a View or inflated
 * from a layout resource name. The id and the layout can be set in either order, because whichever
 * setter runs second performs the findViewById lookup. Items come from any BaseAdapter, or from a
 * View array wrapped in ViewAdapter, which repeats the array endlessly.
 */
package com.ai.ipu.mobile.ui.build.view.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.ai.ipu.mobile.ui.UiTool;
import com.ai.ipu.mobile.ui.layout.ConstantParams;

public class SimpleGallery extends GalleryBuilder {

    protected Gallery gallery;
    protected BaseAdapter adapter;
    protected AdapterView.OnItemClickListener listener;
    protected View layout;
    protected int galleryId;

    /**
     * 视图集合
     */
    public static class ViewAdapter extends BaseAdapter {
        protected View[] views;

        public ViewAdapter(View[] views) {
            this.views = views;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Ids repeat with the array length, so with 3 views, positions 0, 3 and 6 all report
            // id 0.
            return position % views.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Wraps the position onto the array, so position 7 with 3 views returns views[1]. The
            // array must be non-empty, or the modulo throws ArithmeticException. The same View
            // instances are handed out every time instead of new or converted ones.
            return views[position % views.length];
        }

        @Override
        public int getCount() {
            // Reports an effectively unbounded count so the gallery keeps scrolling, while getView
            // and getItemId fold each position back onto the array.
            return Integer.MAX_VALUE;
        }
    }

    public SimpleGallery(Context context) {
        super(context);
    }

    @Override
    public Gallery getGallery() {
        // Created only once. A gallery set earlier through setGallery is returned as it is,
        // without these width-filling layout params.
        if (gallery == null) {
            gallery = new Gallery(context);
            gallery.setLayoutParams(ConstantParams.getWidthFillParams(Gallery.LayoutParams.class));
        }
        return gallery;
    }

    @Override
    public BaseAdapter getAdapter() {
        // Stays null until one of the setAdapter overloads is called.
        return adapter;
    }

    @Override
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        // Falls back to a listener that ignores clicks, and caches it so later calls return the
        // same instance.
        if (listener == null) {
            listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            };
        }
        return listener;
    }

    public SimpleGallery setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置适配器
     *
     * @param adapter
     *
     * @return SimpleGallery
     */
    public SimpleGallery setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;

        return this;
    }

    /**
     * 设置适配器
     *
     * @param views 视图集合
     *
     * @return SimpleGallery
     */
    public SimpleGallery setAdapter(View[] views) {
        this.adapter = new ViewAdapter(views);

        return this;
    }

    /**
     * 设置父级视图
     *
     * @param layout
     *
     * @return
     */
    public SimpleGallery setLayout(View layout) {
        this.layout = layout;
        // A positive id means setGallery(String) already ran, so the gallery is resolved now from
        // this layout. An id of 0 means no id has been named yet.
        if (galleryId > 0) {
            setGallery((Gallery) layout.findViewById(galleryId));
        }
        return this;
    }

    /**
     * 设置父级视图
     *
     * @param layout
     *
     * @return
     */
    public SimpleGallery setLayout(String layout) {
        int layoutId = UiTool.getR("layout", layout);
        // Inflated without a parent ViewGroup, and the result becomes the layout that is searched
        // for the gallery id.
        return setLayout(LayoutInflater.from(context).inflate(layoutId, null));
    }

    /**
     * 设置画廊视图
     *
     * @param gallery
     *
     * @return
     */
    public SimpleGallery setGallery(Gallery gallery) {
        this.gallery = gallery;
        return this;
    }

    /**
     * 设置画廊视图
     *
     * @param gallery
     *
     * @return
     */
    public SimpleGallery setGallery(String gallery) {
        // Stores the resolved id so that a layout supplied later can still find the gallery.
        this.galleryId = UiTool.getR("id", gallery);
        if (this.layout != null) {
            setGallery((Gallery) layout.findViewById(galleryId));
        }
        return this;
    }
}
