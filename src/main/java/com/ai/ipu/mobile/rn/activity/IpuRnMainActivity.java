/*
 * A React Native host activity. Before startup it adds gesture-handler, vector-icon and WebView
 * packages to its base class. It can also hand a page result back to the activity that started it.
 */
package com.ai.ipu.mobile.rn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ai.ipu.mobile.rn.IpuRnActivity;
import com.facebook.react.ReactPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import java.util.ArrayList;
import java.util.List;

public class IpuRnMainActivity extends IpuRnActivity {
    private List<ReactPackage> extraReactPkgs = new ArrayList<ReactPackage>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The packages are handed over before super.onCreate, so they are already set when the
        // base class's onCreate runs.
        extraReactPkgs.add(new RNGestureHandlerPackage());
        extraReactPkgs.add(new VectorIconsPackage());
        extraReactPkgs.add(new RNCWebViewPackage());
        setExtraReactPkgs(extraReactPkgs);
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the inherited pageAction and the given data as extras with RESULT_OK, then closes
     * the screen. OpenRnView.onActivityResult reads these two extras.
     */
    public void updateResult(String data) {
        Intent intent = new Intent();
        intent.putExtra("pageAction", this.pageAction);
        intent.putExtra("pageContent", data);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
