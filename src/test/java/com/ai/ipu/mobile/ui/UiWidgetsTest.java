/*
 * Robolectric tests for the UI widget builders, animated views, progress dialogs, menus, sliding
 * menu and icon font. Most tests share one activity, built and brought to resumed state when the
 * test instance is created. JUnit makes a new instance for each test, so each test gets a fresh
 * activity. The progress-dialog test tears its activity down part way through to check behaviour
 * over a finished activity.
 */
package com.ai.ipu.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.ipu.mobile.ui.activity.IpuUrlActivity;
import com.ai.ipu.mobile.ui.anim.AnimationTool;
import com.ai.ipu.mobile.ui.build.view.gallery.SimpleGallery;
import com.ai.ipu.mobile.ui.build.view.progressbar.SimpleProgressBar;
import com.ai.ipu.mobile.ui.comp.view.WaveView;
import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.ai.ipu.mobile.ui.build.view.listview.SimpleListView;
import com.ai.ipu.mobile.ui.build.view.textview.SimpleTextView;
import com.ai.ipu.mobile.ui.comp.dialog.impl.DefaultUpdateDialog;
import com.ai.ipu.mobile.ui.comp.menu.PathMenu;
import com.ai.ipu.mobile.ui.comp.menu.StyleboxView;
import com.ai.ipu.mobile.ui.view.IconView;
import com.ai.ipu.mobile.ui.view.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UiWidgetsTest {
    /**
     * setup() runs create, start and resume, so views and dialogs have a live window to attach to.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();

    @Test
    public void buildersWireTheirViews() {
        View text = new SimpleTextView(activity).setText("hello").build();
        assertEquals("hello", ((TextView) text).getText());
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        rows.add(Collections.singletonMap("name", "a"));
        rows.add(Collections.singletonMap("name", "b"));
        ListView list = (ListView) new SimpleListView(activity).setValues(rows).build();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Clicking row 1 must set that row view as the list's tag, which is the wiring checked
        // next.
        list.performItemClick(row, 1, 1);
        assertSame(row, list.getTag());
    }

    @Test
    public void buildersLookUpLayoutsByName() {
        // The layout activity_ipuurl and the bar url_webload_bar are found by resource name, and
        // setMax must reach the inflated bar.
        View root = new SimpleProgressBar(activity).setLayout("activity_ipuurl").setProgressBar("url_webload_bar")
                .setMax(50).build();
        ProgressBar bar = root.findViewById(com.ai.ipu.mobile.extend.R.id.url_webload_bar);
        assertEquals(50, bar.getMax());
        View[] pages = {new View(activity), new View(activity)};
        Gallery gallery = (Gallery) new SimpleGallery(activity).setAdapter(pages).build();
        // Position 3 gives pages[1] because 3 mod 2 = 1, so the gallery adapter wraps positions
        // around its two pages.
        assertSame(pages[1], gallery.getAdapter().getView(3, null, gallery));
    }

    @Test
    public void waveViewAnimatesWhileAttached() {
        WaveView wave = new WaveView(activity);
        // Attaching the wave view to a window is what starts its animation; idling the looper lets
        // that start run.
        activity.setContentView(wave, new ViewGroup.LayoutParams(400, 200));
        shadowOf(Looper.getMainLooper()).idle();
        wave.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        wave.setColors(0x330000FF, 0x3300FF00, 0x33FF0000);
        // Replacing the content view detaches the wave, and stopAnimator must still work after
        // that.
        activity.setContentView(new View(activity));
        wave.stopAnimator();
        Animation in = AnimationTool.createSet(AnimationTool.createInLeft(), AnimationTool.createInAlpha());
        // createSet must combine both animations into one set of two.
        assertTrue(in instanceof AnimationSet && ((AnimationSet) in).getAnimations().size() == 2);
    }

    @Test
    public void progressDialogsShowOnlyOverARunningActivity() {
        DefaultUpdateDialog update = new DefaultUpdateDialog(activity);
        update.show();
        ProgressDialog shown = (ProgressDialog) ShadowDialog.getLatestDialog();
        update.setMax(100);
        update.setProgress(40);
        // Progress set through the update dialog must appear on the ProgressDialog that it showed.
        assertEquals(40, shown.getProgress());
        update.dismiss();
        assertFalse(shown.isShowing());

        // With the activity destroyed, show() must leave the late dialog hidden instead of
        // attaching it to a dead window.
        controller.pause().stop().destroy();
        SimpleProgressDialog late = new SimpleProgressDialog(activity);
        late.build().show();
        assertFalse(late.getProgressDialog().isShowing());
    }

    @Test
    public void menus() {
        final List<View> clicked = new ArrayList<View>();
        StyleboxView.StyleboxItem item = new StyleboxView.StyleboxItem(activity, android.R.drawable.ic_menu_add, "add");
        item.setOnStyleboxItemListener(new StyleboxView.StyleboxItem.OnStyleboxItemListener() {
            public void onStyleboxItemClick(View view) {
                clicked.add(view);
            }

            public void onStyleboxItemLongClick(View view) {
            }
        });
        StyleboxView box = new StyleboxView(activity, new StyleboxView.StyleboxItem[] {item});
        // The item is itself the view the box's adapter returns for position 0.
        assertSame(item, box.getAdapter().getView(0, null, box));
        // A click on the item's image must reach the item listener exactly once.
        item.getImageView().performClick();
        assertEquals(1, clicked.size());

        // a path menu opened at screen coordinates shuts again on reset
        PathMenu path = new PathMenu(activity.getWindow(), activity, new int[] {android.R.drawable.ic_menu_add},
                android.R.drawable.ic_menu_add);
        path.openMenu(200, 600);
        assertTrue(path.isOpen());
        path.reset();
        assertFalse(path.isOpen());
    }

    @Test
    public void slidingMenuAndIconFont() {
        IpuUrlActivity page = Robolectric.buildActivity(IpuUrlActivity.class).setup().get();
        com.ai.ipu.scan.ScanTest.loaded(page.getCurrentWebView());
        SlidingMenu menu = new SlidingMenu(page, new View(page));
        page.getFlipperLayout().addView(menu);
        // A first argument of 0.5 sets the sliding view to half the screen width, as the assert
        // below checks.
        menu.openSlidingMenu(0.5, 1, 1, 0);
        assertTrue(menu.isOpen());
        assertEquals(UiTool.getScreenWidth() / 2, menu.getSlidingView().getLayoutParams().width);
        menu.closeSlidingMenu();
        assertFalse(menu.isOpen());

        IconView icon = new IconView(activity);
        // The icon view must load a typeface of its own rather than fall back to the default.
        assertTrue(icon.getTypeface() != null && icon.getTypeface() != Typeface.DEFAULT);
    }
}
