/*
 * Hooks that mirror Activity lifecycle, back-press, key-down and options-menu callbacks. Every
 * hook except the two menu ones may throw a checked exception.
 */
package com.ai.ipu.mobile.frame;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Activity生命周期的重载扩展
 */
public interface IActivityOverload {

    void onCreate() throws Exception;

    void onStart() throws Exception;

    void onResume() throws Exception;

    void onRestart() throws Exception;

    void onPause() throws Exception;

    void onStop() throws Exception;

    void onDestroy() throws Exception;

    void onBackPressed() throws Exception;

    boolean onKeyDown(int keyCode, KeyEvent event) throws Exception;

    void onCreateOptionsMenu(Menu menu);

    void onOptionsItemSelected(MenuItem item);
}
