/*
 * Checks that a TabBar built over a set of page views shows only the page of the selected tab and
 * reports the chosen index to its listener. It covers a tab chosen in code, a tab chosen by a
 * click on its indicator, and a page that already carries an id.
 */
package com.ai.ipu.mobile.ui.comp.menu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TabBar on Android's own TabHost: Robolectric's default TabHost shadow records tabs without adding their views, so
 * empty shadows here let the framework's real TabHost and TabSpec run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabBarTest.RealTabHost.class, TabBarTest.RealTabSpec.class})
public class TabBarTest {
    // Declares no methods, so none of TabHost's own code is replaced; extending ShadowViewGroup
    // keeps the shadow chain of its superclasses.
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void tabItemsSwitchTheirContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View[] pages = {new TextView(activity), new TextView(activity)};
        TabBar bar = new TabBar(activity, pages);
        activity.setContentView(bar);
        // A one-element array lets the anonymous listener write the index; -1 means no callback
        // has arrived yet.
        final int[] seen = {-1};
        bar.setOnTabBarChangedListener(new TabBar.OnTabBarChangeListener() {
            public void onTabBarChanged(int index) { seen[0] = index; }
        });
        // Two items must give two indicator children in the tab widget, as checked next.
        bar.setTabBarItem(new TabBar.TabBarItem[] {new TabBar.TabBarItem("a").setTextColor(1, 2), new TabBar.TabBarItem("b")});
        assertEquals(2, bar.getTabWidget().getChildCount());
        // Selecting index 1 in code must show page 1, hide page 0 and pass 1 to the listener.
        bar.setCurrentTab(1);
        assertEquals(View.VISIBLE, pages[1].getVisibility());
        assertEquals(View.GONE, pages[0].getVisibility());
        assertEquals(1, seen[0]);
        // A click on the first indicator goes through TabHost's own click handling, so it must
        // switch back to page 0 and report 0.
        bar.getTabWidget().getChildAt(0).performClick();
        assertEquals(View.VISIBLE, pages[0].getVisibility());
        assertEquals(0, seen[0]);
    }

    // A page view that already has its own id is still found as that tab's content.
    @Test
    public void pageWithOwnIdIsUsedAsTabContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View[] pages = {new TextView(activity), new TextView(activity)};
        // The id is set before the TabBar is built, so TabBar receives a page that already has an
        // id of its own.
        pages[0].setId(5);
        TabBar bar = new TabBar(activity, pages);
        activity.setContentView(bar);
        bar.setTabBarItem(new TabBar.TabBarItem[] {new TabBar.TabBarItem("a"), new TabBar.TabBarItem("b")});
        // Tab 0 is current once the items are set, so its page must be the visible one.
        assertEquals(View.VISIBLE, pages[0].getVisibility());
    }
}
