package com.ai.ipu.mobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.ai.ipu.mobile.extend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlScreensTest {
    private static final String PAGE = "http://127.0.0.1:18080/page.html";

    @Test
    public void urlActivityShowsTopBarAndPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IpuUrlActivity.class)
                .putExtra("url", PAGE).putExtra("title", "标题").putExtra("topbarbg", "red")
                .putExtra("buttons", "[true,false,true]");
        IpuUrlActivity activity = Robolectric.buildActivity(IpuUrlActivity.class, intent).setup().get();
        assertEquals("标题", ((TextView) activity.findViewById(R.id.tv_url_title)).getText());
        assertEquals(0xFFFF0000, ((ColorDrawable) activity.findViewById(R.id.topbar_url).getBackground()).getColor());
        assertEquals(PAGE, shadowOf(activity.getCurrentWebView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_url_more).getVisibility());
    }
}
