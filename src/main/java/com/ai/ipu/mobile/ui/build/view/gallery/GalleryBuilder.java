/*
 * Subclasses supply the gallery, its adapter and its click listener; build attaches the adapter
 * and listener and returns the gallery's layout root.
 */
package com.ai.ipu.mobile.ui.build.view.gallery;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.ai.ipu.mobile.ui.build.view.ViewBuilder;

/**
 * 画廊构造器：把适配器和点击监听装到画廊上
 */
public abstract class GalleryBuilder extends ViewBuilder {

    public GalleryBuilder(Context context) {
        super(context);
    }

    public abstract Gallery getGallery();

    public abstract BaseAdapter getAdapter();

    public abstract AdapterView.OnItemClickListener getOnItemClickListener();

    @Override
    public View build() {
        Gallery gallery = getGallery();
        gallery.setAdapter(getAdapter());
        gallery.setOnItemClickListener(getOnItemClickListener());
        // Outermost ancestor of the gallery, or the gallery itself when it has no parent, so
        // callers get the whole layout.
        return getParentView(gallery);
    }
}
