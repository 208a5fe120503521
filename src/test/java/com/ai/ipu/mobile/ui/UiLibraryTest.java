/*
 * Robolectric tests for the UI library's charts, level flipper, notifications, dialogs and "more"
 * menus, each driven through its public calls. The draw helper measures, lays out and renders a
 * view into a bitmap so chart drawing code actually runs. showConfirm runs a blocking confirm
 * dialog on a thread with its own looper and reports what show() returned. One Recorder implements
 * both menu listener interfaces and logs the name of each item clicked, in order.
 */
package com.ai.ipu.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ai.ipu.mobile.ui.chart.BarChartConstructor;
import com.ai.ipu.mobile.ui.chart.ChartElement;
import com.ai.ipu.mobile.ui.chart.PieChartConstructor;
import com.ai.ipu.mobile.ui.chart.util.ColorCategory;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmBlockDialog;
import com.ai.ipu.mobile.ui.comp.dialog.HintDialog;
import com.ai.ipu.mobile.ui.comp.notification.Notify;
import com.ai.ipu.mobile.ui.comp.view.LevelFlipperLayout;
import com.ai.ipu.mobile.ui.view.MoreDialog;
import com.ai.ipu.mobile.ui.view.PopupMore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Exact 400×300 measure specs and layout make the view draw at a known size with no parent, so
     * any failure in its drawing code surfaces here as an exception.
     */
    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void chartsBuildViews() {
        ChartElement[] bars = {new ChartElement("a", 3, "kg"), new ChartElement("b", 8, "kg")};
        assertTrue(draw(new BarChartConstructor(bars).setTitle("t").constructor(context)) != null);
        // Ten uncoloured slices: the default palette (9 colours) wraps around
        ChartElement[] slices = new ChartElement[10];
        for (int i = 0; i < slices.length; i++) {
            slices[i] = new ChartElement("c" + i, i + 1, "%");
        }
        PieChartConstructor pie = new PieChartConstructor(slices);
        draw(pie.constructor(context));
        // Slice index 9 is the tenth slice, and 9 mod 9 = 0, so it must share default colour 0
        // with the first slice.
        assertEquals(ColorCategory.getDefaultColor(0), pie.getRenderer().getSeriesRendererAt(9).getColor());
    }

    @Test
    public void levelFlipperShowsViewsAlongPaths() {
        LevelFlipperLayout flipper = new LevelFlipperLayout(context);
        View a = tagged("a"), b = tagged("b"), c = tagged("c");
        // The first view added under a path is shown and later ones are hidden, as the two asserts
        // below check.
        flipper.addView("root", a);
        flipper.addView("root", b);
        // The path root@@b hangs c below the view tagged b in root.
        flipper.addView("root@@b", c);
        assertEquals(View.VISIBLE, a.getVisibility());
        assertEquals(View.GONE, b.getVisibility());
        flipper.showView("root@@b", c);
        assertSame(c, flipper.getCurrView());
        // Once c is shown under the b path, searchVisible reports index 1 for root.
        assertEquals(1, flipper.searchVisible("root"));
        // a leaf segment and an unknown path give null / nothing instead of a crash
        assertNull(flipper.searchFlipper("root@@a"));
        flipper.clearFlipper("root@@x");

        // flinging left across an activity's flipper shows the next view
        LevelFlipperLayout swiped = new LevelFlipperLayout(Robolectric.buildActivity(Activity.class).setup().get());
        View d = tagged("d"), e = tagged("e");
        swiped.addView("root", d);
        swiped.addView("root", e);
        swiped.switchFlipper("root");
        // Touch goes down at x=300, moves to 200 and lifts at 50 within 20 ms, a 250 px leftward
        // fling.
        swiped.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 10, 0));
        assertSame(e, swiped.getCurrView());
    }

    private View tagged(String tag) {
        View v = new View(context);
        v.setTag(tag);
        return v;
    }

    @Test
    public void notifyPostsNotification() {
        // Notification id 7 is the key used below to read the posted notification back from the
        // manager.
        new Notify(context).createNotify("body", "title", android.R.drawable.ic_dialog_info, null, 7);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("body", shadowOf(n).getContentText());
        assertEquals("title", shadowOf(n).getContentTitle());
    }

    @Test
    public void dialogs() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new HintDialog(activity, "msg", "title").show();
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("msg", shadowOf(hint).getMessage());

        // show() blocks in a nested loop of its thread's looper until a button is clicked
        assertEquals(ConfirmBlockDialog.Result.CANCEL, showConfirm(activity, false)[0]);
        // or until back cancels it, with no result
        Object[] back = showConfirm(activity, true);
        assertEquals(Boolean.TRUE, back[1]);
        assertNull(back[0]);
    }

    /** Shows a ConfirmBlockDialog on a thread of its own, then clicks its cancel button or presses back: {result, returned}. */
    private Object[] showConfirm(final Activity activity, final boolean pressBack) throws InterruptedException {
        // Slot 0 holds the dialog's result; slot 1 becomes true only after show() has returned, so
        // it stays null if show() never returns.
        final Object[] shown = new Object[2];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread needs its own looper both for the Handler below and for the nested
                // loop that show() runs.
                Looper.prepare();
                final ConfirmBlockDialog confirm = new ConfirmBlockDialog(activity, "t", "m");
                // Posted before show(), this runs inside show()'s nested loop once the dialog is
                // up, which is what lets show() return.
                new Handler(Looper.myLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (pressBack) {
                            confirm.onBackPressed();
                        } else {
                            confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                        }
                    }
                });
                confirm.show();
                shown[0] = confirm.getResult();
                shown[1] = true;
            }
        });
        thread.start();
        // The 10 s timeout keeps a dialog that never unblocks from hanging the test; the
        // assertions then fail on the empty slots.
        thread.join(10000);
        return shown;
    }

    @Test
    public void moreMenusShowFlaggedItems() {
        final List<String> clicks = new ArrayList<String>();
        PopupMore popup = new PopupMore(context, 100, 100);
        popup.setListener(new Recorder(clicks));
        // Only the third flag is true, so one item is visible; clicking that only item records
        // copyLink first in the click log.
        popup.initItems("[false,false,true]");
        assertEquals(1, popup.getVisableItemCount());
        popup.performClickOnlyItem();
        MoreDialog dialog = new MoreDialog(context);
        dialog.setListener(new Recorder(clicks));
        // Flags one and four are true, so two items are visible; the search item stays hidden, as
        // asserted below.
        dialog.initItems("[true,false,false,true]");
        assertEquals(2, dialog.getVisableItemCount());
        dialog.show();
        dialog.findViewById(com.ai.ipu.mobile.extend.R.id.refresh_popup).performClick();
        // The log holds copyLink from the popup, then refresh from the dialog's refresh item.
        assertEquals("[copyLink, refresh]", clicks.toString());
        assertEquals(View.GONE, dialog.findViewById(com.ai.ipu.mobile.extend.R.id.search_popup).getVisibility());
        assertEquals("刷新", ((TextView) dialog.findViewById(com.ai.ipu.mobile.extend.R.id.refresh_popup_tv)).getText());
    }

    /**
     * One class serves both listener interfaces, so clicks from the popup and the dialog land in
     * one log in the order they happened.
     */
    private static class Recorder implements PopupMore.ListenerItem, MoreDialog.ListenerItem {
        private final List<String> clicks;

        Recorder(List<String> clicks) {
            this.clicks = clicks;
        }

        public void close() {
            clicks.add("close");
        }

        public void refresh() {
            clicks.add("refresh");
        }

        public void copyLink() {
            clicks.add("copyLink");
        }

        public void search() {
            clicks.add("search");
        }

        public void share() {
            clicks.add("share");
        }
    }
}
